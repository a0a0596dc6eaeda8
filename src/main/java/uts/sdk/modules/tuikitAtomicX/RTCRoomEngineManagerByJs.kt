/*
 * Adapts JS-facing calls to the native RTCRoomEngineManager this class extends. Each ...ByJs
 * method copies the fields of a JSON options object into the matching native options type and
 * calls the inherited method of the same stem. JS success and fail callbacks are wrapped in
 * lambdas that forward the engine's results, and invoke is null-safe, so an omitted callback is
 * skipped. Listener add and remove calls go through liveListener, which caches one ILiveListener
 * per JS callback in its fnJS slot, so an add and a later remove with the same callback hand the
 * engine the same object as long as nothing replaced the slot in between. onByJs caches a
 * two-argument function in that same slot, and the class keeps no state of its own.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSCallback

open class RTCRoomEngineManagerByJs : RTCRoomEngineManager() {
    /**
     * Copies sdkAppID, userID and userSig positionally into LoginOptions, so their order must
     * follow that constructor. The JS success callback receives no arguments, and fail receives
     * the engine's code and message unchanged.
     */
    open fun loginByJs (options : LoginOptionsJSONObject): Unit {
        // Each ?.invoke lets JS omit success or fail: a missing callback is simply skipped. The
        // same pattern recurs in every method below that attaches callbacks.
        this.login(LoginOptions(options.sdkAppID,options.userID,options.userSig, success = { 
            options.success?.invoke()
        }, fail = { code: Number, msg: String ->
            options.fail?.invoke(code, msg)
        }))
    }
    /**
     * Logout options carry only callbacks and no user data.
     */
    open fun logoutByJs (options : LogoutOptionsJSONObject): Unit {
        this.logout(LogoutOptions(success = { 
            options.success?.invoke()
        }, fail = { code: Number, msg: String ->
            options.fail?.invoke(code, msg)
        }))
    }
    /**
     * userProfile goes to the engine as the JS object delivered it, with no field check in this
     * layer.
     */
    open fun setSelfInfoByJs (options : SetSelfInfoOptionsJSONObject): Unit {
        this.setSelfInfo(SetSelfInfoOptions(options.userProfile, success = { 
            options.success?.invoke()
        }, fail = { code: Number, msg: String ->
            options.fail?.invoke(code, msg)
        }))
    }
    /**
     * One ILiveListener wraps each JS listener, cached on its callback, so a repeated add is stored
     * once and a remove finds it. Each event is forwarded to listener.callback with the payload as
     * delivered by the engine.
     */
    private fun liveListener(listener: ILiveListenerJSONObject): ILiveListener {
        // The fnJS slot on the callback is the only cache. If it already holds an ILiveListener,
        // that object is reused; otherwise a new one is built and written back by also before it
        // is returned. The slot is tied to the callback alone, not to liveID or eventName, so one
        // JS callback registered for several rooms or events is represented by one ILiveListener
        // everywhere. Anything else in the slot, such as a function cached by onByJs, is
        // overwritten.
        return (listener.callback.fnJS as? ILiveListener) ?: ILiveListener({ s ->
            listener.callback.invoke(s)
        }).also { listener.callback.fnJS = it }
    }
    /**
     * The wrapper is created and cached before the native add runs, so a later remove with the
     * same callback object reaches the same instance.
     */
    open fun addLiveListListenerByJs (eventName : String, listener : ILiveListenerJSONObject): Unit {
        this.addLiveListListener(eventName,liveListener(listener))
    }
    /**
     * Hands the same wrapper the add call stored to the native remove.
     */
    open fun removeLiveListListenerByJs (eventName : String, listener : ILiveListenerJSONObject): Unit {
        // If this callback was never added, liveListener still builds and caches a fresh wrapper
        // here, and that new instance is what the native remove receives.
        this.removeLiveListListener(eventName,liveListener(listener))
    }
    /**
     * cursor and count pass through unchecked. Success is forwarded with no arguments, so nothing
     * from the fetch reaches JS through this callback.
     */
    open fun fetchLiveListByJs (options : FetchLiveListOptionsJSONObject): Unit {
        this.fetchLiveList(FetchLiveListOptions(options.cursor, options.count, success = { 
            options.success?.invoke()
        }, fail = { code: Number, msg: String ->
            options.fail?.invoke(code, msg)
        }))
    }
    /**
     * Unlike most methods here, success forwards one value s from the engine to JS untouched; its
     * type is whatever CreateLiveOptions declares.
     */
    open fun createLiveByJs (options : CreateLiveOptionsJSONObject): Unit {
        this.createLive(CreateLiveOptions(options.liveInfo, success = { s ->
            options.success?.invoke(s)
        }, fail = { code: Number, msg: String ->
            options.fail?.invoke(code, msg)
        }))
    }
    /**
     * joinLive likewise hands its success value straight to JS; only liveID is taken from the
     * options.
     */
    open fun joinLiveByJs (options : JoinLiveOptionsJSONObject): Unit {
        this.joinLive(JoinLiveOptions(options.liveID, success = { s ->
            options.success?.invoke(s)
        }, fail = { code: Number, msg: String ->
            options.fail?.invoke(code, msg)
        }))
    }
    /**
     * Only callbacks are passed; no liveID is read from the options.
     */
    open fun leaveLiveByJs (options : LeaveLiveOptionsJSONObject): Unit {
        this.leaveLive(LeaveLiveOptions(success = { 
            options.success?.invoke()
        }, fail = { code: Number, msg: String ->
            options.fail?.invoke(code, msg)
        }))
    }
    /**
     * endLive's success also carries a value, forwarded as received.
     */
    open fun endLiveByJs (options : EndLiveOptionsJSONObject): Unit {
        this.endLive(EndLiveOptions(success = { s ->
            options.success?.invoke(s)
        }, fail = { code: Number, msg: String ->
            options.fail?.invoke(code, msg)
        }))
    }
    /**
     * liveInfo and modifyFlagList travel together unchanged, and this layer does not check that
     * the flags match the fields set in liveInfo.
     */
    open fun updateLiveInfoByJs (options : UpdateLiveInfoOptionsJSONObject): Unit {
        this.updateLiveInfo(UpdateLiveInfoOptions(options.liveInfo, options.modifyFlagList, success = { 
            options.success?.invoke()
        }, fail = { code: Number, msg: String ->
            options.fail?.invoke(code, msg)
        }))
    }
    /**
     * metaData is passed as one object, with no merging done here.
     */
    open fun updateLiveMetaDataByJs (options : UpdateLiveMetaDataOptionsJSONObject): Unit {
        this.updateLiveMetaData(UpdateLiveMetaDataOptions(options.metaData, success = { 
            options.success?.invoke()
        }, fail = { code: Number, msg: String ->
            options.fail?.invoke(code, msg)
        }))
    }
    /**
     * Seat events are registered per liveID and eventName, but the wrapper comes from the same
     * per-callback cache as the list listeners.
     */
    open fun addLiveSeatEventListenerByJs (liveID : String, eventName : String, listener : ILiveListenerJSONObject): Unit {
        this.addLiveSeatEventListener(liveID,eventName,liveListener(listener))
    }
    /**
     * No wrapper is built or cached when listener is absent. The native remove then receives null,
     * and what it does with null is decided there.
     */
    open fun removeLiveSeatEventListenerByJs (liveID : String, eventName : String, listener: ILiveListenerJSONObject?): Unit {
        this.removeLiveSeatEventListener(liveID,eventName,listener?.let { liveListener(it) })
    }
    /**
     * seatIndex is passed as given, with no range check in this layer.
     */
    open fun takeSeatByJs (options : TakeSeatOptionsJSONObject): Unit {
        this.takeSeat(TakeSeatOptions(options.liveID, options.seatIndex, success = { 
            options.success?.invoke()
        }, fail = { code: Number, msg: String ->
            options.fail?.invoke(code, msg)
        }))
    }
    /**
     * Leaves the seat in liveID; success forwards nothing.
     */
    open fun leaveSeatByJs (options : LeaveSeatOptionsJSONObject): Unit {
        this.leaveSeat(LeaveSeatOptions(options.liveID, success = { 
            options.success?.invoke()
        }, fail = { code: Number, msg: String ->
            options.fail?.invoke(code, msg)
        }))
    }
    /**
     * Only liveID is passed, and no success or fail callback is attached here.
     */
    open fun muteMicrophoneByJs (options : MuteMicrophoneOptionsJSONObject): Unit {
        this.muteMicrophone(MuteMicrophoneOptions(options.liveID))
    }
    /**
     * Unlike muting, unmuting attaches both callbacks, so JS hears of success or failure.
     */
    open fun unmuteMicrophoneByJs (options : UnmuteMicrophoneOptionsJSONObject): Unit {
        this.unmuteMicrophone(UnmuteMicrophoneOptions(options.liveID, success = { 
            options.success?.invoke()
        }, fail = { code: Number, msg: String ->
            options.fail?.invoke(code, msg)
        }))
    }
    /**
     * Targets userID in liveID; both strings pass through unchecked.
     */
    open fun kickUserOutOfSeatByJs (options : KickUserOutOfSeatOptionsJSONObject): Unit {
        this.kickUserOutOfSeat(KickUserOutOfSeatOptions(options.liveID, options.userID, success = { 
            options.success?.invoke()
        }, fail = { code: Number, msg: String ->
            options.fail?.invoke(code, msg)
        }))
    }
    /**
     * Four data fields go positionally in the order liveID, userID, targetIndex, policy.
     * Reordering them would pass values into the wrong constructor slots wherever their types
     * match.
     */
    open fun moveUserToSeatByJs (options : MoveUserToSeatOptionsJSONObject): Unit {
        this.moveUserToSeat(MoveUserToSeatOptions(options.liveID, options.userID, options.targetIndex, options.policy, success = { 
            options.success?.invoke()
        }, fail = { code: Number, msg: String ->
            options.fail?.invoke(code, msg)
        }))
    }
    /**
     * Lock and unlock take the same liveID and seatIndex pair and differ only in the native call.
     */
    open fun lockSeatByJs (options : LockSeatOptionsJSONObject): Unit {
        this.lockSeat(LockSeatOptions(options.liveID, options.seatIndex, success = { 
            options.success?.invoke()
        }, fail = { code: Number, msg: String ->
            options.fail?.invoke(code, msg)
        }))
    }
    open fun unlockSeatByJs (options : UnlockSeatOptionsJSONObject): Unit {
        this.unlockSeat(UnlockSeatOptions(options.liveID, options.seatIndex, success = { 
            options.success?.invoke()
        }, fail = { code: Number, msg: String ->
            options.fail?.invoke(code, msg)
        }))
    }
    /**
     * policy is forwarded when opening the remote camera, while the close call below takes no
     * policy.
     */
    open fun openRemoteCameraByJs (options : OpenRemoteCameraOptionsJSONObject): Unit {
        this.openRemoteCamera(OpenRemoteCameraOptions(options.liveID, options.userID, options.policy, success = { 
            options.success?.invoke()
        }, fail = { code: Number, msg: String ->
            options.fail?.invoke(code, msg)
        }))
    }
    open fun closeRemoteCameraByJs (options : CloseRemoteCameraOptionsJSONObject): Unit {
        this.closeRemoteCamera(CloseRemoteCameraOptions(options.liveID, options.userID, success = { 
            options.success?.invoke()
        }, fail = { code: Number, msg: String ->
            options.fail?.invoke(code, msg)
        }))
    }
    /**
     * Follows openRemoteCameraByJs: liveID, userID and policy, then callbacks.
     */
    open fun openRemoteMicrophoneByJs (options : OpenRemoteMicrophoneOptionsJSONObject): Unit {
        this.openRemoteMicrophone(OpenRemoteMicrophoneOptions(options.liveID, options.userID, options.policy, success = { 
            options.success?.invoke()
        }, fail = { code: Number, msg: String ->
            options.fail?.invoke(code, msg)
        }))
    }
    open fun closeRemoteMicrophoneByJs (options : CloseRemoteMicrophoneOptionsJSONObject): Unit {
        this.closeRemoteMicrophone(CloseRemoteMicrophoneOptions(options.liveID, options.userID, success = { 
            options.success?.invoke()
        }, fail = { code: Number, msg: String ->
            options.fail?.invoke(code, msg)
        }))
    }
    /**
     * Audience events use the shared wrapper cache, so this callback maps to the same
     * ILiveListener used for any other listener kind.
     */
    open fun addAudienceListenerByJs (liveID : String, eventName : String, listener : ILiveListenerJSONObject): Unit {
        this.addAudienceListener(liveID,eventName,liveListener(listener))
    }
    /**
     * A null listener is forwarded as null; otherwise its wrapper is passed on.
     */
    open fun removeAudienceListenerByJs (liveID : String, eventName : String, listener: ILiveListenerJSONObject?): Unit {
        this.removeAudienceListener(liveID,eventName,listener?.let { liveListener(it) })
    }
    /**
     * Only liveID is passed, and success is invoked with no payload.
     */
    open fun fetchAudienceListByJs (options : FetchAudienceListOptionsJSONObject): Unit {
        this.fetchAudienceList(FetchAudienceListOptions(options.liveID, success = { 
            options.success?.invoke()
        }, fail = { code: Number, msg: String ->
            options.fail?.invoke(code, msg)
        }))
    }
    /**
     * setAdministrator and revokeAdministrator take the same liveID and userID and differ only in
     * the native call.
     */
    open fun setAdministratorByJs (options : SetAdministratorOptionsJSONObject): Unit {
        this.setAdministrator(SetAdministratorOptions(options.liveID, options.userID, success = { 
            options.success?.invoke()
        }, fail = { code: Number, msg: String ->
            options.fail?.invoke(code, msg)
        }))
    }
    open fun revokeAdministratorByJs (options : RevokeAdministratorOptionsJSONObject): Unit {
        this.revokeAdministrator(RevokeAdministratorOptions(options.liveID, options.userID, success = { 
            options.success?.invoke()
        }, fail = { code: Number, msg: String ->
            options.fail?.invoke(code, msg)
        }))
    }
    /**
     * Calls kickUserOutOfRoom, a separate native method from kickUserOutOfSeat, with the same two
     * IDs.
     */
    open fun kickUserOutOfRoomByJs (options : KickUserOutOfRoomOptionsJSONObject): Unit {
        this.kickUserOutOfRoom(KickUserOutOfRoomOptions(options.liveID, options.userID, success = { 
            options.success?.invoke()
        }, fail = { code: Number, msg: String ->
            options.fail?.invoke(code, msg)
        }))
    }
    /**
     * One method serves both directions: isDisable true or false is passed straight through.
     */
    open fun disableSendMessageByJs (options : DisableSendMessageOptionsJSONObject): Unit {
        this.disableSendMessage(DisableSendMessageOptions(options.liveID, options.userID, options.isDisable, success = { 
            options.success?.invoke()
        }, fail = { code: Number, msg: String ->
            options.fail?.invoke(code, msg)
        }))
    }
    /**
     * Opening the microphone reports through callbacks, while closing below takes no arguments and
     * returns nothing to JS.
     */
    open fun openLocalMicrophoneByJs (options : OpenLocalMicrophoneOptionsJSONObject): Unit {
        this.openLocalMicrophone(OpenLocalMicrophoneOptions(success = { 
            options.success?.invoke()
        }, fail = { code: Number, msg: String ->
            options.fail?.invoke(code, msg)
        }))
    }
    open fun closeLocalMicrophoneByJs (): Unit {
        this.closeLocalMicrophone()
    }
    /**
     * VolumeOptions is shared by capture, output and ear-monitor volume; volume is passed without
     * clamping here.
     */
    open fun setCaptureVolumeByJs (options : VolumeOptionsJSONObject): Unit {
        this.setCaptureVolume(VolumeOptions(options.volume))
    }
    /**
     * Same VolumeOptions type as capture volume, sent to a different native setter.
     */
    open fun setOutputVolumeByJs (options : VolumeOptionsJSONObject): Unit {
        this.setOutputVolume(VolumeOptions(options.volume))
    }
    /**
     * route is forwarded unchanged, with no callbacks.
     */
    open fun setAudioRouteByJs (options : SetAudioRouteOptionsJSONObject): Unit {
        this.setAudioRoute(SetAudioRouteOptions(options.route))
    }
    /**
     * isFront is passed as given, and callbacks report the result.
     */
    open fun openLocalCameraByJs (options : OpenLocalCameraOptionsJSONObject): Unit {
        this.openLocalCamera(OpenLocalCameraOptions(options.isFront, success = { 
            options.success?.invoke()
        }, fail = { code: Number, msg: String ->
            options.fail?.invoke(code, msg)
        }))
    }
    open fun closeLocalCameraByJs (): Unit {
        this.closeLocalCamera()
    }
    /**
     * switchCamera reuses the isFront field name but has no callbacks.
     */
    open fun switchCameraByJs (options : SwitchCameraOptionsJSONObject): Unit {
        this.switchCamera(SwitchCameraOptions(options.isFront))
    }
    /**
     * mirrorType here and quality below are forwarded without conversion.
     */
    open fun switchMirrorByJs (options : SwitchMirrorOptionsJSONObject): Unit {
        this.switchMirror(SwitchMirrorOptions(options.mirrorType))
    }
    open fun updateVideoQualityByJs (options : UpdateVideoQualityOptionsJSONObject): Unit {
        this.updateVideoQuality(UpdateVideoQualityOptions(options.quality))
    }
    /**
     * Screen sharing start and stop take no options and report nothing to JS.
     */
    open fun startScreenShareByJs (): Unit {
        this.startScreenShare()
    }
    open fun stopScreenShareByJs (): Unit {
        this.stopScreenShare()
    }
    /**
     * Co-host events share the per-callback wrapper cache.
     */
    open fun addCoHostListenerByJs (liveID : String, eventName : String, listener : ILiveListenerJSONObject): Unit {
        this.addCoHostListener(liveID,eventName,liveListener(listener))
    }
    open fun removeCoHostListenerByJs (liveID : String, eventName : String, listener: ILiveListenerJSONObject?): Unit {
        this.removeCoHostListener(liveID,eventName,listener?.let { liveListener(it) })
    }
    /**
     * Five data fields go positionally: liveID, targetHostLiveID, layoutTemplate, timeout and
     * extensionInfo. timeout is passed as given, with no unit conversion here.
     */
    open fun requestHostConnectionByJs (options : RequestHostConnectionOptionsJSONObject): Unit {
        this.requestHostConnection(RequestHostConnectionOptions(options.liveID, options.targetHostLiveID, options.layoutTemplate, options.timeout, options.extensionInfo, success = { 
            options.success?.invoke()
        }, fail = { code: Number, msg: String ->
            options.fail?.invoke(code, msg)
        }))
    }
    /**
     * Cancel names the other side as toHostLiveID, while accept and reject below name it
     * fromHostLiveID.
     */
    open fun cancelHostConnectionByJs (options : CancelHostConnectionOptionsJSONObject): Unit {
        this.cancelHostConnection(CancelHostConnectionOptions(options.liveID, options.toHostLiveID, success = { 
            options.success?.invoke()
        }, fail = { code: Number, msg: String ->
            options.fail?.invoke(code, msg)
        }))
    }
    /**
     * fromHostLiveID is passed with liveID so the engine gets both sides of the connection.
     */
    open fun acceptHostConnectionByJs (options : AcceptHostConnectionOptionsJSONObject): Unit {
        this.acceptHostConnection(AcceptHostConnectionOptions(options.liveID, options.fromHostLiveID, success = { 
            options.success?.invoke()
        }, fail = { code: Number, msg: String ->
            options.fail?.invoke(code, msg)
        }))
    }
    open fun rejectHostConnectionByJs (options : RejectHostConnectionOptionsJSONObject): Unit {
        this.rejectHostConnection(RejectHostConnectionOptions(options.liveID, options.fromHostLiveID, success = { 
            options.success?.invoke()
        }, fail = { code: Number, msg: String ->
            options.fail?.invoke(code, msg)
        }))
    }
    /**
     * Only liveID is passed to exit.
     */
    open fun exitHostConnectionByJs (options : ExitHostConnectionOptionsJSONObject): Unit {
        this.exitHostConnection(ExitHostConnectionOptions(options.liveID, success = { 
            options.success?.invoke()
        }, fail = { code: Number, msg: String ->
            options.fail?.invoke(code, msg)
        }))
    }
    /**
     * Host-side and guest-side co-guest listeners go to two separate native add and remove
     * methods, though both draw their wrappers from the same cache.
     */
    open fun addCoGuestHostListenerByJs (liveID : String, eventName : String, listener : ILiveListenerJSONObject): Unit {
        this.addCoGuestHostListener(liveID,eventName,liveListener(listener))
    }
    open fun removeCoGuestHostListenerByJs (liveID : String, eventName : String, listener: ILiveListenerJSONObject?): Unit {
        this.removeCoGuestHostListener(liveID,eventName,listener?.let { liveListener(it) })
    }
    open fun addCoGuestGuestListenerByJs (liveID : String, eventName : String, listener : ILiveListenerJSONObject): Unit {
        this.addCoGuestGuestListener(liveID,eventName,liveListener(listener))
    }
    open fun removeCoGuestGuestListenerByJs (liveID : String, eventName : String, listener: ILiveListenerJSONObject?): Unit {
        this.removeCoGuestGuestListener(liveID,eventName,listener?.let { liveListener(it) })
    }
    /**
     * seatIndex, timeout and extraInfo go through unchanged; cancelling below takes liveID alone.
     */
    open fun applyForSeatByJs (options : ApplyForSeatOptionsJSONObject): Unit {
        this.applyForSeat(ApplyForSeatOptions(options.liveID, options.seatIndex, options.timeout, options.extraInfo, success = { 
            options.success?.invoke()
        }, fail = { code: Number, msg: String ->
            options.fail?.invoke(code, msg)
        }))
    }
    open fun cancelApplicationByJs (options : CancelApplicationOptionsJSONObject): Unit {
        this.cancelApplication(CancelApplicationOptions(options.liveID, success = { 
            options.success?.invoke()
        }, fail = { code: Number, msg: String ->
            options.fail?.invoke(code, msg)
        }))
    }
    /**
     * Accept and reject pick the applicant by userID.
     */
    open fun acceptApplicationByJs (options : AcceptApplicationOptionsJSONObject): Unit {
        this.acceptApplication(AcceptApplicationOptions(options.liveID, options.userID, success = { 
            options.success?.invoke()
        }, fail = { code: Number, msg: String ->
            options.fail?.invoke(code, msg)
        }))
    }
    open fun rejectApplicationByJs (options : RejectApplicationOptionsJSONObject): Unit {
        this.rejectApplication(RejectApplicationOptions(options.liveID, options.userID, success = { 
            options.success?.invoke()
        }, fail = { code: Number, msg: String ->
            options.fail?.invoke(code, msg)
        }))
    }
    /**
     * Invitations name the target as inviteeID here and in cancelInvitationByJs, while accept and
     * reject below name the inviterID.
     */
    open fun inviteToSeatByJs (options : InviteToSeatOptionsJSONObject): Unit {
        this.inviteToSeat(InviteToSeatOptions(options.liveID, options.inviteeID, options.seatIndex, options.timeout, options.extraInfo, success = { 
            options.success?.invoke()
        }, fail = { code: Number, msg: String ->
            options.fail?.invoke(code, msg)
        }))
    }
    open fun cancelInvitationByJs (options : CancelInvitationOptionsJSONObject): Unit {
        this.cancelInvitation(CancelInvitationOptions(options.liveID, options.inviteeID, success = { 
            options.success?.invoke()
        }, fail = { code: Number, msg: String ->
            options.fail?.invoke(code, msg)
        }))
    }
    open fun acceptInvitationByJs (options : AcceptInvitationOptionsJSONObject): Unit {
        this.acceptInvitation(AcceptInvitationOptions(options.liveID, options.inviterID, success = { 
            options.success?.invoke()
        }, fail = { code: Number, msg: String ->
            options.fail?.invoke(code, msg)
        }))
    }
    open fun rejectInvitationByJs (options : RejectInvitationOptionsJSONObject): Unit {
        this.rejectInvitation(RejectInvitationOptions(options.liveID, options.inviterID, success = { 
            options.success?.invoke()
        }, fail = { code: Number, msg: String ->
            options.fail?.invoke(code, msg)
        }))
    }
    /**
     * disconnect takes only liveID plus callbacks.
     */
    open fun disconnectByJs (options : DisconnectOptionsJSONObject): Unit {
        this.disconnect(DisconnectOptions(options.liveID, success = { 
            options.success?.invoke()
        }, fail = { code: Number, msg: String ->
            options.fail?.invoke(code, msg)
        }))
    }
    /**
     * text and extensionInfo are sent as given; empty text is not filtered here.
     */
    open fun sendTextMessageByJs (options : SendTextMessageOptionsJSONObject): Unit {
        this.sendTextMessage(SendTextMessageOptions(options.liveID, options.text, options.extensionInfo, success = { 
            options.success?.invoke()
        }, fail = { code: Number, msg: String ->
            options.fail?.invoke(code, msg)
        }))
    }
    /**
     * businessID and data are forwarded unchanged.
     */
    open fun sendCustomMessageByJs (options : SendCustomMessageOptionsJSONObject): Unit {
        this.sendCustomMessage(SendCustomMessageOptions(options.liveID, options.businessID, options.data, success = { 
            options.success?.invoke()
        }, fail = { code: Number, msg: String ->
            options.fail?.invoke(code, msg)
        }))
    }
    /**
     * Nine fields are copied positionally and no callback is attached, so this call gives JS no
     * result. The field order must match AppendLocalTipOptions.
     */
    open fun appendLocalTipByJs (options : AppendLocalTipOptionsJSONObject): Unit {
        this.appendLocalTip(AppendLocalTipOptions(options.liveID, options.sender, options.sequence, options.timestampInSecond, options.messageType, options.textContent, options.extensionInfo, options.businessID, options.data))
    }
    /**
     * Gift events reuse the shared wrapper cache.
     */
    open fun addGiftListenerByJs (liveID : String, eventName : String, listener : ILiveListenerJSONObject): Unit {
        this.addGiftListener(liveID,eventName,liveListener(listener))
    }
    open fun removeGiftListenerByJs (liveID : String, eventName : String, listener: ILiveListenerJSONObject?): Unit {
        this.removeGiftListener(liveID,eventName,listener?.let { liveListener(it) })
    }
    open fun refreshUsableGiftsByJs (options : RefreshUsableGiftsOptionsJSONObject): Unit {
        this.refreshUsableGifts(RefreshUsableGiftsOptions(options.liveID, success = { 
            options.success?.invoke()
        }, fail = { code: Number, msg: String ->
            options.fail?.invoke(code, msg)
        }))
    }
    /**
     * giftID and count are passed without any check in this layer.
     */
    open fun sendGiftByJs (options : SendGiftOptionsJSONObject): Unit {
        this.sendGift(SendGiftOptions(options.liveID, options.giftID, options.count, success = { 
            options.success?.invoke()
        }, fail = { code: Number, msg: String ->
            options.fail?.invoke(code, msg)
        }))
    }
    /**
     * liveID and language are passed with no callbacks.
     */
    open fun setLanguageByJs (options : SetLanguageOptionsJSONObject): Unit {
        this.setLanguage(SetLanguageOptions(options.liveID, options.language))
    }
    /**
     * Each of the three beauty levels below is forwarded as one value, with no range check here.
     */
    open fun setSmoothLevelByJs (options : SetSmoothLevelOptionsJSONObject): Unit {
        this.setSmoothLevel(SetSmoothLevelOptions(options.smoothLevel))
    }
    open fun setWhitenessLevelByJs (options : SetWhitenessLevelOptionsJSONObject): Unit {
        this.setWhitenessLevel(SetWhitenessLevelOptions(options.whitenessLevel))
    }
    open fun setRuddyLevelByJs (options : SetRuddyLevelOptionsJSONObject): Unit {
        this.setRuddyLevel(SetRuddyLevelOptions(options.ruddyLevel))
    }
    /**
     * changerType and reverbType go through unchanged, without callbacks.
     */
    open fun setAudioChangerTypeByJs (options : SetAudioChangerTypeOptionsJSONObject): Unit {
        this.setAudioChangerType(SetAudioChangerTypeOptions(options.changerType))
    }
    open fun setAudioReverbTypeByJs (options : SetAudioReverbTypeOptionsJSONObject): Unit {
        this.setAudioReverbType(SetAudioReverbTypeOptions(options.reverbType))
    }
    /**
     * enable is forwarded as is; the ear-monitor volume is set separately below.
     */
    open fun setVoiceEarMonitorEnableByJs (options : SetVoiceEarMonitorEnableOptionsJSONObject): Unit {
        this.setVoiceEarMonitorEnable(SetVoiceEarMonitorEnableOptions(options.enable))
    }
    /**
     * Reuses VolumeOptions, like capture and output volume.
     */
    open fun setVoiceEarMonitorVolumeByJs (options : VolumeOptionsJSONObject): Unit {
        this.setVoiceEarMonitorVolume(VolumeOptions(options.volume))
    }
    /**
     * Like events use the same wrapper cache.
     */
    open fun addLikeListenerByJs (liveID : String, eventName : String, listener : ILiveListenerJSONObject): Unit {
        this.addLikeListener(liveID,eventName,liveListener(listener))
    }
    open fun removeLikeListenerByJs (liveID : String, eventName : String, listener: ILiveListenerJSONObject?): Unit {
        this.removeLikeListener(liveID,eventName,listener?.let { liveListener(it) })
    }
    /**
     * count is forwarded unchecked.
     */
    open fun sendLikeByJs (options : SendLikeOptionsJSONObject): Unit {
        this.sendLike(SendLikeOptions(options.liveID, options.count, success = { 
            options.success?.invoke()
        }, fail = { code: Number, msg: String ->
            options.fail?.invoke(code, msg)
        }))
    }
    open fun addBattleListenerByJs (liveID : String, eventName : String, listener : ILiveListenerJSONObject): Unit {
        this.addBattleListener(liveID,eventName,liveListener(listener))
    }
    open fun removeBattleListenerByJs (liveID : String, eventName : String, listener: ILiveListenerJSONObject?): Unit {
        this.removeBattleListener(liveID,eventName,listener?.let { liveListener(it) })
    }
    /**
     * Success takes two strings, typed explicitly, and passes both to JS in the same order;
     * config, userIDList and timeout go through unchanged.
     */
    open fun requestBattleByJs (options : RequestBattleOptionsJSONObject): Unit {
        this.requestBattle(RequestBattleOptions(options.liveID, options.config, options.userIDList, options.timeout, success = { s:String,s1:String ->
            options.success?.invoke(s,s1)
        }, fail = { code: Number, msg: String ->
            options.fail?.invoke(code, msg)
        }))
    }
    /**
     * Cancelling names both battleID and userIDList.
     */
    open fun cancelBattleRequestByJs (options : CancelBattleRequestOptionsJSONObject): Unit {
        this.cancelBattleRequest(CancelBattleRequestOptions(options.liveID, options.battleID, options.userIDList, success = { 
            options.success?.invoke()
        }, fail = { code: Number, msg: String ->
            options.fail?.invoke(code, msg)
        }))
    }
    /**
     * Accept, reject and exit each take liveID and battleID only.
     */
    open fun acceptBattleByJs (options : AcceptBattleOptionsJSONObject): Unit {
        this.acceptBattle(AcceptBattleOptions(options.liveID, options.battleID, success = { 
            options.success?.invoke()
        }, fail = { code: Number, msg: String ->
            options.fail?.invoke(code, msg)
        }))
    }
    open fun rejectBattleByJs (options : RejectBattleOptionsJSONObject): Unit {
        this.rejectBattle(RejectBattleOptions(options.liveID, options.battleID, success = { 
            options.success?.invoke()
        }, fail = { code: Number, msg: String ->
            options.fail?.invoke(code, msg)
        }))
    }
    open fun exitBattleByJs (options : ExitBattleOptionsJSONObject): Unit {
        this.exitBattle(ExitBattleOptions(options.liveID, options.battleID, success = { 
            options.success?.invoke()
        }, fail = { code: Number, msg: String ->
            options.fail?.invoke(code, msg)
        }))
    }
    /**
     * The only call here that uses onResponse instead of success and fail. jsonData goes out as
     * given, and each response string is forwarded; a missing onResponse is skipped.
     */
    open fun callExperimentalAPIByJs (options : CallExperimentalAPIOptionsJSONObject): Unit {
        this.callExperimentalAPI(CallExperimentalAPIOptions(options.jsonData, onResponse = { s:String ->
            options.onResponse?.invoke(s)
        }))
    }
    /**
     * Registers a JS callback for eventName through the inherited on, with liveID allowed to be
     * null and passed on as is. The callback's fnJS slot is the same one liveListener uses, so
     * whichever of the two last wrote it decides what the other finds there.
     */
    open fun onByJs(eventName: String, listener: UTSCallback, liveID: String?): Unit {
        // The wrapper function is created once and stored on the callback, so repeated calls pass the same instance
        val fnJS = if (listener.fnJS is Function2<*, *, *>) {
            // Because of erasure, the check only confirms that the cached value is a two-argument
            // function, not its parameter types, and such a value is reused.
            listener.fnJS
        } else {
            // The anonymous function forwards key and res, in that order, to listener.invoke, and
            // it replaces whatever the slot held before.
            listener.fnJS = fun(key: String, res: String) {
                listener.invoke(key, res)
            }
            // Reading the slot back returns the function just stored.
            listener.fnJS
        }
        // fnJS is held with a looser type on the callback object (other calls cache their own
        // wrappers there). The cast is unchecked, but the value here is a (String, String) -> Unit
        // function.
        @Suppress("UNCHECKED_CAST")
        this.on(eventName, fnJS as (key: String, res: String) -> Unit, liveID)
    }
}
