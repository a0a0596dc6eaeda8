// Stand-in for the chat SDK's SoundElement: the content of a sound element (local path, stored file, duration in seconds, size in bytes).
package com.tencent.imsdk.message;

public class SoundElement extends MessageBaseElement {
    public String path;
    public String uuid;
    public int duration;
    public int dataSize;

    public SoundElement() {
        super(4);
    }
}
