// Stand-in for the chat SDK's V2TIMFriendInfoResult: getFriendsInfo's answer for one user (friend entry and relation).
package com.tencent.imsdk.v2;

public class V2TIMFriendInfoResult {
    private int resultCode;
    private String resultInfo = "";
    private int relation;
    private V2TIMFriendInfo friendInfo;

    V2TIMFriendInfoResult(int resultCode, String resultInfo, int relation, V2TIMFriendInfo friendInfo) {
        this.resultCode = resultCode;
        this.resultInfo = resultInfo;
        this.relation = relation;
        this.friendInfo = friendInfo;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultInfo() {
        return resultInfo;
    }

    /** 0 none, 1 in my list only, 2 in theirs only, 3 both ways (V2TIMFriendCheckResult.V2TIM_FRIEND_RELATION_TYPE_BOTH_WAY). */
    public int getRelation() {
        return relation;
    }

    public V2TIMFriendInfo getFriendInfo() {
        return friendInfo;
    }
}
