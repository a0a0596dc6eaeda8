package io.trtc.tuikit.atomicxcore.impl.view.call

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Movie
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.widget.ImageView

/**
 * Plays a decoded GIF (a Movie) in an ImageView. While the view is attached (AttachStateListener),
 * AnimationFrameRunnable moves the movie to the current time about every 16 ms and invalidates the
 * view, whose drawable draws the movie's current frame.
 */
internal class AnimatedDrawableView(
    @JvmField val view: ImageView,
    @JvmField val drawable: Movie,
) {
    @JvmField val handler = Handler(Looper.getMainLooper())
    @JvmField val frameRunnable: Runnable = AnimationFrameRunnable(this)
    @JvmField var running = false
    @JvmField var startTime = 0L
    @JvmField var attached = false
    @JvmField var attachTime = 0L
    private val attachStateListener = AttachStateListener(this)

    /** Shows the movie and plays it from its start (again, after the view was detached). */
    fun start() {
        // Drops a frame callback still queued from an earlier start, so it can't run alongside the
        // new loop.
        handler.removeCallbacks(frameRunnable)
        view.setImageDrawable(MovieFrameDrawable(drawable))
        running = true
        startTime = SystemClock.uptimeMillis()
        // Cleared before the listener is hooked again. AvatarLoader restarts an animation whose
        // attached flag is false.
        attached = false
        // Removing first keeps the listener registered once, however often start runs.
        view.removeOnAttachStateChangeListener(attachStateListener)
        view.addOnAttachStateChangeListener(attachStateListener)
        // An attach-state listener hears only later attaches, so an already attached view is
        // handed to it here.
        if (view.isAttachedToWindow) {
            attachStateListener.onViewAttachedToWindow(view)
        }
    }

    /**
     * Stops the frame loop and unhooks the listener; the last frame drawn stays on the view.
     */
    fun stop() {
        running = false
        handler.removeCallbacks(frameRunnable)
        view.removeOnAttachStateChangeListener(attachStateListener)
    }

    /** Draws the movie's current frame scaled to the drawable's bounds. */
    private class MovieFrameDrawable(private val movie: Movie) : Drawable() {
        override fun draw(canvas: Canvas) {
            // A zero-sized movie would make the scale below infinite, so nothing is drawn.
            if (movie.width() <= 0 || movie.height() <= 0) return
            canvas.save()
            canvas.translate(bounds.left.toFloat(), bounds.top.toFloat())
            // The aspect ratio is not kept: a 100x50 movie in 200x200 bounds scales by 2 across
            // and 4 down.
            canvas.scale(bounds.width().toFloat() / movie.width(), bounds.height().toFloat() / movie.height())
            movie.draw(canvas, 0f, 0f)
            canvas.restore()
        }

        override fun getIntrinsicWidth() = movie.width()

        override fun getIntrinsicHeight() = movie.height()

        /**
         * Alpha and color filters are ignored.
         */
        override fun setAlpha(alpha: Int) {}

        override fun setColorFilter(colorFilter: ColorFilter?) {}

        @Deprecated("Deprecated in Java")
        override fun getOpacity() = PixelFormat.TRANSLUCENT
    }
}
