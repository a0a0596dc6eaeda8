// Stand-in for the chat SDK's V2TIMMessageSearchResult: one page of found messages (in one conversation: the messages; across conversations: one item per conversation), the cursor of the next ("" when none) and the total (messages, or conversations).
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMMessageSearchResult {
    private final String searchCursor;
    private final int totalCount;
    private final List<V2TIMMessageSearchResultItem> messageSearchResultItems;

    V2TIMMessageSearchResult(String searchCursor, int totalCount, List<V2TIMMessageSearchResultItem> messageSearchResultItems) {
        this.searchCursor = searchCursor;
        this.totalCount = totalCount;
        this.messageSearchResultItems = messageSearchResultItems;
    }

    public String getSearchCursor() {
        return searchCursor;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public List<V2TIMMessageSearchResultItem> getMessageSearchResultItems() {
        return messageSearchResultItems;
    }
}
