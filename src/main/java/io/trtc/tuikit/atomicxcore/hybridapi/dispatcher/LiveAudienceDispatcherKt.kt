/*
 * Declares a private log tag constant for the audience dispatcher.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

private const val TAG = "LiveAudienceDispatcher"
