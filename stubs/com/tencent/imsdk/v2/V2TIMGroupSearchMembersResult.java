// Stand-in for the chat SDK's V2TIMGroupSearchMembersResult: one page of group members found on the service, the cursor of the next ("" when none) and how many were found in all.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMGroupSearchMembersResult {
    private final String searchCursor;
    private final int totalCount;
    private final List<V2TIMGroupMemberInfoResult> groupMemberInfoList;

    V2TIMGroupSearchMembersResult(String searchCursor, int totalCount, List<V2TIMGroupMemberInfoResult> groupMemberInfoList) {
        this.searchCursor = searchCursor;
        this.totalCount = totalCount;
        this.groupMemberInfoList = groupMemberInfoList;
    }

    public String getSearchCursor() {
        return searchCursor;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public List<V2TIMGroupMemberInfoResult> getGroupMemberInfoList() {
        return groupMemberInfoList;
    }
}
