/*
 * JSON object holding framework and component numbers, which default to 11 and 21.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSJSONObject

class SetFrameworkParams : UTSJSONObject() {
	var framework: Number = 11
	var component: Number = 21
}
