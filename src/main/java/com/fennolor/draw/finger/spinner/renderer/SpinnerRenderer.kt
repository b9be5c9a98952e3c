/*
 * Draws a unit square textured with a caller-supplied texture id, turned by its x, y and z angles.
 * As with the dimming layer, construction fills the position and texture-coordinate buffers and
 * then builds the texture shader program, so a GL context must be current. Each draw() applies the
 * three rotations through MatrixState before reading the final matrix; GameView wraps every call
 * in pushMatrix and popMatrix so the rotations apply only to that draw.
 */
package com.fennolor.draw.finger.spinner.renderer

import android.content.Context
import android.opengl.GLES20
import com.fennolor.draw.finger.spinner.utils.MatrixState
import com.fennolor.draw.finger.spinner.utils.ShaderUtil
import java.nio.FloatBuffer

class SpinnerRenderer(context : Context, private val scale : Float) : BaseRenderer() {
    private val vCount = 4

    private lateinit var mVertexBuffer: FloatBuffer
    private lateinit var mTexColorBuffer: FloatBuffer


    private lateinit var mVertexShader: String
    private lateinit var mFragmentShader: String

    private var mProgram = 0
    private var muMVPMatrixHandle = 0
    private var maPositionHandle = 0
    private var maTexColorHandle = 0



    var xAngle: Float = 0.toFloat()
        set(xAngle) {
            // Wrapping keeps the stored angle within (-360, 360); GameView adds speed to zAngle
            // every frame, so without it the value would keep growing.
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
        // Corners at ±1 in the z = 0 plane, in strip order bottom-left, top-left, bottom-right,
        // top-right.
        val vertices = floatArrayOf(
            -1f, -1f, 0f,
            -1f, 1f, 0f,
            1f, -1f, 0f,
            1f, 1f, 0f
        )

        mVertexBuffer = toFloatBuffer(vertices)

        //顶点着色数据的初始化================begin============================
        val texCoor = floatArrayOf(
            0f, 1f,
            0f, 0f,
            1f, 1f,
            1f, 0f
        )
        // Texture coordinates pair with the corners in order, t = 1 at the bottom and 0 at the
        // top, so the bitmap's first row appears at the top of the square.
        mTexColorBuffer = toFloatBuffer(texCoor)
    }


    private fun initShader(context : Context) {
        //加载顶点着色器的脚本内容
        mVertexShader = ShaderUtil.loadFromAssetsFile("vertex.sh", context.resources)
        //加载片元着色器的脚本内容
        mFragmentShader = ShaderUtil.loadFromAssetsFile("frag.sh", context.resources)
        //基于顶点着色器与片元着色器创建程序
        mProgram = ShaderUtil.createProgram(mVertexShader, mFragmentShader)
        //获取程序中顶点位置属性引用id
        maPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition")
        //获取程序中顶点纹理坐标属性引用id
        maTexColorHandle = GLES20.glGetAttribLocation(mProgram, "aTexCoor")
        //获取程序中总变换矩阵引用id
        muMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix")
    }


    fun draw(texId : Int) {
        GLES20.glUseProgram(mProgram)

        // Rotations go about y, then z, then x; changing this order changes the combined
        // orientation whenever more than one angle is nonzero.
        MatrixState.rotate(yAngle, 0f, 1f, 0f)
        MatrixState.rotate(zAngle, 0f, 0f, 1f)
        MatrixState.rotate(xAngle, 1f, 0f, 0f)
        GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, MatrixState.getFinalMatrix(), 0)

        GLES20.glVertexAttribPointer(maPositionHandle, 3, GLES20.GL_FLOAT, false, 3 * 4, mVertexBuffer)
        // Two floats per vertex, so the stride is 8 bytes.
        GLES20.glVertexAttribPointer(maTexColorHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, mTexColorBuffer)

        GLES20.glEnableVertexAttribArray(maPositionHandle)
        GLES20.glEnableVertexAttribArray(maTexColorHandle)

        //绑定纹理
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        // Binds texId on unit 0, the unit made active just above, so the draw samples this
        // texture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId)

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vCount)
    }
}
