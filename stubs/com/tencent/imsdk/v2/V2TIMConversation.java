// Stand-in for the chat SDK's V2TIMConversation: a conversation (only a type here).
package com.tencent.imsdk.v2;

public class V2TIMConversation {
    public V2TIMConversation() {
    }
}
