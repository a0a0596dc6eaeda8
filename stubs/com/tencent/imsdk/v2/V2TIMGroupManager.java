// Stand-in for the chat SDK's V2TIMGroupManager (from V2TIMManager.getGroupManager()): groups, their members, attributes and join requests, kept by IMServer; the group listeners registered on V2TIMManager hear of each change after the answer.
package com.tencent.imsdk.v2;

import java.util.List;
import java.util.Map;

public class V2TIMGroupManager {
    V2TIMGroupManager() {
    }

    /** memberList may be null; the value is the group ID (the one given, or a new one). */
    public void createGroup(V2TIMGroupInfo info, List<V2TIMCreateGroupMemberInfo> memberList, V2TIMValueCallback<String> callback) {
        IMServer server = IMServer.getInstance();
        V2TIMManager.answerValue(callback, server.createGroup(server.getOnlineUserID(), info, memberList));
    }

    public void getJoinedGroupList(V2TIMValueCallback<List<V2TIMGroupInfo>> callback) {
        V2TIMManager.answerValue(callback, IMServer.getInstance().getJoinedGroupList());
    }

    /** One result per ID; an unknown group gets a non-zero resultCode. */
    public void getGroupsInfo(List<String> groupIDList, V2TIMValueCallback<List<V2TIMGroupInfoResult>> callback) {
        V2TIMManager.answerValue(callback, IMServer.getInstance().getGroupsInfo(groupIDList));
    }

    /** Changes only the fields whose setters were called on info. */
    public void setGroupInfo(V2TIMGroupInfo info, V2TIMCallback callback) {
        V2TIMManager.answer(callback, IMServer.getInstance().setGroupInfo(info));
    }

    /** keys null: all. */
    public void getGroupAttributes(String groupID, List<String> keys, V2TIMValueCallback<Map<String, String>> callback) {
        V2TIMManager.answerValue(callback, IMServer.getInstance().getGroupAttributes(groupID, keys));
    }

    public void transferGroupOwner(String groupID, String userID, V2TIMCallback callback) {
        V2TIMManager.answer(callback, IMServer.getInstance().transferGroupOwner(groupID, userID));
    }

    public void getGroupApplicationList(V2TIMValueCallback<V2TIMGroupApplicationResult> callback) {
        V2TIMManager.answerValue(callback, IMServer.getInstance().getGroupApplicationList());
    }

    public void acceptGroupApplication(V2TIMGroupApplication application, String reason, V2TIMCallback callback) {
        V2TIMManager.answer(callback, IMServer.getInstance().handleGroupApplication(application, reason, true));
    }

    public void refuseGroupApplication(V2TIMGroupApplication application, String reason, V2TIMCallback callback) {
        V2TIMManager.answer(callback, IMServer.getInstance().handleGroupApplication(application, reason, false));
    }

    public void setGroupApplicationRead(V2TIMCallback callback) {
        V2TIMManager.answer(callback, IMServer.getInstance().setGroupApplicationRead());
    }

    public void inviteUserToGroup(String groupID, List<String> userList,
                                  V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>> callback) {
        V2TIMManager.answerValue(callback, IMServer.getInstance().inviteUserToGroup(groupID, userList));
    }

    /** reason and duration are not kept. */
    public void kickGroupMember(String groupID, List<String> memberList, String reason, int duration,
                                V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>> callback) {
        V2TIMManager.answerValue(callback, IMServer.getInstance().kickGroupMember(groupID, memberList));
    }

    /** filter: 0 all, 1 owner, 2 admins, 4 members; pages of IMServer.MEMBER_PAGE_SIZE from nextSeq (0 first). */
    public void getGroupMemberList(String groupID, int filter, long nextSeq, V2TIMValueCallback<V2TIMGroupMemberInfoResult> callback) {
        V2TIMManager.answerValue(callback, IMServer.getInstance().getGroupMemberList(groupID, filter, nextSeq));
    }

    public void getGroupMembersInfo(String groupID, List<String> memberList, V2TIMValueCallback<List<V2TIMGroupMemberFullInfo>> callback) {
        V2TIMManager.answerValue(callback, IMServer.getInstance().getGroupMembersInfo(groupID, memberList));
    }

    /** seconds 0 unmutes. */
    public void muteGroupMember(String groupID, String userID, int seconds, V2TIMCallback callback) {
        V2TIMManager.answer(callback, IMServer.getInstance().muteGroupMember(groupID, userID, seconds));
    }

    /** role 200 member or 300 admin. */
    public void setGroupMemberRole(String groupID, String userID, int role, V2TIMCallback callback) {
        V2TIMManager.answer(callback, IMServer.getInstance().setGroupMemberRole(groupID, userID, role));
    }

    public void muteAllGroupMembers(String groupID, boolean isMute, V2TIMCallback callback) {
        V2TIMManager.answer(callback, IMServer.getInstance().muteAllGroupMembers(groupID, isMute));
    }

    /** Sets info's userID's name card (when set). */
    public void setGroupMemberInfo(String groupID, V2TIMGroupMemberFullInfo info, V2TIMCallback callback) {
        V2TIMManager.answer(callback, IMServer.getInstance().setGroupMemberInfo(groupID, info));
    }

    /** The caller's groups, keywords (any) on the fields the param switches on. */
    public void searchGroups(V2TIMGroupSearchParam param, V2TIMValueCallback<List<V2TIMGroupInfo>> callback) {
        V2TIMManager.answerValue(callback, IMServer.getInstance().searchGroups(param, false));
    }

    /** All groups, keywords on ID and name; paged by searchCursor. */
    public void searchCloudGroups(V2TIMGroupSearchParam param, V2TIMValueCallback<V2TIMGroupSearchResult> callback) {
        V2TIMManager.answerValue(callback, IMServer.getInstance().searchGroups(param, true));
    }

    /** Members of the caller's groups (or of those listed), keywords on the fields switched on. */
    public void searchGroupMembers(V2TIMGroupMemberSearchParam param, V2TIMValueCallback<List<V2TIMGroupMemberInfoResult>> callback) {
        V2TIMManager.answerValue(callback, IMServer.getInstance().searchGroupMembers(param, false));
    }

    /** As searchGroupMembers, on all fields; paged by searchCursor. */
    public void searchCloudGroupMembers(V2TIMGroupMemberSearchParam param,
                                        V2TIMValueCallback<V2TIMGroupSearchMembersResult> callback) {
        V2TIMManager.answerValue(callback, IMServer.getInstance().searchGroupMembers(param, true));
    }
}
