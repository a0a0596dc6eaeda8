/*
 * Dispatches received broadcasts to two caller-supplied callbacks: the restore action runs
 * onRestore and the close action runs onClose.
 */
package uts.sdk.modules.zasPipManager.kotlin

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

class ZasPiPReceiver(
    private val onRestore: Runnable,
    private val onClose: Runnable,
) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        Log.i("ZasPiP", "ZasPiPReceiver onReceive action: ${intent?.action}")
        // A null intent or any other action matches no branch, so only the log line runs.
        when (intent?.action) {
            "com.zas.pip.RESTORE" -> onRestore.run()
            "com.zas.pip.CLOSE" -> onClose.run()
        }
    }
}
