// Stand-in for the chat SDK's V2TIMMessageReaction: one reaction on a message (how many reacted, the first of them, whether the viewer did).
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMMessageReaction {
    private final String reactionID;
    private final int totalUserCount;
    private final List<V2TIMUserInfo> partialUserList;
    private final boolean reactedByMyself;

    V2TIMMessageReaction(String reactionID, int totalUserCount, List<V2TIMUserInfo> partialUserList, boolean reactedByMyself) {
        this.reactionID = reactionID;
        this.totalUserCount = totalUserCount;
        this.partialUserList = partialUserList;
        this.reactedByMyself = reactedByMyself;
    }

    public String getReactionID() {
        return reactionID;
    }

    public int getTotalUserCount() {
        return totalUserCount;
    }

    public List<V2TIMUserInfo> getPartialUserList() {
        return partialUserList;
    }

    public boolean getReactedByMyself() {
        return reactedByMyself;
    }
}
