// Stand-in for the chat SDK's FileElement: the content of a file element (local path, stored file, name, size in bytes).
package com.tencent.imsdk.message;

public class FileElement extends MessageBaseElement {
    public String path;
    public String uuid;
    public String fileName;
    public int fileSize;

    public FileElement() {
        super(6);
    }
}
