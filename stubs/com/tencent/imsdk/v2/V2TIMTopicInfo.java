// Stand-in for the chat SDK's V2TIMTopicInfo: a topic of a community group (only a type here).
package com.tencent.imsdk.v2;

public class V2TIMTopicInfo {
    public V2TIMTopicInfo() {
    }
}
