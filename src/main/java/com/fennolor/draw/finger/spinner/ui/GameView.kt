/*
 * Hosts a GL surface that spins a textured square with finger swipes and slows it every frame.
 * onTouchEvent turns each swipe into a speed change and flips acceleration to oppose the new
 * motion; the nested SceneRenderer reads speed, acceleration, camera values and isFinish on the GL
 * thread each frame, while touch handling writes them on the UI thread. Both renderers and the
 * texture are built in onSurfaceCreated, so loadData has to be called before the surface is
 * created for its texture to be loaded. Progress is reported through OnGameViewListener.
 */
package com.fennolor.draw.finger.spinner.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.opengl.GLUtils
import android.util.AttributeSet
import android.view.MotionEvent
import com.fennolor.draw.finger.spinner.renderer.GameBgTranRenderer
import com.fennolor.draw.finger.spinner.renderer.SpinnerRenderer
import com.fennolor.draw.finger.spinner.utils.MatrixState
import java.io.IOException
import java.io.InputStream
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import kotlin.math.abs
import kotlin.math.sqrt

class GameView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : GLSurfaceView(context, attrs) {


    companion object {

        /**
         * onTouchEvent returns false for every event once swipeNum reaches this count.
         */
        const val MAX_SWIPE_NUM = 4
        /**
         * cameraY divided by this scales DEF_TRAN_Z: at cameraY -1.1 the covered pass moves the
         * full -0.3 in z.
         */
        const val MAX_CAMERA_Y = -1.1f
        const val MAX_CAMERA_Z_SCALE_M = -0.7f
        private const val DEF_TRAN_Z = -0.3f
        var MAX_CAMERA_Z = 1.58f
        const val BASE_SCALE = 1f
        private const val DEF_TOUCH_SPEED_A_WEIGHT = 1.8f
    }

    private val mRenderer: SceneRenderer
    private var onLoadDataImp: OnLoadDataImp? = null

    var speed = 0f
    var cameraY = 0f
    var cameraZ = MAX_CAMERA_Z
    var scale = BASE_SCALE
    /**
     * Only its magnitude survives a swipe; onTouchEvent resets its sign to oppose speed.
     */
    var acceleration = -0.019f // speed change per frame
    var onGameViewListener: OnGameViewListener? = null
    /**
     * While true, each frame forces the spinner's z angle to 0 instead of advancing it.
     */
    var isFinish = false
    var swipeNum = 0


    /**
     * Stays 0 until onSurfaceCreated runs the stored loader.
     */
    private var textureSpinnerId = 0


    private var firstTime: Long = 0
    private var firstX = 0f
    private var firstY = 0f


    init {

        // Create an OpenGL ES 2.0 context
        setEGLContextClientVersion(2)

        // GLSurfaceView requires the client version to be set before setRenderer; continuous
        // rendering keeps the slowdown running without touches.
        mRenderer = SceneRenderer()

        // Set the Renderer for drawing on the GLSurfaceView
        setRenderer(mRenderer)

        // Render the view continuously
        renderMode = RENDERMODE_CONTINUOUSLY
    }

    /**
     * Stores a loader instead of uploading now, because GL calls need the context that exists only
     * on the GL thread; a later call replaces the earlier loader.
     */
    fun loadData(bitmap : Bitmap) {
        onLoadDataImp = object : OnLoadDataImp {
            override fun onLoadTexture() {
                textureSpinnerId = initTexture(bitmap)
            }
        }
    }

    fun loadData(resId : Int) {
        onLoadDataImp = object : OnLoadDataImp {
            override fun onLoadTexture() {
                textureSpinnerId = initTexture(resId)
            }
        }
    }

