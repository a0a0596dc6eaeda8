// Stand-in for the chat SDK's GroupTipsElement: the content of a group tips element (kind of change, who made it, whom and what it changed). The stand-in's service tells of group changes through the group listeners and puts no tips into the history.
package com.tencent.imsdk.message;

import com.tencent.imsdk.v2.V2TIMGroupChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;

import java.util.List;

public class GroupTipsElement extends MessageBaseElement {
    public int type;
    public V2TIMGroupMemberInfo opMember;
    public List<V2TIMGroupMemberInfo> memberList;
    public List<V2TIMGroupChangeInfo> groupChangeInfoList;
    public List<V2TIMGroupMemberChangeInfo> memberChangeInfoList;

    public GroupTipsElement() {
        super(9);
    }
}
