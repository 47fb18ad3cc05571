/*
 * Stops and resets a MediaPlayer when playback ends, allowing reuse.
 */
package app.pokemon.detail

import android.media.MediaPlayer

internal object ResetOnCompletionListener : MediaPlayer.OnCompletionListener {
    override fun onCompletion(player: MediaPlayer) {
        player.stop()
        player.reset()
    }
}
