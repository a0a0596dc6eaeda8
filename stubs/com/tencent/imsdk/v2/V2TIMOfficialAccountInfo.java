// Stand-in for the chat SDK's V2TIMOfficialAccountInfo: an official account (only a type here).
package com.tencent.imsdk.v2;

public class V2TIMOfficialAccountInfo {
    public V2TIMOfficialAccountInfo() {
    }
}
