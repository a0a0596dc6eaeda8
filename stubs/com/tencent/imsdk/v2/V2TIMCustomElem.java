// Stand-in for the chat SDK's V2TIMCustomElem: the data, description and extension of a custom message.
package com.tencent.imsdk.v2;

import com.tencent.imsdk.message.CustomElement;

public class V2TIMCustomElem extends V2TIMElem {
    private final CustomElement element;

    V2TIMCustomElem(V2TIMMessage message, CustomElement element) {
        super(message);
        this.element = element;
    }

    public byte[] getData() {
        return element.data;
    }

    public String getDescription() {
        return element.description;
    }

    public byte[] getExtension() {
        return element.extension;
    }
}
