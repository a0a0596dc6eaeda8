// Stand-in for the room engine's com.tencent.cloud.tuikit.engine.impl.room.TUIRoomEngineImpl (the engine's implementation class, reached through its static entry points).
package com.tencent.cloud.tuikit.engine.impl.room;

import com.tencent.cloud.tuikit.engine.extension.TUILiveBattleManager;
import com.tencent.cloud.tuikit.engine.extension.TUILiveConnectionManager;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomObserver;

/** The one engine of {@link TUIRoomEngine#sharedInstance()}: each member goes to it. */
public final class TUIRoomEngineImpl {

    private static final TUIRoomEngineImpl INSTANCE = new TUIRoomEngineImpl();

    private TUIRoomEngineImpl() {
    }

    public static TUIRoomEngineImpl sharedInstance() {
        return INSTANCE;
    }

    public static TUIRoomDefine.LoginUserInfo getSelfInfo() {
        return TUIRoomEngine.getSelfInfo();
    }

    public void addObserver(TUIRoomObserver observer) {
        TUIRoomEngine.sharedInstance().addObserver(observer);
    }

    public void removeObserver(TUIRoomObserver observer) {
        TUIRoomEngine.sharedInstance().removeObserver(observer);
    }

    public TUILiveConnectionManager getLiveConnectionManager() {
        return TUIRoomEngine.sharedInstance().getLiveConnectionManager();
    }

    public TUILiveBattleManager getLiveBattleManager() {
        return TUIRoomEngine.sharedInstance().getLiveBattleManager();
    }
}
