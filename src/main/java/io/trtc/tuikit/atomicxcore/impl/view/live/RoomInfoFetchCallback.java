/*
 * Adapts a GetRoomInfoCallback to the LiveInfoCallback interface: errors pass through unchanged,
 * and a successful LiveInfo is reduced to its roomInfo field before being handed on.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

public final class RoomInfoFetchCallback implements TUILiveListManager.LiveInfoCallback {
   public final TUIRoomDefine.GetRoomInfoCallback callback;

   public RoomInfoFetchCallback(TUIRoomDefine.GetRoomInfoCallback callback) {
      this.callback = callback;
   }

   @Override
   public final void onError(TUICommonDefine.Error error, String errorMessage) {
      TUIRoomDefine.GetRoomInfoCallback callback = this.callback;
      // With a null wrapped callback, both outcomes are dropped without any report.
      if (callback != null) {
         callback.onError(error, errorMessage);
      }
   }

   @Override
   public final void onSuccess(TUILiveListManager.LiveInfo liveInfo) {
      TUIRoomDefine.GetRoomInfoCallback callback = this.callback;
      if (callback != null) {
         // A null liveInfo is passed on as a null room info instead of throwing
         // NullPointerException.
         callback.onSuccess(liveInfo != null ? liveInfo.roomInfo : null);
      }
   }
}
