/*
 * Listens for data and messages from the paired handheld. A changed data item at "/message" starts
 * WelcomeActivity with the item's id, form and lang values as extras. This happens only when
 * isAppForeground reports the app is not already in front. A "/message" message is decoded as
 * UTF-8 text and rebroadcast under the "id" extra of an ACTION_SEND intent. Anything else is
 * passed to the base service.
 */
package com.norrora.pocketdexter.tools

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.util.Log
import com.norrora.pocketdexter.activities.WelcomeActivity
import com.google.android.gms.wearable.DataEvent
import com.google.android.gms.wearable.DataEventBuffer
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.WearableListenerService

class MessageService : WearableListenerService() {

    /**
     * Looks only at the first running process entry. The result is true when that entry's name
     * equals this package, ignoring case, and its importance is IMPORTANCE_FOREGROUND.
     */
    private fun isAppForeground(): Boolean {
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val appProcesses = activityManager.runningAppProcesses

        val status = (
            appProcesses.isNotEmpty() &&
            appProcesses[0].processName.equals(packageName, true) &&
            appProcesses.isNotEmpty() &&
            appProcesses[0].importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        )
        Log.d("PKDX - WLS", "Foreground detection is $status")
        return status
    }

    override fun onDataChanged(dataEvents: DataEventBuffer) {
        // When the app is in front, the whole event buffer is ignored.
        if (isAppForeground())
            return

        Log.d("PKDX - WLS","onDataChanged")
        // Every changed "/message" item in the buffer calls startActivity, so several in one batch
        // start the activity several times.
        for (event in dataEvents) {
            if (event.type == DataEvent.TYPE_CHANGED) {
                val dataItem = event.dataItem
                val uri = dataItem.uri
                if (uri.path == "/message") {
                    Log.d("PKDX - WLS", "starting app..")
                    val dataMap = DataMapItem.fromDataItem(event.dataItem)
                    val map = dataMap.dataMap
                    // Keys missing from the DataMap read as 0.
                    val id = map.getInt("id")
                    val form = map.getInt("form")
                    val lang = map.getInt("lang")
                    val startIntent = Intent(this, WelcomeActivity::class.java)
                    startIntent.action = Intent.ACTION_VIEW
                    // NEW_TASK is required to start an activity from a service context;
                    // REORDER_TO_FRONT brings an existing instance forward.
                    startIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    // These extra names match the ones WelcomeActivity reads.
                    startIntent.putExtra("pkmnId", id)
                    startIntent.putExtra("formId", form)
                    startIntent.putExtra("lang", lang)
                    startActivity(startIntent)
                }
            }
        }
    }

    override fun onMessageReceived(message: MessageEvent?) {
        if (message != null && message.path == "/message") {
            println("onMessageReceived")
            // The raw payload bytes become the string sent as "id".
            val title = String(message.data, Charsets.UTF_8)

            val broadCastIntent = Intent(Intent.ACTION_SEND)
            broadCastIntent.putExtra("id", title)
            sendBroadcast(broadCastIntent)
        } else {
            super.onMessageReceived(message)
        }
    }

}
