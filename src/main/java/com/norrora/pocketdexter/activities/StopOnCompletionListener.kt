/*
 * Stops and resets a finished player so it can accept a new source.
 */
package com.norrora.pocketdexter.activities

import android.media.MediaPlayer

internal object StopOnCompletionListener : MediaPlayer.OnCompletionListener {
    override fun onCompletion(player: MediaPlayer) {
        player.stop()
        player.reset()
    }
}
