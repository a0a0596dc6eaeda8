// Stand-in for the chat SDK's V2TIMGroupMemberOperationResult: the outcome of an invite or kick for one user (code 0 = done).
package com.tencent.imsdk.v2;

public class V2TIMGroupMemberOperationResult {
    private String memberID;
    private int result;

    V2TIMGroupMemberOperationResult(String memberID, int result) {
        this.memberID = memberID;
        this.result = result;
    }

    public String getMemberID() {
        return memberID;
    }

    public int getResult() {
        return result;
    }
}
