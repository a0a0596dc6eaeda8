package io.trtc.tuikit.atomicxcore.impl.view.call.grid

import android.view.GestureDetector

/**
 * Gestures on one participant's tile. It consumes none (onDown stays false), so a tap still reaches
 * the tile's click listener.
 */
class ParticipantGestureListener(val participant: Participant) : GestureDetector.SimpleOnGestureListener()
