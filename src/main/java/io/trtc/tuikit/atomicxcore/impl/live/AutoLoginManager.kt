package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.trtc.tuikit.atomicxcore.api.login.LoginStatus
import io.trtc.tuikit.atomicxcore.api.login.LoginStore
import io.trtc.tuikit.atomicxcore.api.view.LogFactory
import io.trtc.tuikit.atomicxcore.impl.common.ActionCallbackAdapter
import io.trtc.tuikit.atomicxcore.impl.login.LoginStoreImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Singleton that mirrors the shared login state onto the room engine: logs it in at once if
 * already logged in, then follows the status (LoginStatusCollector): in on LOGINED, out on UNLOGIN.
 */
internal object AutoLoginManager {

    internal val logger = LogFactory.createLogger("RoomEngineLogin", "file", "AtomicXCore-Live", "RoomEngineLogin")
    private var loginJob: Job? = null
    internal var loginCallback: LoginParam? = null

    fun startAutoLogin() {
        logger.info("API: startAutoLogin called")

        val loginStore = LoginStore.shared as LoginStoreImpl
        if (loginStore.loginState.loginStatus.value == LoginStatus.LOGINED) {
            val context = loginStore.context
            val sdkAppId = loginStore.sdkAppID
            val userId = loginStore.userId
            val userSig = loginStore.userSig
            logger.info("API: login room engine with userId=$userId")
            // A later LOGINED emission is handled by the status collector below.
            TUIRoomEngine.login(context, sdkAppId, userId, userSig, ActionCallbackAdapter(
                successCallback = {
                    logger.info("Response: login roomEngine success")
                    loginCallback = LoginParam(sdkAppId, userId, userSig, context)
                },
                errorCallback = { code, message ->
                    logger.error("Response: login roomEngine failed code=$code, message=$message")
                }
            ))
        }
        // Cancel any earlier collector first, so repeated calls never stack several observers that
        // would each log the room engine out.
        loginJob?.cancel()
        // Follow the login status: log the room engine in on LOGINED (unless already logged in
        // with the same credentials) and out on UNLOGIN
        loginJob = CoroutineScope(Dispatchers.Main).launch {
            LoginStatusObserverJob(loginStore, this@AutoLoginManager)()
        }
    }
}
