/*
 * Declares a log tag constant visible only within this file.
 */
@file:JvmName("LiveSeatDispatcherKt")

package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

private const val TAG = "LiveSeatDispatcher"
