// Stand-in for the chat SDK's V2TIMOfflinePushInfo: the push notification settings sent with a message (kept; the stand-in pushes nothing).
package com.tencent.imsdk.v2;

import java.util.HashMap;
import java.util.Map;

public class V2TIMOfflinePushInfo {
    private String title;
    private String desc;
    /** The other settings, by name. */
    private final Map<String, Object> settings = new HashMap<>();

    public V2TIMOfflinePushInfo() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * This setter and every setter below it only put their value into the settings map, and
     * nothing in this stub reads that map back, unlike the SDK's class, which hands these values
     * back through getters such as getExt and isDisablePush.
     */
    public void setExt(byte[] ext) {
        settings.put("ext", ext);
    }

    public void disablePush(boolean disable) {
        settings.put("disablePush", disable);
    }

    public void setIOSSound(String sound) {
        settings.put("iOSSound", sound);
    }

    public void setIOSInterruptionLevel(String level) {
        settings.put("iOSInterruptionLevel", level);
    }

    public void setIOSImage(String image) {
        settings.put("iOSImage", image);
    }

    public void setIOSPushType(int type) {
        settings.put("iOSPushType", type);
    }

    public void setIgnoreIOSBadge(boolean ignore) {
        settings.put("ignoreIOSBadge", ignore);
    }

    public void enableIOSBackgroundNotification(boolean enable) {
        settings.put("enableIOSBackgroundNotification", enable);
    }

    public void setAndroidSound(String sound) {
        settings.put("AndroidSound", sound);
    }

    public void setAndroidOPPOChannelID(String id) {
        settings.put("AndroidOPPOChannelID", id);
    }

    public void setAndroidFCMChannelID(String id) {
        settings.put("AndroidFCMChannelID", id);
    }

    public void setAndroidXiaoMiChannelID(String id) {
        settings.put("AndroidXiaoMiChannelID", id);
    }

    public void setAndroidVIVOCategory(String category) {
        settings.put("AndroidVIVOCategory", category);
    }

    public void setAndroidHuaWeiCategory(String category) {
        settings.put("AndroidHuaWeiCategory", category);
    }

    public void setAndroidOPPOCategory(String category) {
        settings.put("AndroidOPPOCategory", category);
    }

    public void setAndroidHonorImportance(String importance) {
        settings.put("AndroidHonorImportance", importance);
    }

    public void setAndroidHuaWeiImage(String image) {
        settings.put("AndroidHuaWeiImage", image);
    }

    public void setAndroidHonorImage(String image) {
        settings.put("AndroidHonorImage", image);
    }

    public void setAndroidFCMImage(String image) {
        settings.put("AndroidFCMImage", image);
    }

    public void setAndroidVIVOClassification(int classification) {
        settings.put("AndroidVIVOClassification", classification);
    }

    public void setAndroidOPPONotifyLevel(int level) {
        settings.put("AndroidOPPONotifyLevel", level);
    }

    public void setAndroidMeizuNotifyType(int type) {
        settings.put("AndroidMeizuNotifyType", type);
    }

    public void setHarmonyImage(String image) {
        settings.put("HarmonyImage", image);
    }

    public void setHarmonyCategory(String category) {
        settings.put("HarmonyCategory", category);
    }

    public void setIgnoreHarmonyBadge(boolean ignore) {
        settings.put("ignoreHarmonyBadge", ignore);
    }
}
