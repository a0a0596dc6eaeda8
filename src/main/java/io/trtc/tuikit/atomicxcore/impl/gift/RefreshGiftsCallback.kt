/*
 * Receives the engine's gift list reply for one refreshUsableGifts call and converts it into the
 * API's category and gift types. It stores the result in the store's state flow and then completes
 * the optional handler.
 */
package io.trtc.tuikit.atomicxcore.impl.gift

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUILiveGiftManager
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.gift.Gift
import io.trtc.tuikit.atomicxcore.api.gift.GiftCategory
import io.trtc.tuikit.atomicxcore.impl.ai.LogHelper

internal class RefreshGiftsCallback(
    private val store: GiftStoreImpl, private val handler: CompletionHandler?
) : TUILiveGiftManager.GetGiftListCallback {
    override fun onSuccess(usableGifts: MutableList<TUILiveGiftManager.GiftCategory?>?) {
        LogHelper.log(
            store.logger,
            "Response: refreshUsableGifts success",
            "message",
            0,
            "Response: refreshUsableGifts success"
        )
        // Null categories are dropped and a null list becomes empty, so a reply of [A, null]
        // yields one category and a null reply clears the catalogue. Gifts inside a category are
        // mapped without a null filter.
        val categories = usableGifts?.filterNotNull()?.map {
            GiftCategory(
                categoryID = it.categoryId,
                name = it.name,
                desc = it.desc,
                extensionInfo = it.extensionInfo,
                giftList = it.giftList.map { item ->
                    Gift(
                        giftID = item.giftId,
                        name = item.name,
                        desc = item.desc,
                        iconURL = item.iconUrl,
                        resourceURL = item.resourceUrl,
                        level = item.level,
                        coins = item.coins,
                        extensionInfo = item.extensionInfo
                    )
                })
        } ?: emptyList()
        // State is written before the handler runs, so a handler reading giftState already sees
        // the new list.
        store.usableGifts.value = categories
        handler?.onSuccess()
    }

    override fun onError(error: TUICommonDefine.Error, message: String) {
        store.logger.sendLog(2, "Response: refreshUsableGifts failed code=${error.value}, message=$message")
        // On error the previous list stays in place; the handler gets the engine's numeric code
        // and message.
        handler?.onFailure(error.value, message)
    }
}
