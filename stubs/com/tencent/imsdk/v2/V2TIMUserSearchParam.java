// Stand-in for the chat SDK's V2TIMUserSearchParam: a search over all users (keywords on user ID and nickname; gender 0 any; birthday range, 0 open; page size and cursor).
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMUserSearchParam {
    private List<String> keywordList;
    private int gender;
    private int minBirthday;
    private int maxBirthday;
    private int searchCount = 20;
    private String searchCursor = "";

    public V2TIMUserSearchParam() {
    }

    public List<String> getKeywordList() {
        return keywordList;
    }

    public void setKeywordList(List<String> keywordList) {
        this.keywordList = keywordList;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getMinBirthday() {
        return minBirthday;
    }

    public void setMinBirthday(int minBirthday) {
        this.minBirthday = minBirthday;
    }

    public int getMaxBirthday() {
        return maxBirthday;
    }

    public void setMaxBirthday(int maxBirthday) {
        this.maxBirthday = maxBirthday;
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
