// Stand-in for the chat SDK's V2TIMFriendCheckResult: checkFriend's answer for one user.
package com.tencent.imsdk.v2;

public class V2TIMFriendCheckResult {
    /** Each lists the other: relation / resultType 3 (1 = in my list only, 2 = in theirs only, 0 = none). */
    public static final int V2TIM_FRIEND_RELATION_TYPE_BOTH_WAY = 3;

    private String userID;
    private int resultCode;
    private String resultInfo = "";
    private int resultType;

    V2TIMFriendCheckResult(String userID, int resultCode, String resultInfo, int resultType) {
        this.userID = userID;
        this.resultCode = resultCode;
        this.resultInfo = resultInfo;
        this.resultType = resultType;
    }

    public String getUserID() {
        return userID;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultInfo() {
        return resultInfo;
    }

    public int getResultType() {
        return resultType;
    }
}
