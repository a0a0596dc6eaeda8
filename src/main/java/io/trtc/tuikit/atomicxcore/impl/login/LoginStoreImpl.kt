/*
 * Backs the login API with the IM SDK and holds the shared state that the callback and listener
 * classes write into. login initializes the SDK, registers one session listener, stores the
 * credentials and hands the request to LoginCallback. logout and setSelfInfo likewise pass their
 * results to LogoutCallback and SetSelfInfoCallback, which update the flows. Callers only see
 * read-only views through loginState, so every state change goes through the helper classes that
 * hold this store.
 */
package io.trtc.tuikit.atomicxcore.impl.login

import android.content.Context

import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMSDKConfig
import com.tencent.imsdk.v2.V2TIMUserFullInfo

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.login.LoginListener
import io.trtc.tuikit.atomicxcore.api.login.LoginState
import io.trtc.tuikit.atomicxcore.api.login.LoginStatus
import io.trtc.tuikit.atomicxcore.api.login.LoginStore
import io.trtc.tuikit.atomicxcore.api.login.UserProfile
import io.trtc.tuikit.atomicxcore.api.view.LogFactory
import io.trtc.tuikit.atomicxcore.impl.common.TuikitLogger
import io.trtc.tuikit.atomicxcore.impl.common.WeakListenerList

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

internal class LoginStoreImpl : LoginStore() {

    val logger: TuikitLogger = LogFactory.createLogger("LoginStoreImpl", "file", "AtomicXCore-Live", "LoginStoreImpl")

    var context: Context? = null
    var userId: String = ""
    var userSig: String = ""

    val loginStatus = MutableStateFlow(LoginStatus.UNLOGIN)

    val userProfile = MutableStateFlow<UserProfile?>(null)
    /**
     * Read-only views of the two mutable flows below. Writers use the mutable flows, and readers
     * of loginState see each change.
     */
    override val loginState = LoginState(
        loginStatus.asStateFlow(),
        userProfile.asStateFlow()
    )
    /**
     * Listeners added here are the ones that LoginSdkListener notifies on a kick or an expired
     * signature.
     */
    val loginListeners = WeakListenerList<LoginListener>()
    private var sdkListener: LoginSdkListener? = null

    override fun addLoginListener(listener: LoginListener) {
        loginListeners.addListener(listener)
    }

    override fun removeLoginListener(listener: LoginListener) {
        loginListeners.removeListener(listener)
    }

    override fun login(context: Context, sdkAppId: Int, userID: String, userSig: String, completionHandler: CompletionHandler?) {
        logger.sendLog(0, "API: login called with sdkAppID=$sdkAppId, userID=$userID")
        val config = V2TIMSDKConfig().apply {
            logLevel = 4
        }
        // If init fails, the method returns before registering the listener or storing any fields,
        // so the values from an earlier login stay in place.
        if (!V2TIMManager.getInstance().initSDK(context, sdkAppId, config)) {
            logger.sendLog(2, "API: login initSDK failed")
            completionHandler?.onFailure(6013, "Initialization failed")
            return
        }
        // The null check keeps the SDK listener to a single registration. On a second login the
        // existing listener is reused, so each kick event reaches the LoginListeners once.
        if (sdkListener == null) {
            sdkListener = LoginSdkListener(this)
            V2TIMManager.getInstance().addIMSDKListener(sdkListener)
        }
        // These fields are stored only after init succeeds and before the login result is known,
        // so they hold the latest attempt even if that login fails.
        this.sdkAppID = sdkAppId
        this.userId = userID
        this.userSig = userSig
        // The application context is kept rather than the caller's context, so this long-lived
        // store does not hold an activity.
        this.context = context.applicationContext
        V2TIMManager.getInstance().login(
            userID,
            userSig,
            LoginCallback(this, completionHandler, userID)
        )
    }

    override fun logout(completionHandler: CompletionHandler?) {
        logger.sendLog(0, "API: logout called")
        V2TIMManager.getInstance().logout(LogoutCallback(this, completionHandler))
    }

    override fun setSelfInfo(userProfile: UserProfile, completionHandler: CompletionHandler?) {
        logger.sendLog(0, "API: setSelfInfo called with userProfile=$userProfile")
        // Only non-null profile fields are copied into the request. A profile with just a nickname
        // updates only the nickname on the server.
        val userFullInfo = V2TIMUserFullInfo().apply {
            userProfile.nickname?.let { setNickname(it) }
            userProfile.avatarURL?.let { faceUrl = it }
            userProfile.selfSignature?.let { selfSignature = it }
            userProfile.gender?.let { gender = it.value }
            userProfile.role?.let { role = it }
            userProfile.level?.let { level = it }
            userProfile.birthday?.let { birthday = it }
            userProfile.allowType?.let { allowType = it.value }
            // customInfo is copied into a new HashMap for the SDK object.
            userProfile.customInfo?.let { customInfo = HashMap(it) }
        }
        V2TIMManager.getInstance().setSelfInfo(userFullInfo, SetSelfInfoCallback(this, userProfile, completionHandler))
    }
}
