// Stand-in for the chat SDK's V2TIMGroupInfoResult: getGroupsInfo's answer for one group (code 0 and the info, or why not).
package com.tencent.imsdk.v2;

public class V2TIMGroupInfoResult {
    private int resultCode;
    private String resultMessage;
    private V2TIMGroupInfo groupInfo;

    V2TIMGroupInfoResult(int resultCode, String resultMessage, V2TIMGroupInfo groupInfo) {
        this.resultCode = resultCode;
        this.resultMessage = resultMessage;
        this.groupInfo = groupInfo;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public V2TIMGroupInfo getGroupInfo() {
        return groupInfo;
    }
}
