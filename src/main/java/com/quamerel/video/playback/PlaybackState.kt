/*
 * The states of the player: four singletons that carry no data, and Error, which keeps its cause
 * and prints it in toString.
 */
package com.quamerel.video.playback

sealed class PlaybackState {
    object Idle : PlaybackState()
    object Playing : PlaybackState()
    object Paused : PlaybackState()
    object Ended : PlaybackState()
    data class Error(private val cause: Throwable) : PlaybackState() {
        override fun toString(): String = "ERROR(cause=$cause)"
    }
}
