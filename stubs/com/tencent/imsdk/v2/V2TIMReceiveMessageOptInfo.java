// Stand-in for the chat SDK's V2TIMReceiveMessageOptInfo: the viewer's receive option for one-to-one messages from one user.
package com.tencent.imsdk.v2;

public class V2TIMReceiveMessageOptInfo {
    private String userID;
    private int c2CReceiveMessageOpt;

    V2TIMReceiveMessageOptInfo(String userID, int c2CReceiveMessageOpt) {
        this.userID = userID;
        this.c2CReceiveMessageOpt = c2CReceiveMessageOpt;
    }

    public String getUserID() {
        return userID;
    }

    /** 0 receive, 1 not receive, 2 receive without notification, 3 and 4 the same except mentions. */
    public int getC2CReceiveMessageOpt() {
        return c2CReceiveMessageOpt;
    }
}
