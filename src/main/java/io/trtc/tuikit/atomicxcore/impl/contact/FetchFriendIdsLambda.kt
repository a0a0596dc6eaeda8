/*
 * Returns the map from fetchBlackListSuspend; RefreshContactsLambda reads only its keys, to set
 * blacklist flags.
 */
package io.trtc.tuikit.atomicxcore.impl.contact

import io.trtc.tuikit.atomicxcore.api.contact.ContactInfo

internal class FetchFriendIdsLambda(
    private val repository: ContactStoreImpl
) {
    suspend operator fun invoke(): Map<String, ContactInfo> = repository.fetchBlackListSuspend()
}
