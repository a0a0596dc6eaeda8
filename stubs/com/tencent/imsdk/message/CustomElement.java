// Stand-in for the chat SDK's CustomElement: the content of a custom element (data, description, extension).
package com.tencent.imsdk.message;

public class CustomElement extends MessageBaseElement {
    public byte[] data;
    public String description;
    public byte[] extension;

    public CustomElement() {
        super(2);
    }
}
