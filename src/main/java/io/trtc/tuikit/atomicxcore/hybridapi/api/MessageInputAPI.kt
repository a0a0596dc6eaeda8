/*
 * Handles hybrid-bridge calls for the message input store, of which only "sendMessage" is
 * supported. The message is parsed from the request params with Gson and then prepared on a
 * main-thread coroutine. For image, video, sound and file messages that have no rawMessage, each
 * media path in the body is copied on the IO dispatcher into a "hybrid_media" cache folder. Each
 * copy is named by the SHA-256 of its content. The rewritten message is then passed to
 * store.sendMessage. copyingMap is shared across calls so that overlapping copies of the same path
 * run only once, and every failure reaches the callback as chatFailure code 6017.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.api

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import androidx.core.net.toUri
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo
import io.trtc.tuikit.atomicxcore.api.message.MessageInputStore
import io.trtc.tuikit.atomicxcore.api.message.MessageType
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridRequest
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.chatCompletionHandler
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.chatFailure
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson
import java.io.File
import java.io.InputStream
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class MessageInputAPI(private val context: Context) {
    /**
     * SupervisorJob keeps one failed launch from cancelling the other sends, and Dispatchers.Main
     * means store.sendMessage is called on the main thread.
     */
    private val mainScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * Keys are trimmed raw paths and values are copies still in progress. An entry is removed as
     * soon as its copy ends, so later calls rely on the content-named file rather than on this
     * map.
     */
    private val copyingMap = ConcurrentHashMap<String, Deferred<String?>>()

    fun callAPI(
        store: MessageInputStore,
        request: HybridRequest,
        callback: HybridCompletion
    ) {
        // Any api name other than "sendMessage" is answered with error 6017 instead of being
        // ignored.
        when (request.api) {
            "sendMessage" -> sendMessage(store, request, callback)
            else -> callback(chatFailure(request, 6017, "Unknown api: ${request.api} in MessageInput"))
        }
    }

    private fun sendMessage(store: MessageInputStore, request: HybridRequest, callback: HybridCompletion) {
        // A missing param, or a value that is neither a Map nor a String, yields null and the
        // "message is empty" failure.
        val messageInfo = parseMessageInfo(request.params?.get("message"))
            ?: return callback(chatFailure(request, 6017, "message is empty"))
        mainScope.launch {
            // runCatching turns any error from preparing the message, such as an unreadable file,
            // into a 6017 failure, so the store is never called with a half-prepared message.
            runCatching { prepareMessageForSend(messageInfo) }
                .fold(
                    onSuccess = { prepared ->
                        store.sendMessage(prepared, chatCompletionHandler(request, callback))
                    },
                    onFailure = { error ->
                        callback(
                            chatFailure(
                                request,
                                6017,
                                "prepare sendMessage failed: ${error.message.orEmpty()}"
                            )
                        )
                    }
                )
        }
    }

    private fun parseMessageInfo(value: Any?): MessageInfo? {
        // A Map is serialised back to JSON so that the same Gson mapping is used for both input
        // forms.
        return when (value) {
            is Map<*, *> -> sharedGson.fromJson(sharedGson.toJson(value), MessageInfo::class.java)
            is String -> sharedGson.fromJson(value, MessageInfo::class.java)
            else -> null
        }
    }

    internal suspend fun prepareMessageForSend(message: MessageInfo): MessageInfo {
        val messageBody = message.messageBody
        // The message is returned unchanged when it already carries a rawMessage, has no body, or
        // is not a media type.
        if (message.rawMessage != null || messageBody == null || !needCacheMediaFile(message.messageType)) {
            return message
        }

        return withContext(Dispatchers.IO) {
            // externalCacheDir is null when external storage is unavailable, and in that case the
            // internal cacheDir is used.
            val cacheDir = File(
                context.externalCacheDir ?: context.cacheDir,
                "hybrid_media"
            )
            // Checking exists first is needed because mkdirs also returns false when the folder is
            // already present.
            if (!cacheDir.exists() && !cacheDir.mkdirs()) {
                throw IllegalStateException("Failed to create cache dir")
            }

            val body = messageBody
            // The five paths are copied one after another. Null or blank paths are kept as they
            // are, and an exception from any one copy aborts the whole send.
            message.copy(
                messageBody = body.copy(
                    originalImagePath = copyToCacheIfNeeded(cacheDir, body.originalImagePath),
                    videoPath = copyToCacheIfNeeded(cacheDir, body.videoPath),
                    videoSnapshotPath = copyToCacheIfNeeded(cacheDir, body.videoSnapshotPath),
                    soundPath = copyToCacheIfNeeded(cacheDir, body.soundPath),
                    filePath = copyToCacheIfNeeded(cacheDir, body.filePath)
                )
            )
        }
    }

    private fun needCacheMediaFile(messageType: MessageType): Boolean {
        return messageType == MessageType.IMAGE ||
            messageType == MessageType.VIDEO ||
            messageType == MessageType.SOUND ||
            messageType == MessageType.FILE
    }

    // Concurrent requests for the same path share a single copy operation.
    private suspend fun copyToCacheIfNeeded(outputDir: File, rawPath: String?): String? {
        // Blank paths are returned untrimmed, exactly as they were received.
        if (rawPath.isNullOrBlank()) return rawPath
        val normalizedPath = rawPath.trim()

        copyingMap[normalizedPath]?.let { return it.await() }

        val deferred = CompletableDeferred<String?>()
        // putIfAbsent closes the race between the lookup and the insert. A caller that loses the
        // race awaits the winner, and await rethrows the winner's exception if its copy failed.
        val previous = copyingMap.putIfAbsent(normalizedPath, deferred)
        if (previous != null) return previous.await()

        return try {
            // Completing the deferred hands the same result to every caller that is waiting on it.
            copyToCacheInternal(outputDir, normalizedPath).also { deferred.complete(it) }
        } catch (e: Exception) {
            deferred.completeExceptionally(e)
            throw e
        } finally {
            // The two-argument remove deletes only this call's own entry, never one added by a
            // later call.
            copyingMap.remove(normalizedPath, deferred)
        }
    }

    // Copies the source into outputDir under a name derived from the SHA-256 of its content.
    private fun copyToCacheInternal(outputDir: File, rawPath: String): String {
        // A file that already sits inside outputDir is reused through its canonical path without
        // being copied again.
        tryResolveCachedPath(outputDir, rawPath)?.let { return it }

        val uri = rawPath.toUri()
        val hasScheme = (uri.scheme?.isNotBlank() == true)
        val isAbsolutePath = rawPath.startsWith("/") || File(rawPath).isAbsolute
        // Relative paths with no scheme, such as "photo.jpg", cannot be opened, so they are passed
        // through unchanged.
        if (!hasScheme && !isAbsolutePath) {
            return rawPath
        }

        val sourceFileName = resolveSourceFileName(rawPath, uri)
        val fileExt = resolveFileExtension(sourceFileName, uri)

        // The temp file is created in outputDir itself, so the later rename stays within one
        // directory.
        val tempFile = File.createTempFile("tmp_", ".tmp", outputDir)
        try {
            val digest = MessageDigest.getInstance("SHA-256")
            openInputStream(rawPath, uri).use { input ->
                tempFile.outputStream().use { out ->
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    // The stream is read once, and each chunk both updates the hash and is written
                    // out. read returns -1 at the end of the stream.
                    while (true) {
                        val read = input.read(buffer)
                        if (read <= 0) break
                        digest.update(buffer, 0, read)
                        out.write(buffer, 0, read)
                    }
                }
            }

            // The 32-byte digest becomes 64 uppercase hex characters.
            val hash = digest.digest().toHexString()
            val finalFileName = buildFinalFileName(hash, fileExt)
            val targetFile = File(outputDir, finalFileName)
            // A file with the same hash name and the same length is taken as identical, so the
            // temp copy is dropped. A file with a different length is replaced.
            if (targetFile.exists()) {
                if (targetFile.length() == tempFile.length()) {
                    tempFile.delete()
                    return targetFile.absolutePath
                } else {
                    targetFile.delete()
                }
            }

            // If renameTo fails, the bytes are copied across and the temp file is then deleted.
            if (!tempFile.renameTo(targetFile)) {
                tempFile.inputStream().use { input ->
                    targetFile.outputStream().use { output ->
                        input.copyTo(output)
                    }
                }
                tempFile.delete()
            }
            return targetFile.absolutePath
        } catch (e: Exception) {
            // The temp file is removed on any failure before the error is rethrown to
            // copyToCacheIfNeeded.
            tempFile.delete()
            throw e
        }
    }

    companion object {
        private val HEX_CHARS = "0123456789ABCDEF".toCharArray()
    }

    private fun ByteArray.toHexString(): String {
        val hexChars = CharArray(this.size * 2)
        for (j in this.indices) {
            // Masking maps the byte into 0..255, so byte -1 becomes 255, whose nibbles 15 and 15
            // give "FF".
            val v = this[j].toInt() and 0xFF
            hexChars[j * 2] = HEX_CHARS[v ushr 4]
            hexChars[j * 2 + 1] = HEX_CHARS[v and 0x0F]
        }
        return String(hexChars)
    }
    private fun openInputStream(rawPath: String, uri: Uri): InputStream {
        return when {
            // Plain paths that begin with "/" are matched before any scheme check.
            rawPath.startsWith("/") -> {
                val file = File(rawPath)
                if (!file.exists() || !file.canRead()) {
                    throw IllegalArgumentException("File not found: ${file.absolutePath}")
                }
                file.inputStream()
            }

            uri.scheme.equals(ContentResolver.SCHEME_FILE, ignoreCase = true) -> {
                val filePath = uri.path?.takeIf { it.isNotBlank() }
                    ?: throw IllegalArgumentException("Invalid file uri: $rawPath")
                val file = File(filePath)
                if (!file.exists() || !file.canRead()) {
                    throw IllegalArgumentException("File not found: ${file.absolutePath}")
                }
                file.inputStream()
            }

            // contentResolver.openInputStream may return null, and that case is turned into an
            // exception here.
            uri.scheme.equals(ContentResolver.SCHEME_CONTENT, ignoreCase = true) -> {
                context.contentResolver.openInputStream(uri)
                    ?: throw IllegalArgumentException("Cannot open content uri: $uri")
            }

            else -> {
                // Other schemes end up here. An https URI, for example, is not an absolute file
                // path, so it is rejected.
                val file = File(rawPath)
                if (!file.isAbsolute) {
                    throw IllegalArgumentException("Unsupported path: $rawPath")
                }
                if (!file.exists() || !file.canRead()) {
                    throw IllegalArgumentException("File not found: ${file.absolutePath}")
                }
                file.inputStream()
            }
        }
    }

    // Returns the canonical path if the source already lives inside outputDir.
    private fun tryResolveCachedPath(outputDir: File, rawPath: String): String? {
        // The first two branches both build File(rawPath). Only file URIs need their path
        // extracted.
        val path = when {
            rawPath.startsWith(outputDir.absolutePath) -> File(rawPath)
            rawPath.startsWith("/") -> File(rawPath)
            else -> {
                val uri = rawPath.toUri()
                if (!uri.scheme.equals(ContentResolver.SCHEME_FILE, ignoreCase = true)) {
                    return null
                }
                val p = uri.path.orEmpty()
                if (p.isBlank()) return null
                File(p)
            }
        }
        // A missing or unreadable file returns null, which leaves the decision to the normal copy
        // path.
        if (!path.exists() || !path.canRead()) return null
        // Canonical paths resolve symlinks and "..", so "hybrid_media/../x" is not treated as
        // inside the cache folder.
        val canonicalDir = outputDir.canonicalFile.absolutePath
        val canonicalFile = path.canonicalFile.absolutePath
        return if (canonicalFile.startsWith(canonicalDir)) canonicalFile else null
    }

    private fun resolveSourceFileName(rawPath: String, uri: Uri): String? {
        return when {
            rawPath.startsWith("/") -> File(rawPath).name
            uri.scheme.equals(ContentResolver.SCHEME_FILE, ignoreCase = true) -> {
                // A file URI with no path yields a null name.
                File(uri.path ?: return null).name
            }
            uri.scheme.equals(ContentResolver.SCHEME_CONTENT, ignoreCase = true) -> {
                queryContentDisplayName(uri)
            }
            else -> File(rawPath).name
        }
    }

    private fun queryContentDisplayName(uri: Uri): String? {
        val projection = arrayOf(OpenableColumns.DISPLAY_NAME)
        return context.contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
            val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            // A missing column or an empty cursor yields null.
            if (nameIndex >= 0 && cursor.moveToFirst()) cursor.getString(nameIndex) else null
        }
    }

    private fun resolveFileExtension(sourceName: String?, uri: Uri): String? {
        // The extension taken from the file name wins, and the MIME type is used only as a
        // fallback.
        return sourceName?.let { extractExtension(it) }?.takeIf { it.isNotBlank() }
            ?: guessExtensionFromMimeType(uri)?.takeIf { it.isNotBlank() }
    }

    private fun guessExtensionFromMimeType(uri: Uri): String? {
        // A MIME type is looked up only for content URIs.
        if (!uri.scheme.equals(ContentResolver.SCHEME_CONTENT, ignoreCase = true)) {
            return null
        }
        val mime = context.contentResolver.getType(uri) ?: return null
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mime)
    }

    private fun buildFinalFileName(hash: String, ext: String?): String {
        val trimmedExt = ext?.trim()?.takeIf { it.isNotEmpty() }
        // For example, a hash "AB12…" with ext " jpg " gives "AB12….jpg", and with no ext the bare
        // hash is used.
        return if (trimmedExt == null) hash else "$hash.$trimmedExt"
    }

    private fun extractExtension(fileName: String): String? {
        val dot = fileName.lastIndexOf('.')
        // dot <= 0 rejects names with no dot and hidden names such as ".nomedia", and a trailing
        // dot is rejected too. "archive.tar.gz" yields "gz".
        if (dot <= 0 || dot == fileName.lastIndex) return null
        val ext = fileName.substring(dot + 1)
        // Only alphanumeric extensions of at most 12 characters are kept, so the final file name
        // stays simple.
        if (ext.isBlank() || ext.length > 12 || !ext.all { it.isLetterOrDigit() }) return null
        return ext
    }
}
