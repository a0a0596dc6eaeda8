// Stand-in for the chat SDK's TextElement: the content of a text element.
package com.tencent.imsdk.message;

public class TextElement extends MessageBaseElement {
    public String text;

    public TextElement() {
        super(1);
    }
}
