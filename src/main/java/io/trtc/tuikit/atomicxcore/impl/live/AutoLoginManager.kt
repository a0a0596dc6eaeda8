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
 * Singleton that mirrors the shared login state onto the room engine: logs it in once if already
 * logged in, then logs it out whenever the status turns UNLOGIN.
 */
internal object AutoLoginManager {

    private val logger = LogFactory.createLogger("RoomEngineLogin", "file", "AtomicXCore-Live", "RoomEngineLogin")
    private var loginJob: Job? = null
    private var loginCallback: LoginParam? = null

    fun startAutoLogin() {
        logger.info("API: startAutoLogin called")

        val loginStore = LoginStore.shared as LoginStoreImpl
        if (loginStore.loginState.loginStatus.value == LoginStatus.LOGINED) {
            val context = loginStore.context
            val sdkAppId = loginStore.sdkAppID
            val userId = loginStore.userId
            val userSig = loginStore.userSig
            logger.info("API: login room engine with userId=$userId")
            // Login happens only when the store already reports LOGINED at call time; a later
            // LOGINED emission does not trigger it here.
            TUIRoomEngine.login(context, sdkAppId, userId, userSig, ActionCallbackAdapter(
                onSuccessCallback = {
                    logger.info("Response: login roomEngine success")
                    loginCallback = LoginParam(context, sdkAppId, userId, userSig)
                },
                onErrorCallback = { code, message ->
                    logger.error("Response: login roomEngine failed code=$code, message=$message")
                }
            ))
        }
        // Cancel any earlier collector first, so repeated calls never stack several observers that
        // would each log the room engine out.
        loginJob?.cancel()
        // Follow the login status and log the room engine out when the user logs out
        loginJob = CoroutineScope(Dispatchers.Main).launch {
            // The status flow replays its current value, so a store already in UNLOGIN logs the
            // room engine out right away.
            loginStore.loginState.loginStatus.collect {
                logger.info("Response: loginStatus=$it")
                if (it == LoginStatus.UNLOGIN) {
                    // Clearing the saved credentials before logout means nothing here keeps using
                    // a stale session.
                    loginCallback = null
                    logger.info("API: logout room engine")
                    TUIRoomEngine.logout(ActionCallbackAdapter(onSuccessCallback = {
                        logger.info("Response: logout roomEngine success")
                    }, onErrorCallback = { code, message ->
                        logger.error("Response: logout roomEngine failed code=$code, message=$message")
                    }))
                }
            }
        }
    }
}
