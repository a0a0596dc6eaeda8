package io.trtc.tuikit.atomicxcore.api.message

/**
 * Chat window message event
 */
sealed class MessageEvent {

    /**
     * Event for fetched messages
     *
     * @param direction Message fetch direction
     * @param messageList Array of fetched messages
     */
    data class FetchMessages(
        val messageList: List<MessageInfo>,
        val direction: MessageFetchDirection
    ): MessageEvent()

    /**
     * Event for fetching more messages
     *
     * @param messageList Array of additionally fetched messages
     */
    data class FetchMoreMessages(val messageList: List<MessageInfo>): MessageEvent()

    /**
     * Callback for message sending event
     *
     * @param message New message being sent
     */
    data class SendMessage(val message: MessageInfo): MessageEvent()

    /**
     * Callback for receiving messages
     *
     * @param message Newly received message
     */
    data class RecvMessage(val message: MessageInfo): MessageEvent()

    /**
     * Callback for delete messages event
     *
     * @param messageList Array of deleted messages
     */
    data class DeleteMessages(val messageList: List<MessageInfo>): MessageEvent()
}
