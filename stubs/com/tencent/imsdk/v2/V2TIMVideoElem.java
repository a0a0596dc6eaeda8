// Stand-in for the chat SDK's V2TIMVideoElem: a video message's video and snapshot (local paths, stored copies, sizes) and duration; both download from IMServer.
package com.tencent.imsdk.v2;

import com.tencent.imsdk.message.VideoElement;

public class V2TIMVideoElem extends V2TIMElem {
    private final VideoElement element;

    V2TIMVideoElem(V2TIMMessage message, VideoElement element) {
        super(message);
        this.element = element;
    }

    public String getVideoPath() {
        return element.videoPath;
    }

    public String getVideoUUID() {
        return element.videoUUID;
    }

    public int getVideoSize() {
        return element.videoSize;
    }

    /** Seconds. */
    public int getDuration() {
        return element.duration;
    }

    public String getSnapshotPath() {
        return element.snapshotPath;
    }

    public String getSnapshotUUID() {
        return element.snapshotUUID;
    }

    public int getSnapshotSize() {
        return element.snapshotSize;
    }

    /** The stand-in keeps no image dimensions. */
    public int getSnapshotWidth() {
        return 0;
    }

    /**
     * Like the width, this is always 0 here, while the chat SDK gives the snapshot's height.
     */
    public int getSnapshotHeight() {
        return 0;
    }

    public void downloadSnapshot(String path, V2TIMDownloadCallback callback) {
        download(element.snapshotUUID, path, callback);
    }

    public void downloadVideo(String path, V2TIMDownloadCallback callback) {
        download(element.videoUUID, path, callback);
    }
}
