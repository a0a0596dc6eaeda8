// Stand-in for the chat SDK's V2TIMMergerElem: a merged-forward message (title, abstract); the messages it holds come from IMServer.
package com.tencent.imsdk.v2;

import com.tencent.imsdk.message.MergerElement;

import java.util.List;

public class V2TIMMergerElem extends V2TIMElem {
    private final MergerElement element;

    V2TIMMergerElem(V2TIMMessage message, MergerElement element) {
        super(message);
        this.element = element;
    }

    public String getTitle() {
        return element.title;
    }

    public List<String> getAbstractList() {
        return element.abstractList;
    }

    public void downloadMergerMessage(V2TIMValueCallback<List<V2TIMMessage>> callback) {
        V2TIMManager.answerValue(callback, IMServer.getInstance().downloadMergerMessage(message));
    }
}
