// Stand-in for the chat SDK's V2TIMGroupSearchParam: a search over groups: the caller's groups (keywords on the fields switched on) or all groups (keywords on ID and name, any (0) or all (1) of them, paged by cursor).
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMGroupSearchParam {
    private List<String> keywordList;
    private int keywordListMatchType;
    private boolean searchGroupID;
    private boolean searchGroupName;
    private int searchCount = 20;
    private String searchCursor = "";

    public V2TIMGroupSearchParam() {
    }

    public List<String> getKeywordList() {
        return keywordList;
    }

    public void setKeywordList(List<String> keywordList) {
        this.keywordList = keywordList;
    }

    public int getKeywordListMatchType() {
        return keywordListMatchType;
    }

    public void setKeywordListMatchType(int keywordListMatchType) {
        this.keywordListMatchType = keywordListMatchType;
    }

    public boolean isSearchGroupID() {
        return searchGroupID;
    }

    public void setSearchGroupID(boolean searchGroupID) {
        this.searchGroupID = searchGroupID;
    }

    public boolean isSearchGroupName() {
        return searchGroupName;
    }

    public void setSearchGroupName(boolean searchGroupName) {
        this.searchGroupName = searchGroupName;
    }

    public int getSearchCount() {
        return searchCount;
    }

    public void setSearchCount(int searchCount) {
        this.searchCount = searchCount;
    }

    public String getSearchCursor() {
        return searchCursor;
    }

    public void setSearchCursor(String searchCursor) {
        this.searchCursor = searchCursor;
    }
}
