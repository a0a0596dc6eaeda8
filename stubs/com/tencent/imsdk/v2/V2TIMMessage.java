// Stand-in for the chat SDK's V2TIMMessage: one message (sender, one-to-one peer or group, time, status, its element and flags) as a plain field bag, so that it travels by Java serialization and by JSON (the element by its elementType). The service finds messages by msgID, so a copy acts as the original.
package com.tencent.imsdk.v2;

import com.tencent.imsdk.message.CustomElement;
import com.tencent.imsdk.message.FaceElement;
import com.tencent.imsdk.message.FileElement;
import com.tencent.imsdk.message.GroupTipsElement;
import com.tencent.imsdk.message.ImageElement;
import com.tencent.imsdk.message.MergerElement;
import com.tencent.imsdk.message.MessageBaseElement;
import com.tencent.imsdk.message.SoundElement;
import com.tencent.imsdk.message.TextElement;
import com.tencent.imsdk.message.VideoElement;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class V2TIMMessage implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    public static final int V2TIM_MSG_STATUS_SENDING = 1;
    public static final int V2TIM_MSG_STATUS_SEND_SUCC = 2;
    public static final int V2TIM_MSG_STATUS_SEND_FAIL = 3;
    public static final int V2TIM_MSG_STATUS_HAS_DELETED = 4;
    public static final int V2TIM_MSG_STATUS_LOCAL_IMPORTED = 5;
    /** Recalled (the project reads 6 as recalled). */
    static final int STATUS_REVOKED = 6;

    // The element types equal the elementType of the stored elements (com.tencent.imsdk.message).
    public static final int V2TIM_ELEM_TYPE_NONE = 0;
    public static final int V2TIM_ELEM_TYPE_TEXT = 1;
    public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;
    public static final int V2TIM_ELEM_TYPE_IMAGE = 3;
    public static final int V2TIM_ELEM_TYPE_SOUND = 4;
    public static final int V2TIM_ELEM_TYPE_VIDEO = 5;
    public static final int V2TIM_ELEM_TYPE_FILE = 6;
    public static final int V2TIM_ELEM_TYPE_LOCATION = 7;
    public static final int V2TIM_ELEM_TYPE_FACE = 8;
    public static final int V2TIM_ELEM_TYPE_GROUP_TIPS = 9;
    public static final int V2TIM_ELEM_TYPE_MERGER = 10;

    String msgID;
    /** Seconds of server time. */
    long timestamp;
    /** Order of the message on the service (0 until sent). */
    long seq;
    String sender;
    String nickName;
    String friendRemark;
    String faceUrl;
    String nameCard;
    /** The one-to-one peer as the holder sees it (null for group messages). */
    String userID;
    String groupID;
    int status;
    boolean self;
    MessageBaseElement element;
    List<String> groupAtUserList = new ArrayList<>();
    boolean needReadReceipt;
    boolean supportMessageExtension;
    V2TIMUserFullInfo revokerInfo;
    String localCustomData;

    public V2TIMMessage() {
    }

    V2TIMMessage(MessageBaseElement element) {
        this.element = element;
    }

    public String getMsgID() {
        return msgID;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getSeq() {
        return seq;
    }

    public String getSender() {
        return sender;
    }

    public String getNickName() {
        return nickName;
    }

    /** The holder's remark for the sender. */
    public String getFriendRemark() {
        return friendRemark;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    /** The sender's name card in the group. */
    public String getNameCard() {
        return nameCard;
    }

    public String getUserID() {
        return userID;
    }

    public String getGroupID() {
        return groupID;
    }

    public int getStatus() {
        return status;
    }

    /** Whether the holder sent it. */
    public boolean isSelf() {
        return self;
    }

    /** The service flags no content. */
    public boolean hasRiskContent() {
        return false;
    }

    public int getElemType() {
        return element == null ? V2TIM_ELEM_TYPE_NONE : element.elementType;
    }

    public V2TIMTextElem getTextElem() {
        return element instanceof TextElement ? new V2TIMTextElem(this, (TextElement) element) : null;
    }

    public V2TIMCustomElem getCustomElem() {
        return element instanceof CustomElement ? new V2TIMCustomElem(this, (CustomElement) element) : null;
    }

    public V2TIMImageElem getImageElem() {
        return element instanceof ImageElement ? new V2TIMImageElem(this, (ImageElement) element) : null;
    }

    public V2TIMSoundElem getSoundElem() {
        return element instanceof SoundElement ? new V2TIMSoundElem(this, (SoundElement) element) : null;
    }

    public V2TIMVideoElem getVideoElem() {
        return element instanceof VideoElement ? new V2TIMVideoElem(this, (VideoElement) element) : null;
    }

    public V2TIMFileElem getFileElem() {
        return element instanceof FileElement ? new V2TIMFileElem(this, (FileElement) element) : null;
    }

    public V2TIMFaceElem getFaceElem() {
        return element instanceof FaceElement ? new V2TIMFaceElem(this, (FaceElement) element) : null;
    }

    public V2TIMGroupTipsElem getGroupTipsElem() {
        return element instanceof GroupTipsElement ? new V2TIMGroupTipsElem(this, (GroupTipsElement) element) : null;
    }

    public V2TIMMergerElem getMergerElem() {
        return element instanceof MergerElement ? new V2TIMMergerElem(this, (MergerElement) element) : null;
    }

    public List<String> getGroupAtUserList() {
        return groupAtUserList;
    }

    public boolean isNeedReadReceipt() {
        return needReadReceipt;
    }

    public void setNeedReadReceipt(boolean needReadReceipt) {
        this.needReadReceipt = needReadReceipt;
    }

    public boolean isSupportMessageExtension() {
        return supportMessageExtension;
    }

    public void setSupportMessageExtension(boolean supportMessageExtension) {
        this.supportMessageExtension = supportMessageExtension;
    }

    /** Who recalled it (null unless recalled). */
    public V2TIMUserFullInfo getRevokerInfo() {
        return revokerInfo;
    }

    /** Data the holder keeps with the message; the service never sees it. */
    public String getLocalCustomData() {
        return localCustomData;
    }

    public void setLocalCustomData(String localCustomData) {
        this.localCustomData = localCustomData;
    }

    /** A deep copy (through Java serialization). */
    V2TIMMessage copy() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(this);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return (V2TIMMessage) in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
