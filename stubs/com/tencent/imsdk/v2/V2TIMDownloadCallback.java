// Stand-in for the chat SDK's V2TIMDownloadCallback: the outcome and progress of a file download.
package com.tencent.imsdk.v2;

public interface V2TIMDownloadCallback {
    void onSuccess();

    void onError(int code, String desc);

    void onProgress(V2TIMElem.V2ProgressInfo progressInfo);
}
