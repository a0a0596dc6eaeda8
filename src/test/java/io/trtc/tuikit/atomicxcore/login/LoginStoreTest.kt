/*
 * Tests the shared login store against the in-process IM server. setUp resets the server and logs
 * out. The login helper calls store.login, drains the looper and returns the TestCompletion that
 * recorded the result. The tests cover the profile after login, partial profile updates, a refused
 * login, and the kicked-offline and expired-signature events, each of which ends the login.
 */
package io.trtc.tuikit.atomicxcore.login

import com.tencent.imsdk.v2.IMServer
import io.trtc.tuikit.atomicxcore.TestCompletion
import io.trtc.tuikit.atomicxcore.api.login.Gender
import io.trtc.tuikit.atomicxcore.api.login.LoginListener
import io.trtc.tuikit.atomicxcore.api.login.LoginStatus
import io.trtc.tuikit.atomicxcore.api.login.LoginStore
import io.trtc.tuikit.atomicxcore.api.login.UserProfile
import io.trtc.tuikit.atomicxcore.idleMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LoginStoreTest {
    /**
     * This is a shared instance, so setUp logs out to start each test from UNLOGIN.
     */
    private val store = LoginStore.shared
    private val server = IMServer.getInstance()

    @Before
    fun setUp() {
        // The server is reset first, so earlier users and sessions are gone before logout.
        server.reset()
        store.logout()
        idleMain()
    }

    private fun login(userID: String, userSig: String = "sig"): TestCompletion {
        val result = TestCompletion()
        store.login(RuntimeEnvironment.getApplication(), 1400000001, userID, userSig, result)
        idleMain()
        return result
    }

    @Test
    fun loginShowsTheProfileTheServerHolds() {
        server.addUser("alice", "Alice")
        assertTrue(login("alice").succeeded)
        assertEquals(LoginStatus.LOGINED, store.loginState.loginStatus.value)
        assertEquals("alice", store.loginState.loginUserInfo.value?.userID)
        assertEquals("Alice", store.loginState.loginUserInfo.value?.nickname)
    }

    @Test
    fun setSelfInfoChangesOnlyTheGivenFields() {
        server.addUser("bob", "Bob")
        login("bob")
        val result = TestCompletion()
        // Only gender is given, so the nickname stays "Bob" both in the store and on the server.
        store.setSelfInfo(UserProfile(userID = "bob", gender = Gender.FEMALE), result)
        idleMain()
        assertTrue(result.succeeded)
        assertEquals("Bob", store.loginState.loginUserInfo.value?.nickname)
        assertEquals(Gender.FEMALE, store.loginState.loginUserInfo.value?.gender)
        assertEquals("Bob", server.getUser("bob").nickName)
    }

    @Test
    fun failedLoginReportsTheServersCode() {
        // An empty signature is refused with ERR_INVALID_PARAMETERS, and the status stays UNLOGIN.
        val result = login("carol", userSig = "")
        assertFalse(result.succeeded)
        assertEquals(IMServer.ERR_INVALID_PARAMETERS, result.code)
        assertNotNull(result.desc)
        assertEquals(LoginStatus.UNLOGIN, store.loginState.loginStatus.value)
    }

    @Test
    fun kickedOfflineAndExpiredSignatureReachTheListenerAndEndTheLogin() {
        val events = mutableListOf<String>()
        val listener = object : LoginListener() {
            override fun onKickedOffline() { events.add("kicked") }
            override fun onLoginExpired() { events.add("expired") }
        }
        store.addLoginListener(listener)
        login("dave")
        // Being kicked offline fires onKickedOffline and sets the status to UNLOGIN. The test then
        // logs in again so the expiry can be seen as well.
        server.kickOffline("dave")
        idleMain()
        assertEquals(LoginStatus.UNLOGIN, store.loginState.loginStatus.value)
        login("dave")
        server.expireUserSig("dave")
        idleMain()
        assertEquals(listOf("kicked", "expired"), events)
        assertEquals(LoginStatus.UNLOGIN, store.loginState.loginStatus.value)
        store.removeLoginListener(listener)
    }
}
