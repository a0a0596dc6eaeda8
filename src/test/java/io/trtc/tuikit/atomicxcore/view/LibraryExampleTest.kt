/*
 * Runs the library example from a logged-out state with no current live, collecting each printed
 * line. It then checks by prefix that the output reports the created live, the host on seat 0 in
 * LiveCoreView, the started call with both participants accepting, and bob in CallCoreView.
 */
package io.trtc.tuikit.atomicxcore.view

import examples.runLibraryExample
import io.trtc.tuikit.atomicxcore.api.live.LiveListStore
import io.trtc.tuikit.atomicxcore.api.login.LoginStore
import io.trtc.tuikit.atomicxcore.idleMain
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LibraryExampleTest {
    @Test
    fun theExampleShowsItsLiveAndTheAcceptedCall() {
        // As in a fresh app: logged out, in no live.
        if (LiveListStore.shared().liveState.currentLive.value.liveID.isNotEmpty()) LiveListStore.shared().leaveLive(null)
        LoginStore.shared.logout()
        idleMain()
        val out = mutableListOf<String>()
        runLibraryExample { out.add(it) }
        for (expected in listOf("  live created: live_host, owner host", "LiveCoreView shows: [seat 0 host: local camera]",
                "  call started: '' Video", "  call participants: [host Accept, bob Accept]", "CallCoreView shows: [bob ")) {
            // Prefix matching lets the last entry accept whatever follows "bob ", and the message
            // prints the whole output when a line is missing.
            assertTrue("$expected in $out", out.any { it.startsWith(expected) })
        }
    }
}
