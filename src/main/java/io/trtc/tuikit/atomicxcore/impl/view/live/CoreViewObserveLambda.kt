/*
 * When invoked with a coroutine scope, launches the view's seat-list subscription in it, so
 * cancelling that scope ends the subscription.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import io.trtc.tuikit.atomicxcore.api.view.LiveCoreView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CoreViewObserveLambda(
    private val view: LiveCoreView,
) {

    operator fun invoke(scope: CoroutineScope) {
        scope.launch { view.subscribeSeatList() }
    }
}
