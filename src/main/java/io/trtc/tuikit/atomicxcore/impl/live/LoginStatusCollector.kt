/*
 * Keeps the room engine's login in step with each status the login store emits. On LOGINED it
 * compares the store's current credentials with those recorded in AutoLoginManager.loginCallback
 * and calls TUIRoomEngine.login only when they differ; on UNLOGIN it logs out only if credentials
 * are recorded. Results of both calls go to the success and failure actions wrapped in
 * ActionCallbackAdapter, and other statuses are ignored.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine

import io.trtc.tuikit.atomicxcore.api.login.LoginStatus
import io.trtc.tuikit.atomicxcore.impl.common.ActionCallbackAdapter
import io.trtc.tuikit.atomicxcore.impl.login.LoginStoreImpl

internal class LoginStatusCollector(
    private val engineController: AutoLoginManager,
    private val loginInfo: LoginStoreImpl
) : kotlinx.coroutines.flow.FlowCollector<LoginStatus> {

    override suspend fun emit(value: LoginStatus) {
        val logger = engineController.logger
        logger.info("Listener: loginStatus changed to $value")
        when (value) {
            LoginStatus.LOGINED -> {
                val currentCallback = engineController.loginCallback
                val appID = loginInfo.sdkAppID
                val userID = loginInfo.userId
                val userSig = loginInfo.userSig
                val ctx = loginInfo.context

                // Login is skipped only when app ID, user ID and userSig all match; the same user
                // with a refreshed userSig triggers a new login, and a null record always does.
                val alreadyLoggedIn = currentCallback != null
                    && currentCallback.sdkAppId == appID
                    && currentCallback.userId == userID
                    && currentCallback.userSig == userSig

                if (!alreadyLoggedIn) {
                    logger.info("API: login room engine with userId=$userID")
                    TUIRoomEngine.login(ctx, appID, userID, userSig, ActionCallbackAdapter(
                        successCallback = LoginSuccessAction(
                            engineController,
                            appID,
                            userID,
                            userSig,
                            ctx
                        ),
                        errorCallback = LoginFailedLogger(engineController)
                    ))
                }
            }

            LoginStatus.UNLOGIN -> {
                val currentCallback = engineController.loginCallback
                if (currentCallback != null) {
                    logger.info("API: logout room engine")
                    TUIRoomEngine.logout(ActionCallbackAdapter(
                        successCallback = LogoutSuccessAction(engineController),
                        errorCallback = LogoutFailedLogger(engineController)
                    ))
                    // Cleared as soon as logout is issued rather than after its result, so a later
                    // LOGINED finds no recorded credentials and logs in again.
                    engineController.loginCallback = null
                }
            }

            else -> { /* no-op */
            }
        }
    }
}
