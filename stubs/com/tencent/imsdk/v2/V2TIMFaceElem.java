// Stand-in for the chat SDK's V2TIMFaceElem: the index and data of a face (sticker) message.
package com.tencent.imsdk.v2;

import com.tencent.imsdk.message.FaceElement;

public class V2TIMFaceElem extends V2TIMElem {
    private final FaceElement element;

    V2TIMFaceElem(V2TIMMessage message, FaceElement element) {
        super(message);
        this.element = element;
    }

    public int getIndex() {
        return element.index;
    }

    public byte[] getData() {
        return element.data;
    }
}
