/*
 * Bridges LoginStore's login state to hybrid listeners as events named after each state field.
 * dispatchCurrentState sends a one-off snapshot for the requested key, while startObserving starts
 * two main-thread collectors that re-send every new loginStatus or loginUserInfo value. User info
 * is serialized to JSON text, and missing info is sent as the string "null".
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.login.LoginStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LoginDispatcher(
    eventEmitter: (String, String) -> Unit
) : Dispatcher(eventEmitter) {

    /**
     * Template key for pushed events; copy() fills in the field name so each emission targets
     * loginStatus or loginUserInfo.
     */
    private val baseKey = HybridListenerKey(
        "state",
        "LoginStore",
        "",
        null,
        null
    )

    override fun dispatchCurrentState(key: HybridListenerKey) {
        val loginState = LoginStore.shared.loginState
        // Any other name matches no branch and dispatches nothing.
        when (key.name) {
            "loginStatus" -> {
                val status = loginState.loginStatus.value
                dispatchEvent(key, mapOf(
                    "loginStatus" to status.value
                ))
            }
            "loginUserInfo" -> {
                val userProfile = loginState.loginUserInfo.value
                val profileJson = userProfile?.let { sharedGson.toJson(it) } ?: "null"
                dispatchEvent(key, mapOf(
                    "loginUserInfo" to profileJson
                ))
            }
        }
    }

    override fun startObserving() {
        // Each flow gets its own coroutine because collect suspends, so a second collect in the
        // same launch would never start.
        observerScope.launch(Dispatchers.Main) {
            LoginStore.shared.loginState.loginStatus.collect { status ->
                dispatchEvent(
                    baseKey.copy(name = "loginStatus"),
                    mapOf("loginStatus" to status.value)
                )
            }
        }
        observerScope.launch(Dispatchers.Main) {
            LoginStore.shared.loginState.loginUserInfo.collect { userProfile ->
                val profileJson = userProfile?.let { sharedGson.toJson(it) } ?: "null"
                dispatchEvent(
                    baseKey.copy(name = "loginUserInfo"),
                    mapOf("loginUserInfo" to profileJson)
                )
            }
        }
    }

    override fun stopObserving() {
        keys.clear()
    }
}
