/*
 * Passes admin device-control events for the local user's camera and microphone to the
 * NativeLiveListener callback. Open events send the policy as a plain string rather than JSON.
 * Close events carry no data and pass an empty string as the second argument.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.console
import io.trtc.tuikit.atomicxcore.api.live.DeviceControlPolicy
import io.trtc.tuikit.atomicxcore.api.live.LiveSeatListener

class TLiveSeatListener(options : NativeLiveListener) : LiveSeatListener(){

    private val listener : (String,String) -> Unit = options.listener;

    override fun onLocalCameraOpenedByAdmin(policy: DeviceControlPolicy) {
        console.log("$TAG onLocalCameraOpenedByAdmin policy: $policy");
        // 将策略转换为字符串后传递
        val policyString = if (policy == DeviceControlPolicy.UNLOCK_ONLY) "UNLOCK_ONLY" else "FORCE_OPEN"
        listener.invoke("onLocalCameraOpenedByAdmin", policyString);
    }


    override fun onLocalCameraClosedByAdmin() {
        console.log("$TAG onLocalCameraClosedByAdmin");
        // 发送事件
        listener.invoke("onLocalCameraClosedByAdmin", "");
    }

    override fun onLocalMicrophoneOpenedByAdmin(policy: DeviceControlPolicy) {
        console.log("$TAG onLocalMicrophoneOpenedByAdmin policy: $policy");
        // 将策略转换为字符串后传递
        val policyString = if (policy == DeviceControlPolicy.UNLOCK_ONLY) "UNLOCK_ONLY" else "FORCE_OPEN"
        listener.invoke("onLocalMicrophoneOpenedByAdmin", policyString);
    }


    override fun onLocalMicrophoneClosedByAdmin() {
        console.log("$TAG onLocalMicrophoneClosedByAdmin");
        // 发送事件
        listener.invoke("onLocalMicrophoneClosedByAdmin", "");
    }

}
