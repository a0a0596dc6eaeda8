// Stand-in for the chat SDK's V2TIMSendCallback: the outcome of a send, with upload progress (percent) before it.
package com.tencent.imsdk.v2;

public interface V2TIMSendCallback<T> extends V2TIMValueCallback<T> {
    void onProgress(int progress);
}
