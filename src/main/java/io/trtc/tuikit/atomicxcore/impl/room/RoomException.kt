/*
 * Carries a numeric error code and message; its text reads "code : errorMessage".
 */
package io.trtc.tuikit.atomicxcore.impl.room

internal class RoomException(val code: Int, val errorMessage: String) :
        Exception("$code : $errorMessage")
