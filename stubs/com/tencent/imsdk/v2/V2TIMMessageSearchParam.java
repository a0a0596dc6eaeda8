// Stand-in for the chat SDK's V2TIMMessageSearchParam: a search over the text of the caller's messages (any keyword; one conversation or all; a time window ending at searchTimePosition (0: now) and reaching searchTimePeriod seconds back (0: all); senders; element types), paged by index and size on the device or by cursor and count on the service.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMMessageSearchParam {
    private List<String> keywordList;
    private String conversationID;
    private int searchTimePosition;
    private int searchTimePeriod;
    private List<String> senderUserIDList;
    private List<Integer> messageTypeList;
    private int searchCount = 20;
    private String searchCursor = "";
    private int pageIndex;
    private int pageSize = 20;

    public V2TIMMessageSearchParam() {
    }

    public List<String> getKeywordList() {
        return keywordList;
    }

    public void setKeywordList(List<String> keywordList) {
        this.keywordList = keywordList;
    }

    public String getConversationID() {
        return conversationID;
    }

    public void setConversationID(String conversationID) {
        this.conversationID = conversationID;
    }

    public int getSearchTimePosition() {
        return searchTimePosition;
    }

    public void setSearchTimePosition(int searchTimePosition) {
        this.searchTimePosition = searchTimePosition;
    }

    public int getSearchTimePeriod() {
        return searchTimePeriod;
    }

    public void setSearchTimePeriod(int searchTimePeriod) {
        this.searchTimePeriod = searchTimePeriod;
    }

    public List<String> getSenderUserIDList() {
        return senderUserIDList;
    }

    public void setSenderUserIDList(List<String> senderUserIDList) {
        this.senderUserIDList = senderUserIDList;
    }

    public List<Integer> getMessageTypeList() {
        return messageTypeList;
    }

    public void setMessageTypeList(List<Integer> messageTypeList) {
        this.messageTypeList = messageTypeList;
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

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
