/*
 * Reads shader source text from assets and compiles and links GLES 2.0 programs; createProgram
 * uses loadShader once per shader stage.
 */
package com.fennolor.draw.finger.spinner.utils

import android.content.res.Resources
import android.opengl.GLES20

object ShaderUtil {

    fun loadFromAssetsFile(name: String, resources: Resources): String {
        // use closes the reader even if reading fails; a missing asset makes open throw.
        return resources.assets.open(name).bufferedReader().use { it.readText() }
    }

    /**
     * Returns 0 when a shader does not compile or the program does not link.
     */
    fun createProgram(vertexSource: String, fragmentSource: String): Int {
        val vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource)
        val fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource)
        // Either shader failing returns 0 before any program is created.
        if (vertexShader == 0 || fragmentShader == 0) return 0
        val program = GLES20.glCreateProgram()
        if (program == 0) return 0
        GLES20.glAttachShader(program, vertexShader)
        GLES20.glAttachShader(program, fragmentShader)
        GLES20.glLinkProgram(program)
        val linkStatus = IntArray(1)
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0)
        // On a link failure the program is deleted, so no half-built handle leaves this method.
        if (linkStatus[0] != GLES20.GL_TRUE) {
            GLES20.glDeleteProgram(program)
            return 0
        }
        return program
    }

    private fun loadShader(type: Int, source: String): Int {
        // glCreateShader returns 0 on failure, and GL calls need a current context, so call this
        // on the thread that owns one.
        val shader = GLES20.glCreateShader(type)
        if (shader == 0) return 0
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        val compiled = IntArray(1)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0)
        // Compile status is 0 on failure; the shader is deleted, so a failed compile reports 0
        // just like a failed create.
        if (compiled[0] == 0) {
            GLES20.glDeleteShader(shader)
            return 0
        }
        return shader
    }
}
