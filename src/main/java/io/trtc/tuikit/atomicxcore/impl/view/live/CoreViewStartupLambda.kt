/*
 * When invoked, launches the view's camera-status and live-state subscriptions in the given
 * coroutine scope.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import io.trtc.tuikit.atomicxcore.api.view.LiveCoreView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CoreViewStartupLambda(
    private val view: LiveCoreView,
) {

    operator fun invoke(scope: CoroutineScope) {
        // Each subscription gets its own coroutine, so a long-running first one does not delay the
        // second.
        scope.launch { view.subscribeCameraStatus() }
        scope.launch { view.subscribeLiveState() }
    }
}
