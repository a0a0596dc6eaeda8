// Stand-in for the chat SDK's V2TIMMessageReceipt: a read receipt (only a type here).
package com.tencent.imsdk.v2;

public class V2TIMMessageReceipt {
    public V2TIMMessageReceipt() {
    }
}
