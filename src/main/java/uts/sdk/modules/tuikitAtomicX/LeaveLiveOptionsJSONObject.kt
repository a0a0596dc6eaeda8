/*
 * JSON-object form with just two entries, the nullable UTSCallback success and fail, both null by
 * default.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class LeaveLiveOptionsJSONObject : UTSJSONObject() {
    open var success:UTSCallback? = null;
    open var fail:UTSCallback? = null;

}
