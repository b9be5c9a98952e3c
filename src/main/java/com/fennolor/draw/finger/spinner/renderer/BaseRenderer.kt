/*
 * Gives renderers a helper that copies floats into a direct, native-order buffer for GL vertex
 * calls.
 */
package com.fennolor.draw.finger.spinner.renderer

import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

open class BaseRenderer {


    protected fun toFloatBuffer(floatArray: FloatArray): FloatBuffer {
        val buf = ByteBuffer.allocateDirect(floatArray.size * 4)
        buf.order(ByteOrder.nativeOrder())
        val fBuf = buf.asFloatBuffer()
        fBuf.put(floatArray)
        (fBuf as Buffer).position(0)
        return fBuf
    }
}
