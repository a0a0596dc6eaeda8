package io.trtc.tuikit.atomicxcore.impl.view.room;

public abstract class RoomViewModelHolder {
   public static VideoStreamManager getRoomViewModel() {
      // Returns the shared instance held by VideoStreamManager's companion.
      return VideoStreamManager.Companion.getInstance();
   }
}
