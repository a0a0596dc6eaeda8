/*
 * Reacts to each message event from a flow by asking the IM SDK for data the message list does not
 * yet hold. Fetch, fetch-more and receive events yield a list of MessageInfo. Messages sent by
 * this user that request read receipts are batched into one receipt query. Messages that support
 * extensions each get their own extension query. The SDK answers through MessageReceiptCallback
 * and MessageExtensionCallback, both given the shared store so they can update it; send and delete
 * events return at once.
 */
package io.trtc.tuikit.atomicxcore.impl.message;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;

import io.trtc.tuikit.atomicxcore.api.message.MessageEvent;
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

public final class MessageEventCollector implements FlowCollector<MessageEvent> {
    public final MessageListStoreImpl manager;

    public MessageEventCollector(MessageListStoreImpl manager) {
        this.manager = manager;
    }

    @Override
    public Object emit(MessageEvent messageEvent, Continuation continuation) {
        List list;
        if (messageEvent instanceof MessageEvent.FetchMessages) {
            list = ((MessageEvent.FetchMessages) messageEvent).getMessageList();
        } else if (messageEvent instanceof MessageEvent.FetchMoreMessages) {
            list = ((MessageEvent.FetchMoreMessages) messageEvent).getMessageList();
        } else if (messageEvent instanceof MessageEvent.RecvMessage) {
            // A received message becomes a one-element list so it takes the same path as fetched
            // pages.
            list = CollectionsKt.listOf(((MessageEvent.RecvMessage) messageEvent).getMessage());
        } else if (messageEvent instanceof MessageEvent.SendMessage || messageEvent instanceof MessageEvent.DeleteMessages) {
            // Sent and deleted messages need no receipt or extension lookup
            return Unit.INSTANCE;
        } else {
            // Any MessageEvent subtype not listed above throws here, so a new subtype needs its
            // own branch.
            throw new NoWhenBranchMatchedException();
        }
        if (!list.isEmpty()) {
            ArrayList receiptMessages = new ArrayList();
            for (Object obj : list) {
                MessageInfo messageInfo = (MessageInfo) obj;
                // Receipts are queried only for own messages that asked for one and still hold the
                // SDK message. For example, of three messages where only one is self-sent with
                // needReadReceipt set, a single raw message goes into the batch.
                if (messageInfo.isSelf() && messageInfo.getNeedReadReceipt() && messageInfo.getRawMessage() != null) {
                    receiptMessages.add(obj);
                }
            }
            ArrayList extensionMessages = new ArrayList();
            for (Object obj2 : list) {
                MessageInfo message = (MessageInfo) obj2;
                // This filter is applied independently of the receipt filter, so one message can
                // land in both lists.
                if (message.getSupportExtension() && message.getRawMessage() != null) {
                    extensionMessages.add(obj2);
                }
            }
            if (!receiptMessages.isEmpty()) {
                ArrayList rawMessages = new ArrayList();
                for (Object obj3 : receiptMessages) {
                    V2TIMMessage rawMessage = ((MessageInfo) obj3).getRawMessage();
                    if (rawMessage != null) {
                        rawMessages.add(rawMessage);
                    }
                }
                if (!rawMessages.isEmpty()) {
                    // One call covers the whole receipt batch.
                    V2TIMManager.getMessageManager().getMessageReadReceipts(rawMessages, new MessageReceiptCallback(manager));
                }
            }
            if (!extensionMessages.isEmpty()) {
                Iterator it = extensionMessages.iterator();
                while (it.hasNext()) {
                    MessageInfo messageInfo = (MessageInfo) it.next();
                    V2TIMMessage extensionRawMessage = messageInfo.getRawMessage();
                    if (extensionRawMessage != null) {
                        // Extensions are fetched one message at a time. Each callback keeps its
                        // MessageInfo so the result can be matched back to that message.
                        V2TIMManager.getMessageManager().getMessageExtensions(extensionRawMessage, new MessageExtensionCallback(messageInfo, manager));
                    }
                }
            }
        }
        return Unit.INSTANCE;
    }
}
