/*
 * A drawing keyed by code, held as a list of strokes. Each inner Info keeps a Path, a line count,
 * a colour and the raw points added to it.
 */
package com.fennolor.draw.finger.spinner.info

import android.graphics.Path

class GameConfigInfo(val code: String) {
    val pathList: MutableList<Info> = ArrayList()

    inner class Info {
        var path: Path? = null
        var lineNum = 1
        var color = 0
        private val pointList = mutableListOf<FloatArray>()

        fun addMoveTo(x: Float, y: Float) {
            pointList.add(floatArrayOf(x, y))
        }

        fun addQuadTo(x1: Float, y1: Float, x2: Float, y2: Float) {
            // Quad entries hold four floats and move entries hold two, so an entry's length tells
            // its kind; size counts both kinds.
            pointList.add(floatArrayOf(x1, y1, x2, y2))
        }

        fun size(): Int = pointList.size
    }
}
