// Stand-in for the chat SDK's V2TIMFriendApplication: a friend application (only a type here).
package com.tencent.imsdk.v2;

public class V2TIMFriendApplication {
    public V2TIMFriendApplication() {
    }
}
