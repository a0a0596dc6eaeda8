// Stand-in for the chat SDK's V2TIMTextElem: the text of a text message.
package com.tencent.imsdk.v2;

import com.tencent.imsdk.message.TextElement;

public class V2TIMTextElem extends V2TIMElem {
    private final TextElement element;

    V2TIMTextElem(V2TIMMessage message, TextElement element) {
        super(message);
        this.element = element;
    }

    public String getText() {
        return element.text;
    }
}
