// Stand-in for the chat SDK's V2TIMGroupMemberChangeInfo: one change of a group member's info (only a type here).
package com.tencent.imsdk.v2;

public class V2TIMGroupMemberChangeInfo {
    public V2TIMGroupMemberChangeInfo() {
    }
}
