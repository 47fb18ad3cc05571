/*
 * Shows the welcome screen, brings stored data up to the current build, then opens the Pokédex
 * once both the splash delay has passed and DataSyncer reports ready. checkVersion runs in
 * onCreate before polling starts, because it is what triggers syncer.load(). Polling is a
 * Choreographer frame callback that re-posts itself every frame while the resumed flag is true.
 * onPause clears that flag so the loop stops, and onResume sets it and posts the callback again.
 * When extras from the handheld are present, PkmnActivity is launched on top of PokedexActivity.
 */
package com.norrora.pocketdexter.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Choreographer
import com.norrora.pocketdexter.R
import com.norrora.pocketdexter.tools.DataSyncer

class WelcomeActivity : BaseActivity() {

    private val choreographer = Choreographer.getInstance()
    private val syncer = DataSyncer(this)
    private lateinit var frameCallback: Choreographer.FrameCallback
    /**
     * Shared between the frame callback and the lifecycle methods; while it is false, the callback
     * neither navigates nor re-posts itself.
     */
    private var resumed = false

    /**
     * Reads the stored "version", which is 0 when absent, and bumps it to 4402 if it is lower.
     * Only on such an upgrade, and only when the old value is below the version_9_1_1_corviknight
     * resource, does it call resetData for 2 and 4. For example, a missing key gives 0 and is
     * logged as a first launch.
     */
    private fun checkVersion() {
        val pref = getSharedPreferences("userdata", Context.MODE_PRIVATE)
        var version = 0
        if (pref.all.containsKey("version"))
            // The cast assumes the preference was written with putInt, as the code below does.
            version = pref.all["version"] as Int

        if (4402 > version) {
            with(pref.edit()) {
                putInt("version", 4402)
                apply()
            }
            Log.i(
                "PKDX",
                if (version == 0)
                    "First launch ! Current version is 4402"
                else
                    "Upgrading from $version to 4402"
            )
            if (version < resources.getInteger(R.integer.version_9_1_1_corviknight)) {
                syncer.resetData(2)
                syncer.resetData(4)
            }
        }
        // Runs on every launch, whether or not an upgrade happened.
        syncer.load()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)

        Log.i("PKDX","---------- POCKETDEX ----------")
        Log.i("PKDX","            WEAR OS            ")
        Log.i("PKDX","Version 9.2 Dreepy")
        Log.i("PKDX","Build number 4402")
        Log.i("PKDX","-------------------------------")

        // Only the presence of "pkmnId" is checked; the other extras fall back to -1 when read
        // below.
        val startedFromHandHeld = intent.hasExtra("pkmnId")
        checkVersion()

        // Wait for the splash delay to pass and for data to be ready
        val delayMillis: Int = resources.getInteger(R.integer.splash_on_screen)
        val start = System.currentTimeMillis()
        resumed = true
        frameCallback = object : Choreographer.FrameCallback {
            override fun doFrame(frameTimeNanos: Long) {
                if (resumed) {
                    // Both conditions must hold in the same frame. With a 2000 ms delay and data
                    // ready at 500 ms, navigation happens on the first frame after 2000 ms.
                    if (System.currentTimeMillis() - start > delayMillis && syncer.isReady()) {
                        val intents = mutableListOf(Intent(this@WelcomeActivity, PokedexActivity::class.java))
                        if (startedFromHandHeld) {
                            Log.i("PKDX", "App opened from handheld")
                            val activity = Intent(this@WelcomeActivity, PkmnActivity::class.java)
                            activity.putExtra("pkmnId", intent.getIntExtra("pkmnId", -1))
                            activity.putExtra("formId", intent.getIntExtra("formId", -1))
                            activity.putExtra("lang", intent.getIntExtra("lang", -1))
                            intents.add(activity)
                        }
                        // PokedexActivity is first in the array, so PkmnActivity lands on top and
                        // Back returns to PokedexActivity.
                        startActivities(intents.toTypedArray())
                        // The post below still runs in this frame, but the next frame sees false
                        // and ends the loop.
                        resumed = false
                        finish()
                    }
                    choreographer.postFrameCallback(this)
                }
            }
        }
        choreographer.postFrameCallback(frameCallback)
    }

    override fun onPause() {
        super.onPause()
        // Stops the frame loop while the activity is not visible, so navigation cannot fire from
        // the background.
        resumed = false
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        // Restarts polling with the same callback and the original start time.
        choreographer.postFrameCallback(frameCallback)
    }
}
