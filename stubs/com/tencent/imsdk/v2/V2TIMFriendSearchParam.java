// Stand-in for the chat SDK's V2TIMFriendSearchParam: a search over the caller's friends (keywords on the fields switched on).
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMFriendSearchParam {
    private List<String> keywordList;
    private boolean searchUserID;
    private boolean searchNickName;
    private boolean searchRemark;

    public V2TIMFriendSearchParam() {
    }

    public List<String> getKeywordList() {
        return keywordList;
    }

    public void setKeywordList(List<String> keywordList) {
        this.keywordList = keywordList;
    }

    public boolean isSearchUserID() {
        return searchUserID;
    }

    public void setSearchUserID(boolean searchUserID) {
        this.searchUserID = searchUserID;
    }

    public boolean isSearchNickName() {
        return searchNickName;
    }

    public void setSearchNickName(boolean searchNickName) {
        this.searchNickName = searchNickName;
    }

    public boolean isSearchRemark() {
        return searchRemark;
    }

    public void setSearchRemark(boolean searchRemark) {
        this.searchRemark = searchRemark;
    }
}
