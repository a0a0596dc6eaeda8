/*
 * Streams the shared login store's user info and status to one callback as JSON, tagged
 * "loginUserInfo" or "loginStatus". Both collectors run as children of one job, so a later call
 * cancels them together.
 */
package uts.sdk.modules.tuikitAtomicX.observer

import com.google.gson.GsonBuilder
import io.trtc.tuikit.atomicxcore.api.login.LoginStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object LoginStoreObserver {

    /**
     * serializeNulls writes null fields as explicit nulls instead of dropping them.
     */
    private val gson = GsonBuilder().serializeNulls().create()
    private var bindDataJob: Job? = null

    fun loginStoreChanged(callback: (key: String, valueJson: String) -> Unit) {
        
        bindDataJob?.cancel()
        bindDataJob = CoroutineScope(Dispatchers.Main).launch {
            launch {
                LoginStore.shared.loginState.loginUserInfo.collect { loginUserInfo ->
                    callback("loginUserInfo", gson.toJson(loginUserInfo))
                }
            }
            // collect suspends until its flow completes, so each flow needs its own child
            // coroutine to be collected concurrently.
            launch {
                LoginStore.shared.loginState.loginStatus.collect { loginStatus ->
                    callback("loginStatus", gson.toJson(loginStatus))
                }
            }
        }
    }
    
}
