// Stand-in for the chat SDK's FaceElement: the content of a face (sticker) element.
package com.tencent.imsdk.message;

public class FaceElement extends MessageBaseElement {
    public int index;
    public byte[] data;

    public FaceElement() {
        super(8);
    }
}
