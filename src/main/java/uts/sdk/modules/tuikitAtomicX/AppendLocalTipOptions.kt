/*
 * Collects the fields of a local tip and takes no callbacks, requiring liveID, sender, sequence,
 * timestampInSecond and messageType while textContent, extensionInfo, businessID and data default
 * to null.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.Map
import io.dcloud.uts.UTSObject

open class AppendLocalTipOptions(
	@JsonNotNull
	open var liveID: String,
	@JsonNotNull
	open var sender: LiveUserInfoParam,
	@JsonNotNull
	open var sequence: Number,
	@JsonNotNull
	open var timestampInSecond: Number,
	@JsonNotNull
	open var messageType: String,
	open var textContent: String? = null,
	open var extensionInfo: Map<String, String>? = null,
	open var businessID: String? = null,
	open var data: String? = null,
) : UTSObject()
