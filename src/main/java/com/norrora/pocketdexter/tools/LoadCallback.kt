/*
 * Holds a no-argument action that run() invokes on each call.
 */
package com.norrora.pocketdexter.tools

class LoadCallback internal constructor(private val action: ()->Unit) {

    fun run() {
        action()
    }
}
