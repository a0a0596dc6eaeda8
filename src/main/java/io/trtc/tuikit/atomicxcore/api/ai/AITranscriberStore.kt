/*
 * Abstract contract for real-time transcription: start, update and stop report to an optional
 * CompletionHandler, and transcriberState exposes the resulting messages.
 */
package io.trtc.tuikit.atomicxcore.api.ai

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.ai.AITranscriberStoreImpl

abstract class AITranscriberStore {
    abstract val transcriberState: TranscriberState
    /// 启动实时字幕
    abstract fun startRealtimeTranscriber(
        config: TranscriberConfig,
        completion: CompletionHandler?
    )
    /// 停止实时字幕
    abstract fun stopRealtimeTranscriber(completion: CompletionHandler?)
   /// 控制实时字幕
   abstract fun updateRealtimeTranscriber(config: TranscriberConfig, completion: CompletionHandler?)
    companion object {
        // @JvmField lets Java read shared as a plain static field, giving every caller one
        // instance.
        @JvmField
        val shared: AITranscriberStore = AITranscriberStoreImpl()
    }
}
