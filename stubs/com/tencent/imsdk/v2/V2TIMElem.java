// Stand-in for the chat SDK's V2TIMElem: the base of a message's element views (each reads the stored element of its message); downloads fetch a stored file from IMServer and write it to the given path.
package com.tencent.imsdk.v2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class V2TIMElem {
    /** The message the element belongs to. */
    final V2TIMMessage message;

    V2TIMElem(V2TIMMessage message) {
        this.message = message;
    }

    /** How much of a download has arrived, in bytes. */
    public static class V2ProgressInfo {
        private final long currentSize;
        private final long totalSize;

        V2ProgressInfo(long currentSize, long totalSize) {
            this.currentSize = currentSize;
            this.totalSize = totalSize;
        }

        public long getCurrentSize() {
            return currentSize;
        }

        public long getTotalSize() {
            return totalSize;
        }
    }

    /** Fetches the stored file uuid and writes it to path; progress, then success or the error, arrive on the main looper. */
    static void download(String uuid, final String path, final V2TIMDownloadCallback callback) {
        // Unlike the SDK's background download with running progress, this stub fetches and writes
        // on the caller's thread, then reports progress once.
        IMServer.Reply reply = IMServer.getInstance().download(uuid);
        if (reply.isOk() && (path == null || path.isEmpty())) {
            reply = IMServer.Reply.error(IMServer.ERR_INVALID_PARAMETERS, "download path is empty");
        }
        if (reply.isOk()) {
            byte[] data = (byte[]) reply.value;
            File file = new File(path);
            try {
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(data);
                }
            } catch (IOException e) {
                reply = IMServer.Reply.error(IMServer.ERR_FILE, "cannot write " + path + ": " + e.getMessage());
            }
        }
        final IMServer.Reply answer = reply;
        if (callback != null) {
            V2TIMManager.postToMain(() -> {
                if (answer.isOk()) {
                    long size = ((byte[]) answer.value).length;
                    callback.onProgress(new V2ProgressInfo(size, Math.max(size, 1)));
                    callback.onSuccess();
                } else {
                    callback.onError(answer.code, answer.desc);
                }
            });
        }
    }
}
