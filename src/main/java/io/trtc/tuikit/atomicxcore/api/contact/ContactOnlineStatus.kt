/*
 * Lists the online states a contact can report, including unknown.
 */
package io.trtc.tuikit.atomicxcore.api.contact

enum class ContactOnlineStatus {
    UNKNOWN,
    ONLINE,
    OFFLINE
}
