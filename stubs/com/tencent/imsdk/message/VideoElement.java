// Stand-in for the chat SDK's VideoElement: the content of a video element (video and snapshot: local paths, stored files, sizes; duration in seconds).
package com.tencent.imsdk.message;

public class VideoElement extends MessageBaseElement {
    public String videoPath;
    public String videoType;
    public String videoUUID;
    public int videoSize;
    public int duration;
    public String snapshotPath;
    public String snapshotUUID;
    public int snapshotSize;

    public VideoElement() {
        super(5);
    }
}
