// Stand-in for the chat SDK's V2TIMMessage: a message (only a type here; its contents come with the message area).
package com.tencent.imsdk.v2;

public class V2TIMMessage implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    public V2TIMMessage() {
    }
}
