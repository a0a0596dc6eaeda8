/*
 * Suspends for the repository's fetchBlackListSuspend result and returns that map as is.
 */
package io.trtc.tuikit.atomicxcore.impl.contact

import io.trtc.tuikit.atomicxcore.api.contact.ContactInfo

internal class FetchContactListLambda(
    private val repository: ContactStoreImpl
) {
    suspend operator fun invoke(): Map<String, ContactInfo> = repository.fetchBlackListSuspend()
}
