/*
 * Two constants, PLAY_VIEW and PUSH_VIEW, with no attached values or behavior.
 */
package io.trtc.tuikit.atomicxcore.api.view

enum class CoreViewType {
    PLAY_VIEW,
    PUSH_VIEW
}
