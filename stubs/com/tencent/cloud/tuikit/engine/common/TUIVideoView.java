// Stand-in for the room engine's com.tencent.cloud.tuikit.engine.common.TUIVideoView (video render view).
package com.tencent.cloud.tuikit.engine.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A plain, open Android view where the engine would render video. It draws nothing itself. */
public class TUIVideoView extends FrameLayout {

    public TUIVideoView(Context context) {
        super(context);
    }

    public TUIVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
