/*
 * Handles the TRTC cloud's experimental events after logging each one. A network adapter switch
 * may update the store's network type, and a suggestion to switch to cellular is broadcast to
 * device listeners through the registry.
 */
package io.trtc.tuikit.atomicxcore.impl.device

import com.tencent.trtc.TRTCCloudListener
import org.json.JSONObject

internal class ExperimentalEventListener(private val store: DeviceStoreImpl) : TRTCCloudListener() {

    override fun onExperimentalEvent(eventName: String?, params: String?) {
        store.logger.sendLog(0, "onExperimentalEvent: eventName=$eventName, params=$params")

        when (eventName) {
            "OnNetworkAdapterSwitched" -> {
                try {
                    // Malformed params make JSONObject throw, and the catch below logs at level 2
                    // without changing networkType.
                    val json = JSONObject(params)
                    // Missing keys become empty strings, which are still passed to
                    // parseNetworkType.
                    val toPath = json.optString("to_path", "")
                    val fromPath = json.optString("from_path", "")
                    val newType = store.parseNetworkType(toPath)
                    val oldType = store.parseNetworkType(fromPath)
                    // Parsed types are compared, not raw paths, so a switch between two paths that
                    // parse to the same type leaves networkType unchanged.
                    if (newType != oldType) {
                        store.networkType.value = newType
                    }
                } catch (e: Exception) {
                    store.logger.sendLog(2, "Failed to parse OnNetworkAdapterSwitched event: ${e.message}")
                }
            }

            "OnSuggestSwitchToCellular" -> {
                store.listenerRegistry.notify(SmartCellularNotifier)
            }

            else -> {
                // ignore other events
            }
        }
    }
}