    override fun onTouchEvent(event : MotionEvent) : Boolean {
        if (swipeNum >= MAX_SWIPE_NUM) {
            return false
        }
        val x = event.x
        val y = event.y
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                firstX = x
                firstY = y
                firstTime = System.currentTimeMillis()
            }
            MotionEvent.ACTION_MOVE -> {
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Speed is straight-line distance over elapsed milliseconds times 1.8: 200 px in
                // 100 ms adds or subtracts 3.6. Up in the same millisecond as down gives Infinity,
                // or NaN with no movement.
                val swipeL = sqrt(((x - firstX) * (x - firstX) + (y - firstY) * (y - firstY)).toDouble())
                val swipeT = System.currentTimeMillis() - firstTime
                val speed = swipeL / swipeT * DEF_TOUCH_SPEED_A_WEIGHT
                // Only horizontal direction matters: rightward adds, leftward or purely vertical
                // subtracts.
                if (x - firstX > 0) {
                    this.speed += speed.toFloat()
                } else {
                    this.speed -= speed.toFloat()
                }
                // At speed 0, acceleration becomes positive.
                acceleration = if (this.speed > 0) -abs(acceleration) else abs(acceleration)
                // UP and CANCEL both count, so a cancelled gesture also uses up a swipe.
                swipeNum++
                onGameViewListener?.onSwipe(swipeNum)
            }
        }
        // Returning true on ACTION_DOWN keeps the rest of the gesture coming to this view.
        return true
    }

    private fun initTexture(drawableId: Int): Int { // 正常纹理加载方式
        return initTexture(getBitmap(drawableId))
    }

    /**
     * The texture is created and configured even when the bitmap is null or recycled; the id is
     * then returned with no image uploaded.
     */
    private fun initTexture(bitmap: Bitmap?): Int { // 常规纹理加载方式
        //生成纹理ID
        val textures = IntArray(1)
        GLES20.glGenTextures(
            1, // 产生的纹理id的数量
            textures, //纹理id的数组
            0 //偏移量
        )
        val textureId = textures[0]

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        GLES20.glTexParameterf(
            GLES20.GL_TEXTURE_2D,
            GLES20.GL_TEXTURE_MIN_FILTER,
            GL10.GL_NEAREST.toFloat()
        ) // 设置缩小过滤为使用纹理中坐标最接近的一个像素的颜色作为需要绘制的像素颜色
        GLES20.glTexParameterf(
            GLES20.GL_TEXTURE_2D,
            GLES20.GL_TEXTURE_MAG_FILTER,
            GL10.GL_LINEAR.toFloat()
        ) // 设置放大过滤为使用纹理中坐标最接近的若干个颜色，通过加权平均算法得到需要绘制的像素颜色

        GLES20.glTexParameterf(
            GLES20.GL_TEXTURE_2D,
            GLES20.GL_TEXTURE_WRAP_S, //设置环绕方向S，截取纹理坐标到[1/2n,1-1/2n]。将导致永远不会与border融合
            GLES20.GL_CLAMP_TO_EDGE.toFloat()
        )

        GLES20.glTexParameterf(
            GLES20.GL_TEXTURE_2D,
            GLES20.GL_TEXTURE_WRAP_T, //设置环绕方向T，截取纹理坐标到[1/2n,1-1/2n]。将导致永远不会与border融合
            GLES20.GL_CLAMP_TO_EDGE.toFloat()
        )
        //根据以上指定的参数，生成一个2D纹理
        if (bitmap != null && !bitmap.isRecycled) {
            GLUtils.texImage2D(
                GLES20.GL_TEXTURE_2D, //纹理类型，在OpenGL ES中必须为GL10.GL_TEXTURE_2D
                0, //纹理的层次，0表示基本图像层，可以理解为直接贴图
                bitmap, //纹理图像
                0 //纹理边框尺寸
            )
        }

        return textureId //返回其ID；
    }

    /**
     * The stream is closed whether or not decoding succeeds; a failure to close is only printed.
     */
    private fun getBitmap(drawableId: Int): Bitmap {
        val inputStream: InputStream = resources.openRawResource(drawableId)
        return try {
            BitmapFactory.decodeStream(inputStream)
        } finally {
            try {
                inputStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    private inner class SceneRenderer : GLSurfaceView.Renderer {

        private lateinit var spinnerRenderer : SpinnerRenderer
        private lateinit var gameBgTranRenderer : GameBgTranRenderer

        private var isFirstFrame = true

        override fun onDrawFrame(gl: GL10?) {
            //清除深度缓冲与颜色缓冲
            GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT or GLES20.GL_COLOR_BUFFER_BIT)
            // speed
            if (acceleration < 0) {
                // Speed moves by acceleration each frame and is zeroed once its sign no longer
                // matches the sign of acceleration.
                // For 0.05 with acceleration -0.019: 0.031, 0.012, -0.007, then 0.
                if (speed > 0) speed += acceleration else speed = 0f
            } else {
                // Mirror of the case above: -0.05 with acceleration 0.019 goes -0.031, -0.012,
                // 0.007, then 0.
                if (speed < 0) speed += acceleration else speed = 0f
            }

            if (isFinish) {
                spinnerRenderer.zAngle = 0f
            } else {
                // The zAngle setter wraps the sum at 360.
                spinnerRenderer.zAngle += speed
            }

            // Set every frame, so outside changes to cameraY or cameraZ show on the next frame.
            MatrixState.setCamera(0f, cameraY, cameraZ, 0f, 0f, 0f, 0f, 1.0f, 0.0f)

            // Only when the camera is tilted, the spinner is drawn pushed back in z and then
            // covered by the translucent square at the same depth; the main spinner is drawn at z
            // 0 afterwards. Depth testing is off, so draw order alone decides what covers what.
            if (cameraY != 0f) {
                // For cameraY -0.55: -0.55 / -1.1 * -0.3 = -0.15.
                val transZRate = cameraY / MAX_CAMERA_Y * DEF_TRAN_Z
                // pan
                MatrixState.pushMatrix()
                MatrixState.translate(0f, 0f, transZRate)
                spinnerRenderer.draw(textureSpinnerId)
                MatrixState.popMatrix()

                // bg trans for covered
                GLES20.glEnable(GLES20.GL_BLEND)
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
                MatrixState.pushMatrix()
                MatrixState.translate(0f, 0f, transZRate)
                gameBgTranRenderer.draw()
                MatrixState.popMatrix()
                GLES20.glDisable(GLES20.GL_BLEND)
            }
            //绘制未被遮住的物体=====================================
            GLES20.glEnable(GLES20.GL_BLEND) //启用混合
            // The source colour is weighted by the destination alpha already in the framebuffer,
            // and the destination by one minus source alpha.
            GLES20.glBlendFunc(GLES20.GL_DST_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
            MatrixState.pushMatrix()
            MatrixState.translate(0f, 0f, 0f)
            spinnerRenderer.draw(textureSpinnerId)
            MatrixState.popMatrix()
            GLES20.glDisable(GLES20.GL_BLEND) //禁用混合
            //执行绘制========================END=============================


            // for show the first frame immediately
            if (isFirstFrame) {
                isFirstFrame = false
                // isFirstFrame is never reset, so this fires once for the renderer's lifetime, on
                // the GL thread.
                onGameViewListener?.onFirstFrame()
            }
            // Called every frame on the GL thread with the speed after this frame's slowdown.
            onGameViewListener?.onSpeedChange(speed)
        }

        override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
            // Adjust the viewport based on geometry changes,
            // such as screen rotation
            GLES20.glViewport(0, 0, width, height)

            // Frustum spans ±ratio wide and ±1 high with near 1 and far 10; for 1080x1920 the
            // ratio is 0.5625.
            val ratio = width.toFloat() / height
            MatrixState.setProjectFrustum(
                    -ratio * 1, ratio * 1,
                    -1f, 1f,
                    1f, 10f
            )

            MatrixState.setCamera(0f, cameraY, cameraZ, 0f, 0f, 0f, 0f, 1.0f, 0.0f)
        }

        override fun onSurfaceCreated(gl : GL10?, config : EGLConfig?) {
            // Set the background frame color
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f)

            spinnerRenderer = SpinnerRenderer(context, scale)
            // Both renderers compile shaders in their constructors, so they are built here with
            // the surface's context and rebuilt whenever the surface is recreated, followed by the
            // texture from the stored loader.
            gameBgTranRenderer = GameBgTranRenderer(context, scale)
            //关闭深度检测
            GLES20.glDisable(GLES20.GL_DEPTH_TEST)
            //初始化纹理
            onLoadDataImp?.onLoadTexture()
            //初始化变换矩阵
            MatrixState.setInitStack()
        }
    }


    /**
     * onFirstFrame and onSpeedChange are called from the GL thread in onDrawFrame, while onSwipe
     * comes from onTouchEvent with the new swipe count.
     */
    interface OnGameViewListener {
        /**
         * 第一次绘制完成的回调
         */
        fun onFirstFrame()

        fun onSpeedChange(speed : Float)

        fun onSwipe(num : Int)
    }


    /**
     * Holds the deferred texture upload that loadData sets and onSurfaceCreated runs.
     */
    private interface OnLoadDataImp {

        fun onLoadTexture()
    }
}
