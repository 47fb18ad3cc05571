package com.norrora.pocketdexter.services

import android.content.Intent
import android.util.Log

import androidx.core.app.JobIntentService

import c.b.c.h.a
import c.b.c.h.f
import c.b.c.h.g.c_2

import com.norrora.pocketdexter.tools.PokemonQuery

class PkmnIndexingService : JobIntentService() {
    override fun onHandleWork(intent: Intent) {
        Log.i("PKDX - BR", "onHandleWork new job")
        // Only the app-indexing update action rebuilds the index; any other intent is logged and
        // ignored.
        if("com.google.firebase.appindexing.UPDATE_INDEX" == intent.action) {
            val entriesList = mutableListOf<f>()

            PokemonQuery.queryIdRange(this, 8, 1, 893).forEach {
                entriesList.add(c_2.a().c(it.getName()).d("http://monsters.example/pkmn/" + it.getNationalId()).a())
            }
            // An empty query result skips the call, so an empty batch is never submitted.
            if(entriesList.size > 0)
                a.a().b(*entriesList.toTypedArray())
        }
    }
}
