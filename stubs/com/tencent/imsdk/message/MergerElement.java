// Stand-in for the chat SDK's MergerElement: the content of a merged-forward element (title, abstract lines, text for old clients, and the messages it holds).
package com.tencent.imsdk.message;

import com.tencent.imsdk.v2.V2TIMMessage;

import java.util.ArrayList;
import java.util.List;

public class MergerElement extends MessageBaseElement {
    public String title;
    public List<String> abstractList;
    public String compatibleText;
    public List<V2TIMMessage> messages = new ArrayList<>();

    public MergerElement() {
        super(10);
    }
}
