/*
 * Drives LiveCoreView under Robolectric against in-process room and connection servers, and checks
 * which views it places in its five stacked layers and what the room engine binds and plays. A
 * test builds its view through view() or show(), which attach it to the activity and settle the
 * main looper. It then changes server or store state, settles again and asserts. The adapter tags
 * each widget it makes with a name and records it in made, so tests can read both a seat's widgets
 * and the order they were created. setUp signs in as host, and tearDown detaches the view and
 * resets the device store and its focus.
 */
package io.trtc.tuikit.atomicxcore.view

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.common.TUIVideoView
import com.tencent.cloud.tuikit.engine.extension.TUILiveConnectionManager
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager
import com.tencent.cloud.tuikit.engine.room.LiveConnectionServer
import com.tencent.cloud.tuikit.engine.room.RoomServer
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.VideoStreamType.CAMERA_STREAM
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.trtc.tuikit.atomicxcore.R
import io.trtc.tuikit.atomicxcore.TestCompletion
import io.trtc.tuikit.atomicxcore.api.device.DeviceFocusOwner
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.live.BattleConfig
import io.trtc.tuikit.atomicxcore.api.live.BattleInfo
import io.trtc.tuikit.atomicxcore.api.live.BattleRequestCallback
import io.trtc.tuikit.atomicxcore.api.live.BattleStore
import io.trtc.tuikit.atomicxcore.api.live.CoHostLayoutTemplate
import io.trtc.tuikit.atomicxcore.api.live.CoHostStore
import io.trtc.tuikit.atomicxcore.api.live.LiveInfo
import io.trtc.tuikit.atomicxcore.api.live.LiveListStore
import io.trtc.tuikit.atomicxcore.api.live.SeatInfo
import io.trtc.tuikit.atomicxcore.api.live.TakeSeatMode
import io.trtc.tuikit.atomicxcore.api.live.deprecated.LiveCoreViewDefine
import io.trtc.tuikit.atomicxcore.api.view.CoreViewType
import io.trtc.tuikit.atomicxcore.api.view.LiveCoreView
import io.trtc.tuikit.atomicxcore.api.view.VideoViewAdapter
import io.trtc.tuikit.atomicxcore.api.view.ViewLayer
import io.trtc.tuikit.atomicxcore.idleMain
import io.trtc.tuikit.atomicxcore.impl.live.LiveListStoreImpl
import io.trtc.tuikit.atomicxcore.live.createLive
import io.trtc.tuikit.atomicxcore.live.joinLive
import io.trtc.tuikit.atomicxcore.live.remoteLive
import io.trtc.tuikit.atomicxcore.live.signIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LiveCoreViewTest {
    /**
     * Shared instances: engine reports what is bound and played, server acts for other users in a
     * live, and connections answers co-host and battle requests for the remote host.
     */
    private val engine = TUIRoomEngine.sharedInstance()
    private val server = RoomServer.getInstance()
    private val connections = LiveConnectionServer.getInstance()
    /**
     * Set in setUp; widget() reads it, so the adapter can only make views once setUp has run.
     */
    private lateinit var activity: Activity

    /** Widgets the adapter made, by name ("coguest guest FOREGROUND", "battle anna", ...). */
    private val made = mutableListOf<String>()
    /**
     * Each factory names its widget from the seat's userID and the layer, so coguest and cohost
     * widgets for the same user on either layer stay distinguishable, e.g. "coguest guest
     * FOREGROUND".
     */
    private val adapter = object : VideoViewAdapter {
        override fun createCoGuestView(seatInfo: SeatInfo, viewLayer: ViewLayer) =
            widget("coguest ${seatInfo.userInfo.userID} $viewLayer")

        override fun createCoHostView(seatInfo: SeatInfo, viewLayer: ViewLayer) =
            widget("cohost ${seatInfo.userInfo.userID} $viewLayer")

        override fun createBattleContainerView() = widget("battle container")

        override fun createBattleView(seatInfo: SeatInfo) = widget("battle ${seatInfo.userInfo.userID}")
    }

    /**
     * widgets() reads the tag back as the widget's name, and made keeps the creation order that
     * the battle test asserts on.
     */
    private fun widget(name: String) = View(activity).apply {
        tag = name
        made.add(name)
    }

    @Before
    fun setUp() {
        signIn("host")
        // setup() takes the activity through to resumed, so content set later is attached and laid
        // out.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        // Swapping the content detaches the LiveCoreView from the window before the device store
        // is reset for the next test.
        activity.setContentView(View(activity))
        DeviceStore.shared().reset()
        DeviceStore.shared().setFocus(DeviceFocusOwner.NONE)
        idleMain()
    }

    /** Runs what is due on the main looper, layout passes included. */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    private fun show(view: LiveCoreView): LiveCoreView {
        // Attaching the view and then settling runs layout, so its layers and seat views have real
        // sizes before any assertion.
        activity.setContentView(view)
        settle()
        return view
    }

    /**
     * The live ID and adapter are set before the view is attached;
     * aLiveIDSetAfterAttachingFollowsTheCurrentLive covers setting the ID afterwards.
     */
    private fun view(liveID: String, type: CoreViewType = CoreViewType.PLAY_VIEW) =
        show(LiveCoreView(activity, null, 0, type).apply {
            setLiveID(liveID)
            setVideoViewAdapter(adapter)
        })

    // The layers, bottom to top.
    private fun mix(view: LiveCoreView) = view.getChildAt(0) as ViewGroup
    private fun videos(view: LiveCoreView) = view.getChildAt(1) as ViewGroup
    private fun background(view: LiveCoreView) = view.getChildAt(2) as ViewGroup
    private fun foreground(view: LiveCoreView) = view.getChildAt(3) as ViewGroup
    /**
     * Indices 0 to 4 rely on the child order LiveCoreView builds; if that order changes, these
     * casts and every layer assertion break.
     */
    private fun battle(view: LiveCoreView) = view.getChildAt(4) as ViewGroup

    /**
     * Takes a snapshot list of the group's current children, in drawing order.
     */
    private fun children(group: ViewGroup) = (0 until group.childCount).map { group.getChildAt(it) }

    /** The child of a seat layer laid out for the seat of liveID at index. */
    private fun seat(layer: ViewGroup, index: Int, liveID: String = "live-1") =
        children(layer).single { (it.tag as SeatInfo).index == index && (it.tag as SeatInfo).userInfo.liveID == liveID }

    /** The names of the widgets in a seat's view of a widget layer. */
    private fun widgets(layer: ViewGroup, index: Int, liveID: String = "live-1") =
        children(seat(layer, index, liveID) as ViewGroup).map { it.tag }

    /**
     * The view the engine bound to userID's camera stream; tests compare it by identity and expect
     * null once the view is unbound.
     */
    private fun remoteView(userID: String) = engine.getRemoteVideoView(userID, CAMERA_STREAM)

    /** The local user's live, whose seats anyone may take, with the host on seat 0. */
    private fun hostLive() =
        createLive("live-1", LiveInfo(liveID = "live-1", keepOwnerOnSeat = true, seatMode = TakeSeatMode.FREE))

    /** Another user enters the live, takes the seat and opens their camera. */
    private fun seatGuest(userID: String, index: Int, liveID: String = "live-1") {
        // Registers the user with a display name made by capitalising the first letter (gina
        // becomes Gina), then joins, takes the seat and opens the camera, in that order.
        server.addUser(userID, userID.replaceFirstChar { it.uppercase() }, "")
        server.joinLive(liveID, userID)
        server.takeSeat(liveID, userID, index)
        server.setCameraOpened(liveID, userID, true)
        // Settling lets the view handle the seat and camera changes before the caller asserts.
        settle()
    }

    /** The local host's live-1 connected with anna's live. */
    private fun connectWithAnna() {
        remoteLive("anna", "live-anna")
        hostLive()
        // The host's live-1 asks live-anna to connect, but the connection is only formed once the
        // connections server accepts for anna below.
        CoHostStore.create("live-1").requestHostConnection("live-anna", CoHostLayoutTemplate.HOST_DYNAMIC_GRID, 0,
            null, null)
        connections.respondToConnection("live-anna", "live-1", true)
        settle()
    }

    @Test
    fun pushViewFromXmlShowsTheLocalPreviewThenAVideoViewPerSeat() {
        DeviceStore.shared().openLocalCamera(true, TestCompletion())
        // Here the view type comes from an XML attribute rather than from the constructor.
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.viewType, "1").build()
        val view = show(LiveCoreView(activity, attrs).apply { setLiveID("live-1") })
        // Before any live exists, the video layer holds only the local camera preview.
        assertEquals(listOf(engine.localVideoView), children(videos(view)))
        hostLive()
        seatGuest("guest", 1)
        // Once the live starts, the layer holds one child for each of nine seats, indices 0 to 8,
        // including the empty ones.
        assertEquals((0..8).toList(), children(videos(view)).map { (it.tag as SeatInfo).index })
        assertSame(engine.localVideoView, seat(videos(view), 0))
        assertSame(remoteView("guest"), seat(videos(view), 1))
        // Binding the guest's view also starts playback of that guest's camera stream.
        assertTrue(engine.isPlayingRemoteVideo("guest", CAMERA_STREAM))
    }

    @Test
    fun aGuestLeavingTheSeatStopsPlayingThere() {
        view("live-1", CoreViewType.PUSH_VIEW)
        hostLive()
        seatGuest("gina", 1)
        assertTrue(engine.isPlayingRemoteVideo("gina", CAMERA_STREAM))
        server.leaveSeat("live-1", "gina")
        settle()
        // Playback stops once the seat change has been settled.
        assertFalse(engine.isPlayingRemoteVideo("gina", CAMERA_STREAM))
    }

    @Test
    fun playViewJoiningALiveBindsAndPlaysItsStreams() {
        remoteLive("anna", "live-anna")
        // The camera is opened before the view joins, so the stream is already there when seat 0
        // is bound.
        server.setCameraOpened("live-anna", "anna", true)
        val view = view("live-anna")
        joinLive("live-anna")
        settle()
        assertSame(remoteView("anna"), seat(videos(view), 0, "live-anna"))
        assertTrue(engine.isPlayingRemoteVideo("anna", CAMERA_STREAM))
    }

    @Test
    fun aFeedbackStreamPlaysInTheMixLayerWithSound() {
        remoteLive("anna", "live-anna")
        val view = view("live-anna")
        joinLive("live-anna")
        // The stream is muted first, so the later check shows the view turns its audio back on
        // when it plays the stream in the mix layer.
        engine.muteRemoteAudioStream("live-anna_feedback_anna", true)
        server.publishMixedStream("live-anna", "live-anna_feedback_anna", true)
        settle()
        assertSame(children(mix(view)).single(), remoteView("live-anna_feedback_anna"))
        assertTrue(engine.isPlayingRemoteVideo("live-anna_feedback_anna", CAMERA_STREAM))
        assertTrue(!engine.isRemoteAudioMuted("live-anna_feedback_anna"))
    }

    @Test
    fun theAdapterGivesCoGuestWidgetsOnBothLayers() {
        val view = view("live-1", CoreViewType.PUSH_VIEW)
        hostLive()
        seatGuest("guest", 1)
        // Each seated user gets one adapter widget per layer; the host on seat 0 is a co-guest
        // too.
        assertEquals(listOf("coguest guest FOREGROUND"), widgets(foreground(view), 1))
        assertEquals(listOf("coguest guest BACKGROUND"), widgets(background(view), 1))
        assertEquals(listOf("coguest host FOREGROUND"), widgets(foreground(view), 0))
    }

    @Test
    fun theAdapterGivesCoHostWidgetsForAConnectedLive() {
        val view = view("live-1", CoreViewType.PUSH_VIEW)
        connectWithAnna()
        // Seats of the connected live are keyed by live-anna and use cohost widgets, while the
        // host's own seat keeps its coguest widget.
        assertEquals(listOf("cohost anna FOREGROUND"), widgets(foreground(view), 0, "live-anna"))
        assertEquals(listOf("cohost anna BACKGROUND"), widgets(background(view), 0, "live-anna"))
        assertEquals(listOf("coguest host FOREGROUND"), widgets(foreground(view), 0))
    }

    @Test
    fun aBattleAddsItsOverlayOnceThoughTheLiveChangedBefore() {
        val view = view("live-1", CoreViewType.PUSH_VIEW)
        connectWithAnna()
        // The current live emits again: the view must not subscribe twice.
        LiveListStore.shared().updateLiveInfo(LiveInfo(liveID = "live-1", liveName = "renamed"),
            listOf(LiveInfo.ModifyFlag.LIVE_NAME), null)
        settle()
        var battleID = ""
        BattleStore.create("live-1").requestBattle(BattleConfig(duration = 60, needResponse = true), listOf("anna"), 10,
            object : BattleRequestCallback {
                override fun onSuccess(battleInfo: BattleInfo, resultMap: Map<String, Int>) {
                    // The battle ID is needed so the connections server can accept this particular
                    // battle for anna.
                    battleID = battleInfo.battleID
                }

                override fun onError(code: Int, desc: String) {}
            })
        settle()
        // Only widgets made after anna accepts are recorded.
        made.clear()
        connections.respondToBattle("anna", battleID, true)
        settle()
        // Each battle widget and the container are made exactly once, host first, then anna, then
        // the container.
        assertEquals(listOf("battle host", "battle anna", "battle container"), made)
        // The battle widget is added on top of the seat's coguest or cohost widget, so it is the
        // last child.
        assertEquals("battle host", widgets(foreground(view), 0).last())
        assertEquals("battle anna", widgets(foreground(view), 0, "live-anna").last())
        // The container covers the box around both hosts' seats.
        val container = children(battle(view)).single()
        // Comparing raw coordinates works only because the battle and video layers share an origin
        // inside the view.
        val host = seat(videos(view), 0)
        val anna = seat(videos(view), 0, "live-anna")
        assertEquals(listOf(host.left, host.top, anna.right, anna.bottom),
            listOf(container.left, container.top, container.right, container.bottom))
    }

    @Test
    fun leavingTheLiveClearsTheLayersAndUnbindsTheVideo() {
        remoteLive("anna", "live-anna")
        server.setCameraOpened("live-anna", "anna", true)
        val view = view("live-anna")
        joinLive("live-anna")
        settle()
        LiveListStore.shared().leaveLive(null)
        settle()
        // After leaving, the seat and widget layers hold no children.
        assertEquals(listOf(0, 0, 0, 0), listOf(videos(view), background(view), foreground(view), battle(view))
            .map { it.childCount })
        // A null view means the engine unbound anna's stream when the live was left.
        assertNull(remoteView("anna"))
    }

    @Test
    fun anotherLiveIsPreviewedInTheMixLayer() {
        remoteLive("anna", "live-anna")
        // An empty live ID leaves the view on no live, so only the preview is shown.
        val view = view("")
        val events = mutableListOf<String>()
        val callback = object : TUIRoomDefine.PlayCallback {
            override fun onPlaying(userId: String) {
                events.add("playing $userId")
            }

            override fun onLoading(userId: String) {}

            override fun onPlayError(userId: String, error: TUICommonDefine.Error, message: String) {
                events.add("error $userId $error")
            }
        }
        view.startPreviewLiveStream("live-anna", true, callback)
        // live-none has no live on the server, so its preview ends in onPlayError with
        // ROOM_ID_NOT_EXIST rather than onPlaying.
        view.startPreviewLiveStream("live-none", true, callback)
        settle()
        val liveList = engine.getExtension(TUICommonDefine.ExtensionType.LIVE_LIST_MANAGER) as TUILiveListManager
        // The mix layer holds only anna's preload view; the failed preview added nothing.
        assertSame(children(mix(view)).single(), liveList.getPreloadVideoView("live-anna"))
        assertEquals(listOf("playing anna", "error live-none ROOM_ID_NOT_EXIST"), events)
        view.stopPreviewLiveStream("live-anna")
        // Stopping the preview releases the engine's preload view for that live.
        assertNull(liveList.getPreloadVideoView("live-anna"))
    }

    @Test
    fun experimentalCallsSetTheCoHostTemplateTheComponentOrGoToTheEngine() {
        // componentId is static, so it is saved here and restored at once, keeping the change from
        // leaking into later tests.
        val component = LiveListStoreImpl.componentId
        LiveCoreView.callExperimentalAPI("""{"api":"component","component":7}""")
        assertEquals(7, LiveListStoreImpl.componentId)
        LiveListStoreImpl.componentId = component
        LiveCoreView.callExperimentalAPI("""{"api":"setCurrentLanguage","params":{"language":"en"}}""")
        assertEquals("en", server.language)
        // Template 601 is set before the connection request is made.
        LiveCoreView.callExperimentalAPI("""{"api":"setCoHostTemplateId","params":{"templateId":601}}""")
        remoteLive("anna", "live-anna")
        val view = view("live-1", CoreViewType.PUSH_VIEW)
        hostLive()
        var codes: Map<String, TUILiveConnectionManager.ConnectionCode>? = null
        view.requestCrossRoomConnection("live-anna", 10, object : TUILiveConnectionManager.ConnectionRequestCallback {
            override fun onSuccess(resultMap: Map<String, TUILiveConnectionManager.ConnectionCode>) {
                codes = resultMap
            }

            override fun onError(error: TUICommonDefine.Error, message: String) {}
        })
        settle()
        // The engine still holds 601 after this, so setting an ID does not write the engine
        // setting by itself.
        LiveCoreView.callExperimentalAPI("""{"api":"setCoHostTemplateId","params":{"templateId":600}}""")
        assertEquals(mapOf("live-anna" to TUILiveConnectionManager.ConnectionCode.SUCCESS), codes)
        assertEquals("""{"templateId":601}""", engine.getExperimentalSetting("setCoHostLayoutTemplateId"))
    }

    @Test
    fun deprecatedStartLiveAnswersFillsTheCoreStateAndTellsObservers() {
        val view = view("", CoreViewType.PUSH_VIEW)
        val events = mutableListOf<String>()
        val observer = object : LiveCoreViewDefine.ConnectionObserver() {
            override fun onUserConnectionRequest(inviterUser: TUIRoomDefine.UserInfo) {
                events.add("request ${inviterUser.userId}")
            }
        }
        view.addConnectionObserver(observer)
        val callback = object : TUILiveListManager.LiveInfoCallback {
            override fun onSuccess(liveInfo: TUILiveListManager.LiveInfo) {
                events.add("started ${liveInfo.roomId}")
            }

            override fun onError(error: TUICommonDefine.Error, message: String) {
                events.add("error $error")
            }
        }
        view.startLive(TUILiveListManager.LiveInfo().apply {
            roomId = "live-1"
            keepOwnerOnSeat = true
            // Under APPLY_TO_TAKE, a guest asking for a seat becomes an applicant, not a seated
            // user.
            seatMode = TUIRoomDefine.SeatMode.APPLY_TO_TAKE
        }, callback)
        settle()
        server.addUser("guest", "Guest", "")
        server.joinLive("live-1", "guest")
        // Because of the seat mode, this request reaches observers as onUserConnectionRequest and
        // lands in applicantList.
        server.takeSeat("live-1", "guest", -1)
        settle()
        val state = view.getCoreState()
        assertEquals("live-1", state.roomState.roomId.value)
        assertEquals("host", state.roomState.ownerInfo.value!!.userId)
        // Empty seats have blank user IDs and are filtered out, leaving only the host seated.
        assertEquals(listOf("host"), state.coGuestState.seatList.value!!.map { it.userId }.filter { it.isNotEmpty() })
        assertEquals(setOf("guest"), state.coGuestState.applicantList.value!!.map { it.userId }.toSet())
        // The start callback fires before the connection request, in that order.
        assertEquals(listOf("started live-1", "request guest"), events)
    }

    @Test
    fun deprecatedStartOfATakenLiveFailsAndJoinFollowsThatLive() {
        remoteLive("anna", "live-anna")
        val view = view("", CoreViewType.PUSH_VIEW)
        val events = mutableListOf<String>()
        val callback = object : TUILiveListManager.LiveInfoCallback {
            override fun onSuccess(liveInfo: TUILiveListManager.LiveInfo) {
                events.add("in ${liveInfo.roomId}")
            }

            override fun onError(error: TUICommonDefine.Error, message: String) {
                events.add("error $error")
            }
        }
        // anna already owns live-anna, so starting it fails with ROOM_ID_OCCUPIED and the same
        // callback records the error.
        view.startLive(TUILiveListManager.LiveInfo().apply { roomId = "live-anna" }, callback)
        settle()
        // Joining the same live succeeds, and the core state then follows anna's live.
        view.joinLive("live-anna", callback)
        settle()
        assertEquals(listOf("error ROOM_ID_OCCUPIED", "in live-anna"), events)
        assertEquals("anna", view.getCoreState().roomState.ownerInfo.value!!.userId)
    }

    @Test
    fun seatRegionsAreScaledFromTheCanvasIntoALetterboxedLayer() {
        val view = view("live-1", CoreViewType.PUSH_VIEW)
        hostLive()
        // Alone on the seats the host fills the view.
        val alone = seat(videos(view), 0)
        // With one occupied seat, that seat's view takes the whole view size.
        assertEquals(listOf(view.width, view.height), listOf(alone.width, alone.height))
        seatGuest("guest", 4)
        // Nine 240x426 regions of a 720x1280 canvas, in a layer of the canvas' shape.
        val layer = videos(view)
        assertEquals(720f / 1280, layer.width.toFloat() / layer.height, 0.01f)
        val scale = layer.width / 720f
        val guest = seat(layer, 4)
        // Seat 4 is the middle cell of the 3x3 grid, at 240,426 on the canvas; with a 360 px wide
        // layer the scale is 0.5, so the seat view sits at 120,213 and measures 120 by 213.
        assertEquals(listOf((240 * scale).toInt(), (426 * scale).toInt(), (240 * scale).toInt(), (426 * scale).toInt()),
            listOf(guest.left, guest.top, guest.width, guest.height))
    }

    @Test
    fun aLiveIDSetAfterAttachingFollowsTheCurrentLive() {
        remoteLive("anna", "live-anna")
        server.setCameraOpened("live-anna", "anna", true)
        val view = view("")
        joinLive("live-anna")
        // The ID is set after the view is attached and the live is joined, so the view must pick
        // up a live that is already current.
        view.setLiveID("live-anna")
        settle()
        assertSame(remoteView("anna"), seat(videos(view), 0, "live-anna"))
    }

    @Test
    fun seatsKeepTheirOwnVideoViewsAsUsersComeAndGo() {
        remoteLive("anna", "live-anna")
        seatGuest("ben", 1, "live-anna")
        seatGuest("cleo", 2, "live-anna")
        val view = view("live-anna")
        joinLive("live-anna")
        settle()
        server.leaveSeat("live-anna", "ben")
        server.leaveSeat("live-anna", "cleo")
        settle()
        // ben and cleo have both left; dora then sits on seat 1 while seat 2 stays empty.
        seatGuest("dora", 1, "live-anna")
        val seat1 = seat(videos(view), 1, "live-anna")
        val seat2 = seat(videos(view), 2, "live-anna")
        // Seats 1 and 2 keep separate views rather than sharing one after the users change.
        assertNotSame(seat1, seat2)
        assertSame(seat1, remoteView("dora"))
        // The seat's view is the engine's own TUIVideoView bound to dora, not a placeholder.
        assertTrue(seat1 is TUIVideoView)
    }
}
