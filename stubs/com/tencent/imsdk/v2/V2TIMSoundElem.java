// Stand-in for the chat SDK's V2TIMSoundElem: a sound message's file (local path, stored copy), duration and size; download and speech-to-text go to IMServer.
package com.tencent.imsdk.v2;

import com.tencent.imsdk.message.SoundElement;

public class V2TIMSoundElem extends V2TIMElem {
    private final SoundElement element;

    V2TIMSoundElem(V2TIMMessage message, SoundElement element) {
        super(message);
        this.element = element;
    }

    public String getPath() {
        return element.path;
    }

    public String getUuid() {
        return element.uuid;
    }

    /** Seconds. */
    public int getDuration() {
        return element.duration;
    }

    public int getDataSize() {
        return element.dataSize;
    }

    public void downloadSound(String path, V2TIMDownloadCallback callback) {
        download(element.uuid, path, callback);
    }

    /** The text the service has for the stored sound (IMServer.setVoiceText). */
    public void convertVoiceToText(String language, V2TIMValueCallback<String> callback) {
        V2TIMManager.answerValue(callback, IMServer.getInstance().voiceToText(element.uuid, language));
    }
}
