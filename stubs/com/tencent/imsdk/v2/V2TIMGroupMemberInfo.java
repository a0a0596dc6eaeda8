// Stand-in for the chat SDK's V2TIMGroupMemberInfo: a group member (only a type here).
package com.tencent.imsdk.v2;

public class V2TIMGroupMemberInfo {
    public V2TIMGroupMemberInfo() {
    }
}
