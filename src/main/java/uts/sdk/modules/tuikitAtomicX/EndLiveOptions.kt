/*
 * Takes no IDs; success receives a statisticsData string, and fail receives an error code and
 * message.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSObject

open class EndLiveOptions (
    var success: ((statisticsData: String) -> Unit)? = null,

    var fail: ((errCode: Number, errMsg: String) -> Unit)? = null
) : UTSObject()
