// Stand-in for the chat SDK's V2TIMConversationListFilter: a filter over the conversation list (only a type here).
package com.tencent.imsdk.v2;

public class V2TIMConversationListFilter {
    public V2TIMConversationListFilter() {
    }
}
