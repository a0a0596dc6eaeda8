/*
 * Holds a private log tag constant, visible only within this file.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

private const val TAG = "LoginDispatcher"
