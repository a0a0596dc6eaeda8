/*
 * Holds one user's network report: quality level, upstream and downstream loss, and delay.
 */
package io.trtc.tuikit.atomicxcore.api.device

data class NetworkInfo(
    val userID: String = "",
    val quality: NetworkQuality = NetworkQuality.EXCELLENT,
    val upLoss: Int = 0,
    val downLoss: Int = 0,
    val delay: Int = 0,
) {
    /**
     * Folds every field in with multiplier 31, so reports with equal fields get equal hashes.
     */
    override fun hashCode(): Int {
        var result = userID.hashCode()
        result = 31 * result + quality.hashCode()
        result = 31 * result + upLoss.hashCode()
        result = 31 * result + downLoss.hashCode()
        result = 31 * result + delay.hashCode()
        return result
    }
}
