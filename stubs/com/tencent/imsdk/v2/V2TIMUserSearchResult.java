// Stand-in for the chat SDK's V2TIMUserSearchResult: one page of found users, the cursor of the next ("" when none) and how many were found in all.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMUserSearchResult {
    private final String searchCursor;
    private final int totalCount;
    private final List<Item> userSearchResultItems;

    V2TIMUserSearchResult(String searchCursor, int totalCount, List<Item> userSearchResultItems) {
        this.searchCursor = searchCursor;
        this.totalCount = totalCount;
        this.userSearchResultItems = userSearchResultItems;
    }

    public String getSearchCursor() {
        return searchCursor;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public List<Item> getUserSearchResultItems() {
        return userSearchResultItems;
    }

    /** A found user and the fields the keywords matched. */
    public static class Item {
        private final V2TIMUserFullInfo userInfo;
        private final List<String> highlightFields;

        Item(V2TIMUserFullInfo userInfo, List<String> highlightFields) {
            this.userInfo = userInfo;
            this.highlightFields = highlightFields;
        }

        public V2TIMUserFullInfo getUserInfo() {
            return userInfo;
        }

        public List<String> getHighlightFields() {
            return highlightFields;
        }
    }
}
