// Stand-in for the chat SDK's V2TIMSDKListener: login-session and self-profile events (all no-op here).
package com.tencent.imsdk.v2;

public abstract class V2TIMSDKListener {
    public V2TIMSDKListener() {
    }

    public void onKickedOffline() {
    }

    public void onUserSigExpired() {
    }

    public void onSelfInfoUpdated(V2TIMUserFullInfo info) {
    }
}
