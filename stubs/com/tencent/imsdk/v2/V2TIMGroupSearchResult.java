// Stand-in for the chat SDK's V2TIMGroupSearchResult: one page of groups found on the service, the cursor of the next ("" when none) and how many were found in all.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMGroupSearchResult {
    private final String searchCursor;
    private final int totalCount;
    private final List<V2TIMGroupInfo> groupInfoList;

    V2TIMGroupSearchResult(String searchCursor, int totalCount, List<V2TIMGroupInfo> groupInfoList) {
        this.searchCursor = searchCursor;
        this.totalCount = totalCount;
        this.groupInfoList = groupInfoList;
    }

    public String getSearchCursor() {
        return searchCursor;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public List<V2TIMGroupInfo> getGroupInfoList() {
        return groupInfoList;
    }
}
