/*
 * Turns the SDK translation result into an onMessageTranslated event and a handler call. A null
 * map counts as failure: it is reported with code 6017 and a fixed description, and no event is
 * dispatched. A non-null map, even an empty one, is dispatched with the message ID and target
 * language, and then the handler succeeds.
 */
package io.trtc.tuikit.atomicxcore.impl.message;

import com.tencent.imsdk.v2.V2TIMValueCallback;

import io.trtc.tuikit.atomicxcore.api.CompletionHandler;
import io.trtc.tuikit.atomicxcore.impl.common.MessageEventDispatcher;

import java.util.HashMap;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class TranslateMessageCallback implements V2TIMValueCallback<HashMap<String, String>> {
    public final CompletionHandler completionHandler;
    public final String messageId;
    /**
     * This value is only echoed into the event; it does not filter the map.
     */
    public final String targetLanguage;

    public TranslateMessageCallback(CompletionHandler completionHandler, String messageId, String targetLanguage) {
        this.completionHandler = completionHandler;
        this.messageId = messageId;
        this.targetLanguage = targetLanguage;
    }

    @Override
    public void onError(int code, String desc) {
        if (completionHandler != null) {
            completionHandler.onFailure(code, desc != null ? desc : "");
        }
    }

    @Override
    public void onSuccess(HashMap<String, String> translatedTextMap) {
        // An SDK success that carries no map is reported to the caller as a failure.
        if (translatedTextMap == null) {
            String desc = "Translation result is null";
            if (completionHandler != null) {
                completionHandler.onFailure(6017, desc);
            }
            return;
        }
        // The event is dispatched before the handler is invoked.
        MessageEventDispatcher.dispatchEvent("onMessageTranslated", MapsKt.mapOf(
                TuplesKt.to("messageID", messageId),
                TuplesKt.to("targetLanguage", targetLanguage),
                TuplesKt.to("translatedTextMap", translatedTextMap)
        ));
        if (completionHandler != null) {
            completionHandler.onSuccess();
        }
    }
}
