/*
 * Declares a string constant visible only inside this file.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

private const val TAG = "CoHostDispatcher"
