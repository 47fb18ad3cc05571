/*
 * Rebuilds the Firebase App Indexing entries when a job arrives with the index-update action, and
 * ignores any other action. It queries entries through PokemonQuery and turns each one into an
 * Indexable named after the entry, with a URL ending in its national id. It then submits all of
 * them in one update call.
 */
package com.norrora.pocketdexter.services

import android.content.Intent
import android.util.Log

import androidx.core.app.JobIntentService

import com.google.firebase.appindexing.FirebaseAppIndex
import com.google.firebase.appindexing.Indexable

import com.norrora.pocketdexter.tools.PokemonQuery

class PkmnIndexingService : JobIntentService() {
    override fun onHandleWork(intent: Intent) {
        Log.i("PKDX - BR", "onHandleWork new job")
        if("com.google.firebase.appindexing.UPDATE_INDEX" == intent.action) {
            val entriesList = mutableListOf<Indexable>()

            PokemonQuery.INSTANCE.queryIdRange(this, 8, 1, 893).forEach {
                entriesList.add(Indexable.Builder().setName(it.getName()).setUrl("http://monsters.example/pkmn/" + it.getNationalId()).build())
            }
            // An empty query result means no update call is made at all.
            if(entriesList.size > 0)
                FirebaseAppIndex.getInstance().update(*entriesList.toTypedArray())
        }
    }
}
