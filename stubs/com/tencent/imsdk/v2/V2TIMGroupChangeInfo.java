// Stand-in for the chat SDK's V2TIMGroupChangeInfo: one change of a group's profile (which field, new value).
package com.tencent.imsdk.v2;

public class V2TIMGroupChangeInfo implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    static final int TYPE_NAME = 1;
    static final int TYPE_NOTIFICATION = 3;
    static final int TYPE_FACE_URL = 4;
    /** value: the new owner's user ID. */
    static final int TYPE_OWNER = 5;
    static final int TYPE_ADD_OPT = 6;
    static final int TYPE_APPROVE_OPT = 7;
    /** value: "1" all members muted, "0" not. */
    static final int TYPE_SHUT_UP_ALL = 8;

    private int type;
    private String value;

    V2TIMGroupChangeInfo(int type, String value) {
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    /** The value read as a flag ("1" is true), for on/off changes such as TYPE_SHUT_UP_ALL. */
    public boolean getBoolValue() {
        return "1".equals(value);
    }

    /** The value read as a number (0 if it is none), for option changes such as TYPE_ADD_OPT. */
    public int getIntValue() {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
