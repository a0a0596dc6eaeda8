// Stand-in for the chat SDK's V2TIMGroupAtInfo: an unread group message that mentions the user (its sequence; type 1 @me).
package com.tencent.imsdk.v2;

public class V2TIMGroupAtInfo implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    static final int TYPE_AT_ME = 1;

    private final long seq;
    private final int atType;

    V2TIMGroupAtInfo(long seq, int atType) {
        this.seq = seq;
        this.atType = atType;
    }

    public long getSeq() {
        return seq;
    }

    public int getAtType() {
        return atType;
    }
}
