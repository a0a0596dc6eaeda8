// Stand-in for the chat SDK's V2TIMFileElem: a file message's file (local path, stored copy), name and size; it downloads from IMServer.
package com.tencent.imsdk.v2;

import com.tencent.imsdk.message.FileElement;

public class V2TIMFileElem extends V2TIMElem {
    private final FileElement element;

    V2TIMFileElem(V2TIMMessage message, FileElement element) {
        super(message);
        this.element = element;
    }

    public String getPath() {
        return element.path;
    }

    public String getUuid() {
        return element.uuid;
    }

    public String getFileName() {
        return element.fileName;
    }

    public int getFileSize() {
        return element.fileSize;
    }

    public void downloadFile(String path, V2TIMDownloadCallback callback) {
        download(element.uuid, path, callback);
    }
}
