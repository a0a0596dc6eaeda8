package io.trtc.tuikit.atomicxcore.impl.view.call

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Movie
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.widget.ImageView
import io.trtc.tuikit.atomicxcore.R
import java.io.FileInputStream
import java.io.InputStream
import java.net.URL
import java.util.WeakHashMap

/**
 * Loads the images of a participant tile (avatar, blurred background, icons, waiting animation)
 * from a local file path or an http(s) URL. Reading and decoding run on one background thread and
 * the result is set on the main thread; until then, and when the image can't be read, the
 * placeholder shows. A GIF plays (AnimatedDrawableView). An empty path is ignored, and a view asked
 * again for the image it already has keeps it.
 */
internal class AvatarLoader(context: Context) {
    private val resources = context.applicationContext.resources
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Keyed weakly by view, like animations below.
     */
    private val requested = WeakHashMap<ImageView, String>()
    private val animations = WeakHashMap<ImageView, AnimatedDrawableView>()

    fun load(view: ImageView, path: String) = load(view, path, 0)

    /** blurRadius > 0 sets a blurred copy of the image. */
    fun load(view: ImageView, path: String, blurRadius: Int) {
        if (path.isEmpty()) return
        // The radius is part of the key, so a sharp and a blurred copy of one path differ, e.g.
        // "0:a.png" and "8:a.png".
        val key = "$blurRadius:$path"
        if (requested[view] == key) {
            // An animation stopped by its view's detach plays again.
            animations[view]?.let { if (!it.attached) it.start() }
            return
        }
        requested[view] = key
        // The old animation is stopped before the placeholder replaces its drawable.
        animations.remove(view)?.stop()
        view.setImageDrawable(resources.getDrawable(R.drawable.call_image_placeholder, null))
        worker.post {
            // Any read failure (missing file, network error) gives null, and the placeholder
            // stays.
            val bytes = runCatching { open(path).use { it.readBytes() } }.getOrNull()
            // With a radius a GIF is decoded as a still bitmap and blurred. It is never animated.
            val movie = if (bytes != null && blurRadius == 0 && isGif(bytes)) {
                Movie.decodeByteArray(bytes, 0, bytes.size)
            } else {
                null
            }
            // If Movie can't decode the GIF, it falls back to a still bitmap.
            var bitmap = if (bytes != null && movie == null) BitmapFactory.decodeByteArray(bytes, 0, bytes.size) else null
            if (bitmap != null && blurRadius > 0) {
                // Shrunk by the radius, the image is smeared into a blur when the view scales it
                // back up with filtering.
                bitmap = Bitmap.createScaledBitmap(
                    bitmap, maxOf(1, bitmap.width / blurRadius), maxOf(1, bitmap.height / blurRadius), true)
            }
            mainHandler.post {
                // A later request for this view wins.
                if (requested[view] != key) return@post
                if (movie != null) {
                    AnimatedDrawableView(view, movie).also { animations[view] = it }.start()
                } else if (bitmap != null) {
                    view.setImageDrawable(BitmapDrawable(resources, bitmap))
                }
            }
        }
    }

    private fun open(path: String): InputStream =
        if (path.startsWith("http://") || path.startsWith("https://")) URL(path).openStream() else FileInputStream(path)

    /**
     * Only the "GIF" signature is checked, and the data must be longer than the 6-byte header.
     */
    private fun isGif(bytes: ByteArray) =
        bytes.size > 6 && bytes[0] == 'G'.code.toByte() && bytes[1] == 'I'.code.toByte() && bytes[2] == 'F'.code.toByte()

    companion object {
        // One thread shared by every loader, so images are read and decoded one at a time in
        // posting order.
        private val worker: Handler by lazy {
            Handler(HandlerThread("call-image-loader").apply { start() }.looper)
        }
    }
}
