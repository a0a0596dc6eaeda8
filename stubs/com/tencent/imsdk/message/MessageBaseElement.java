// Stand-in for the chat SDK's MessageBaseElement: the stored content of one message element, tagged by elementType (the V2TIMMessage.V2TIM_ELEM_TYPE_* value) so that a JSON copy of a message can be read back as the right kind of element.
package com.tencent.imsdk.message;

import java.io.Serializable;

public class MessageBaseElement implements Serializable {
    private static final long serialVersionUID = 1L;

    public int elementType;

    public MessageBaseElement() {
    }

    protected MessageBaseElement(int elementType) {
        this.elementType = elementType;
    }
}
