/*
 * Request payload that pairs the setFramework api name with default framework parameters.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSJSONObject

class SetFrameworkData : UTSJSONObject() {
	var api: String = "setFramework"
	var params = SetFrameworkParams()
}
