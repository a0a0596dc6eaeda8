/*
 * Turns the SDK speech-to-text result into an onVoiceConvertedToText event and a handler call. A
 * null or empty string is treated as failure with code 6017, and no event is sent. Any other text,
 * for example "hello", is dispatched with the message ID and language before the handler's
 * onSuccess.
 */
package io.trtc.tuikit.atomicxcore.impl.message;

import com.tencent.imsdk.v2.V2TIMValueCallback;

import io.trtc.tuikit.atomicxcore.api.CompletionHandler;
import io.trtc.tuikit.atomicxcore.impl.common.MessageEventDispatcher;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class VoiceToTextCallback implements V2TIMValueCallback<String> {
    public final CompletionHandler completionHandler;
    public final String messageId;
    public final String language;

    public VoiceToTextCallback(CompletionHandler completionHandler, String messageId, String language) {
        this.completionHandler = completionHandler;
        this.messageId = messageId;
        this.language = language;
    }

    @Override
    public void onError(int code, String desc) {
        if (completionHandler != null) {
            completionHandler.onFailure(code, desc != null ? desc : "");
        }
    }

    @Override
    public void onSuccess(String asrText) {
        // Unlike translation, an empty result fails here too: "" takes the else branch just as
        // null does.
        if (asrText != null && !asrText.isEmpty()) {
            MessageEventDispatcher.dispatchEvent("onVoiceConvertedToText", MapsKt.mapOf(
                    TuplesKt.to("messageID", messageId),
                    TuplesKt.to("language", language),
                    TuplesKt.to("asrText", asrText)
            ));
            if (completionHandler != null) {
                completionHandler.onSuccess();
            }
        } else {
            String desc = "Conversion result is null";
            if (completionHandler != null) {
                completionHandler.onFailure(6017, desc);
            }
        }
    }
}
