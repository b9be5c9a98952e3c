/*
 * Draws a flat square in translucent black, sized by the scale given at construction, used as a
 * dimming layer. The constructor fills the position and colour buffers and then loads the colour
 * shader pair and looks up its locations, so it must be built while a GL context is current, as
 * GameView does in onSurfaceCreated. draw() binds both buffers and the current MatrixState matrix
 * and draws a two-triangle strip.
 */
package com.fennolor.draw.finger.spinner.renderer

import android.content.Context
import android.opengl.GLES20
import com.fennolor.draw.finger.spinner.utils.MatrixState
import com.fennolor.draw.finger.spinner.utils.ShaderUtil
import java.nio.FloatBuffer

class GameBgTranRenderer(context : Context, private val scale : Float) : BaseRenderer() {
    private val vCount = 4

    private lateinit var mVertexBuffer: FloatBuffer
    private lateinit var mTexColorBuffer: FloatBuffer


    private lateinit var mVertexShader: String
    private lateinit var mFragmentShader: String

    private var mProgram = 0
    private var muMVPMatrixHandle = 0
    private var maPositionHandle = 0
    private var maTexColorHandle = 0



    /**
     * Each setter wraps with Kotlin's %, which keeps the sign: 370 becomes 10 and -370 becomes
     * -10.
     */
    var xAngle: Float = 0.toFloat()
        set(xAngle) {
            field = xAngle % 360
        }
    var yAngle: Float = 0.toFloat()
        set(yAngle) {
            field = yAngle % 360
        }
    var zAngle: Float = 0.toFloat()
        set(zAngle) {
            field = zAngle % 360
        }

    init {
        initVertexData()
        initShader(context)
    }


    private fun initVertexData() {
        // Half-width is twice the scale, so with scale 1 the corners sit at ±2, twice the
        // spinner's ±1, letting the layer cover it.
        val tr = scale * 2
        // Corner order bottom-left, top-left, bottom-right, top-right lets GL_TRIANGLE_STRIP form
        // the square's two triangles.
        val vertices = floatArrayOf(
            -1 * tr, -1 * tr, 0f,
            -1 * tr, 1 * tr, 0f,
            1 * tr, -1 * tr, 0f,
            1 * tr, 1 * tr, 0f
        )

        mVertexBuffer = toFloatBuffer(vertices)

        //顶点着色数据的初始化================begin============================
        val texCoor = floatArrayOf(
            0f, 0f, 0f, 0.7f,
            0f, 0f, 0f, 0.7f,
            0f, 0f, 0f, 0.7f,
            0f, 0f, 0f, 0.7f
        )
        // Every vertex gets RGBA black with alpha 0.7, four floats per vertex to match the size 4
        // passed in draw().
        mTexColorBuffer = toFloatBuffer(texCoor)
    }


    private fun initShader(context : Context) {
        //加载顶点着色器的脚本内容
        mVertexShader = ShaderUtil.loadFromAssetsFile("vertex_color.sh", context.resources)
        //加载片元着色器的脚本内容
        mFragmentShader = ShaderUtil.loadFromAssetsFile("frag_color.sh", context.resources)
        //基于顶点着色器与片元着色器创建程序
        mProgram = ShaderUtil.createProgram(mVertexShader, mFragmentShader)
        //获取程序中顶点位置属性引用id
        maPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition")
        //获取程序中顶点颜色属性引用id
        maTexColorHandle = GLES20.glGetAttribLocation(mProgram, "aColor")
        //获取程序中总变换矩阵引用id
        muMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix")
    }


    fun draw() {
        GLES20.glUseProgram(mProgram)

        // Takes whatever matrix MatrixState holds at call time, so the caller's push, translate
        // and pop around draw() decide where the square lands.
        GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, MatrixState.getFinalMatrix(), 0)

        GLES20.glVertexAttribPointer(maPositionHandle, 3, GLES20.GL_FLOAT, false, 3 * 4, mVertexBuffer)
        // A stride of 16 bytes is one RGBA colour per vertex.
        GLES20.glVertexAttribPointer(maTexColorHandle, 4, GLES20.GL_FLOAT, false, 4 * 4, mTexColorBuffer)

        GLES20.glEnableVertexAttribArray(maPositionHandle)
        GLES20.glEnableVertexAttribArray(maTexColorHandle)

        // Four vertices in a strip make two triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vCount)
    }
}
