// Stand-in for the chat SDK's V2TIMMessageExtension: a message extension entry (only a type here).
package com.tencent.imsdk.v2;

public class V2TIMMessageExtension {
    public V2TIMMessageExtension() {
    }
}
