// Stand-in for the chat SDK's V2TIMGroupChangeInfo: one change of a group's info (only a type here).
package com.tencent.imsdk.v2;

public class V2TIMGroupChangeInfo {
    public V2TIMGroupChangeInfo() {
    }
}
