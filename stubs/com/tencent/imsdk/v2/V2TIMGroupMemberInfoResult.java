// Stand-in for the chat SDK's V2TIMGroupMemberInfoResult: one page of getGroupMemberList and the cursor of the next (0 = no more); or one member found by a member search (group, member, the fields the keywords matched).
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMGroupMemberInfoResult {
    private long nextSeq;
    private List<V2TIMGroupMemberFullInfo> memberInfoList;
    private String groupID;
    private V2TIMGroupMemberFullInfo memberInfo;
    private List<String> highlightFields;

    V2TIMGroupMemberInfoResult(long nextSeq, List<V2TIMGroupMemberFullInfo> memberInfoList) {
        this.nextSeq = nextSeq;
        this.memberInfoList = memberInfoList;
    }

    V2TIMGroupMemberInfoResult(String groupID, V2TIMGroupMemberFullInfo memberInfo, List<String> highlightFields) {
        this.groupID = groupID;
        this.memberInfo = memberInfo;
        this.highlightFields = highlightFields;
    }

    public long getNextSeq() {
        return nextSeq;
    }

    public List<V2TIMGroupMemberFullInfo> getMemberInfoList() {
        return memberInfoList;
    }

    public String getGroupID() {
        return groupID;
    }

    public V2TIMGroupMemberFullInfo getMemberInfo() {
        return memberInfo;
    }

    public List<String> getHighlightFields() {
        return highlightFields;
    }
}
