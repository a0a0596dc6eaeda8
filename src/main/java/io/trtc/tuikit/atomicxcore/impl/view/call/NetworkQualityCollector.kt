package io.trtc.tuikit.atomicxcore.impl.view.call

import android.view.View
import io.trtc.tuikit.atomicxcore.api.device.NetworkQuality
import kotlinx.coroutines.flow.FlowCollector

/**
 * Shows the icon the app set for this participant's network quality; with no entry or no icon for
 * that quality the icon is hidden.
 */
internal class NetworkQualityCollector(
    private val view: CallParticipantView,
) : FlowCollector<Map<String, NetworkQuality>> {

    override suspend fun emit(value: Map<String, NetworkQuality>) {
        // Two lookups, the quality and then the icon for it. Either missing gives null.
        val iconPath = value[view.participantInfo.id]?.let { view.networkQualityIcons[it] }
        if (iconPath.isNullOrEmpty()) {
            view.networkQualityImage.visibility = View.GONE
            return
        }
        // An unchanged path keeps the image already shown, since AvatarLoader skips repeats.
        view.imageLoader.load(view.networkQualityImage, iconPath)
        view.networkQualityImage.visibility = View.VISIBLE
    }
}
