// Stand-in for the chat SDK's V2TIMGroupTipsElem: a group tips message (kind of change, who made it, whom and what it changed).
package com.tencent.imsdk.v2;

import com.tencent.imsdk.message.GroupTipsElement;

import java.util.List;

public class V2TIMGroupTipsElem extends V2TIMElem {
    private final GroupTipsElement element;

    V2TIMGroupTipsElem(V2TIMMessage message, GroupTipsElement element) {
        super(message);
        this.element = element;
    }

    public int getType() {
        return element.type;
    }

    public V2TIMGroupMemberInfo getOpMember() {
        return element.opMember;
    }

    public List<V2TIMGroupMemberInfo> getMemberList() {
        return element.memberList;
    }

    public List<V2TIMGroupChangeInfo> getGroupChangeInfoList() {
        return element.groupChangeInfoList;
    }

    public List<V2TIMGroupMemberChangeInfo> getMemberChangeInfoList() {
        return element.memberChangeInfoList;
    }
}
