/*
 * Declares a file-private log tag naming the beauty dispatcher.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

private const val TAG = "BaseBeautyDispatcher"
