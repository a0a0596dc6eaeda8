// Stand-in for the chat SDK's V2TIMMessageReactionChangeInfo: a change of a message's reactions (only a type here).
package com.tencent.imsdk.v2;

public class V2TIMMessageReactionChangeInfo {
    public V2TIMMessageReactionChangeInfo() {
    }
}
