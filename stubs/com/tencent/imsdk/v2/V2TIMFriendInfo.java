// Stand-in for the chat SDK's V2TIMFriendInfo: a friend entry (only a type here).
package com.tencent.imsdk.v2;

public class V2TIMFriendInfo {
    public V2TIMFriendInfo() {
    }
}
