/*
 * Wraps a GetRoomInfoCallback so it can receive LiveInfoCallback results: the error code and
 * message are forwarded as is, and on success only the roomInfo of the LiveInfo is delivered.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

public final class RoomInfoFetchCallbackWrapper implements TUILiveListManager.LiveInfoCallback {
   public final TUIRoomDefine.GetRoomInfoCallback callback;

   public RoomInfoFetchCallbackWrapper(TUIRoomDefine.GetRoomInfoCallback callback) {
      this.callback = callback;
   }

   @Override
   public final void onError(TUICommonDefine.Error error, String errorMessage) {
      TUIRoomDefine.GetRoomInfoCallback callback = this.callback;
      // A null wrapped callback means results reach no one and nothing is thrown.
      if (callback != null) {
         callback.onError(error, errorMessage);
      }
   }

   @Override
   public final void onSuccess(TUILiveListManager.LiveInfo liveInfo) {
      TUIRoomDefine.GetRoomInfoCallback callback = this.callback;
      if (callback != null) {
         // If liveInfo is null, onSuccess still runs, with null as its argument.
         callback.onSuccess(liveInfo != null ? liveInfo.roomInfo : null);
      }
   }
}
