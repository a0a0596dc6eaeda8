// Stand-in for the chat SDK's V2TIMMessageExtension: one extension (key and value) of a message.
package com.tencent.imsdk.v2;

public class V2TIMMessageExtension {
    private String extensionKey;
    private String extensionValue;

    public V2TIMMessageExtension() {
    }

    V2TIMMessageExtension(String extensionKey, String extensionValue) {
        this.extensionKey = extensionKey;
        this.extensionValue = extensionValue;
    }

    public String getExtensionKey() {
        return extensionKey;
    }

    public void setExtensionKey(String extensionKey) {
        this.extensionKey = extensionKey;
    }

    public String getExtensionValue() {
        return extensionValue;
    }

    public void setExtensionValue(String extensionValue) {
        this.extensionValue = extensionValue;
    }
}
