package app.device

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.os.Vibrator

/**
 * Device facts and helpers that need no Context (except vibrate).
 */
class DeviceUtils {

    // Devices from Lollipop on get the cached mini sprites, older ones the 96 px sheet tiles.
    fun isModernDevice(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

    companion object {
        @JvmField
        val instance = DeviceUtils()

        @JvmStatic
        fun dpToPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

        // Less than 64 MB of heap: no type art and no cry.
        @JvmStatic
        fun isLowMemory(): Boolean = Runtime.getRuntime().maxMemory() < 64L * 1024 * 1024

        // This build is the full one, with sounds.
        @JvmStatic
        fun isLiteFlavor(): Boolean = false

        @JvmStatic
        fun isInternetAllowedByDefault(): Boolean = true

        @JvmStatic
        @JvmOverloads
        fun vibrate(context: Context, duration: Long = 20L) {
            (context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?)?.vibrate(duration)
        }
    }
}
