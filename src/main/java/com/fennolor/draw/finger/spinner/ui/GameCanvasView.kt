/*
 * A drawing surface where each finger stroke is repeated lineNum times by rotation around the
 * view's center, over a guide of lines and circles and under a center image. Touches build the
 * current stroke in pathInfoTemp and preview it on cacheBitmap; when the stroke ends it is drawn
 * for good onto bitmapHome. Both bitmaps are at most 800 pixels square: they are shown scaled up
 * by scaleHome and drawn into at 1/scaleHome, so touch coordinates line up. Undo, redo and clean
 * rebuild bitmapHome from the saved image plus pathList. loadData must run before the first layout
 * and before touches count, since initCanvas reads gameConfigInfo.code and onTouchEvent ignores
 * input until it is set.
 */
package com.fennolor.draw.finger.spinner.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.RectF
import android.util.AttributeSet
import android.util.LruCache
import android.view.MotionEvent
import android.view.View

import androidx.core.view.ViewCompat

import com.fennolor.draw.finger.spinner.R
import com.fennolor.draw.finger.spinner.info.GameConfigInfo
import com.fennolor.draw.finger.spinner.info.IndexConfigInfo
import com.fennolor.draw.finger.spinner.utils.AppConfigUtil
import com.fennolor.draw.finger.spinner.utils.AppConstantUtil
import com.tjbaobao.framework.utils.ConstantUtil
import com.tjbaobao.framework.utils.DeviceUtil
import com.tjbaobao.framework.utils.FileUtil
import com.tjbaobao.framework.utils.ImageUtil
import com.tjbaobao.framework.utils.LogUtil
import com.tjbaobao.framework.utils.RxJavaUtil

import io.paperdb.Paper

import java.io.File

import kotlin.math.abs

class GameCanvasView : View {
    /**
     * Holds pathList, the strokes currently shown, and code, which names the saved PNG files; set
     * by loadData.
     */
    lateinit var gameConfigInfo: GameConfigInfo
    /**
     * The stroke under the finger; non-null from pathCreate until pathEnd.
     */
    private var pathInfoTemp: GameConfigInfo.Info? = null
    /**
     * Preview layer holding only the current stroke; it is cleared and redrawn on every touch
     * event.
     */
    private lateinit var cacheBitmap: Bitmap
    private lateinit var cacheCanvas: Canvas
    /**
     * Last accepted touch point, used as the control point of the next quadratic segment.
     */
    private var mX = 0f
    private var mY = 0f
    /**
     * While true, onTouchEvent ignores input.
     */
    private var isSave: Boolean = false
    /**
     * Committed drawing: the saved image plus every finished stroke.
     */
    private lateinit var bitmapHome: Bitmap
    private lateinit var canvasHome: Canvas
    private val baseLinePaint: Paint = Paint()
    private val baseCirclePaint: Paint = Paint()
    private val pathPaintBlur: Paint = Paint()
    private val pathPaintBase: Paint = Paint()
    private val centerPaint: Paint = Paint()
    private val maskFilter: BlurMaskFilter = BlurMaskFilter(20f, BlurMaskFilter.Blur.NORMAL)
    /**
     * Keeps the bitmaps from being created again when onLayout reports later size changes.
     */
    private var isInitCanvas = false
    /**
     * Fade value from the show and exit animations; only the guide paints use it.
     */
    private var animAlpha = 255
    private var centerId = AppConfigUtil.GAME_CONFIG_CENTRE_ID.getValue<Int>()
    var lineNum = AppConfigUtil.GAME_CONFIG_LINE_NUM.value<Int>()
    /**
     * The previously saved image for this code, decoded mutable so clean can erase it; reDraw uses
     * it as the base layer.
     */
    private lateinit var tempBitmap: Bitmap
    private lateinit var tempCanvas: Canvas
    /**
     * View width over bitmap width, e.g. a 1080 px wide view gets 800 px bitmaps and a scale of
     * 1.35.
     */
    private var scaleHome = 1f
    private var chooseColor = 0xffffd5c4.toInt()
    private val maxMemory = Runtime.getRuntime().maxMemory().toInt()
    /**
     * One seventh of the maximum heap in bytes, measured against each bitmap's byteCount in
     * sizeOf.
     */
    private var cacheSize = maxMemory / 7
    var isPause = false
        set(value) {
            field = value
            ViewCompat.postInvalidateOnAnimation(this)
        }
    private var imageLruCache: LruCache<Int, Bitmap> =
        object : LruCache<Int, Bitmap>(cacheSize) {
            // Null or recycled bitmaps count as zero bytes, so they do not push other entries out.
            override fun sizeOf(key: Int?, value: Bitmap?): Int {
                if (value == null || value.isRecycled) {
                    return 0
                }
                return value.byteCount
            }
        }
    /**
     * Every stroke started, in order; historyPosition is the index of the last one still in
     * pathList, or -1 when none is.
     */
    private val historyList = mutableListOf<GameConfigInfo.Info>()
    private var historyPosition = -1
    private val outRectF = RectF()

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs, 0) {
        val color = 0xaa04d5c4.toInt()
        baseLinePaint.apply {
            isAntiAlias = true
            this.color = color
            strokeWidth = 1f
        }
        baseCirclePaint.apply {
            isAntiAlias = true
            this.color = color
            strokeWidth = 1f
            style = Paint.Style.STROKE
        }
        pathPaintBlur.apply {
            this.color = chooseColor
            strokeWidth = 20f
            style = Paint.Style.STROKE
            maskFilter = this@GameCanvasView.maskFilter
        }
        pathPaintBase.apply {
            isAntiAlias = true
            this.color = 0xffffffff.toInt()
            strokeWidth = 10f
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            style = Paint.Style.STROKE
        }
        // The center resource is decoded only to check that it loads; if the stored id no longer
        // decodes, both the setting and the view fall back to centre_1.
        val bitmapCenter = BitmapFactory.decodeResource(
            resources,
            centerId
        )
        if (bitmapCenter == null) {
            AppConfigUtil.GAME_CONFIG_CENTRE_ID.setValue(R.drawable.centre_1)
            setCentre(R.drawable.centre_1)
        }

    }

    fun loadData(code: String) {
        gameConfigInfo = GameConfigInfo(code)
    }

    /**
     * Runs on an IO thread and returns at once. The saved PNG for this code, if present, is
     * decoded mutable, copied into bitmapHome and kept as tempBitmap.
     */
    private fun initCanvas() {
        RxJavaUtil.runOnIOThread(object : RxJavaUtil.IOTask<Any> {
            override fun onIOThread() {
                if (width > 0 && height > 0 && !isInitCanvas) {
                    isInitCanvas = true
                    // A 720 px view keeps 720 px bitmaps and a scale of 1; a 1080 px view is
                    // capped at 800 px.
                    val maxWidth = Math.min(width, 800)
                    scaleHome = width.toFloat() / maxWidth
                    bitmapHome = Bitmap.createBitmap(maxWidth, maxWidth, Bitmap.Config.ARGB_8888)
                    canvasHome = Canvas(bitmapHome)
                    cacheBitmap = Bitmap.createBitmap(maxWidth, maxWidth, Bitmap.Config.ARGB_8888)
                    cacheCanvas = Canvas(cacheBitmap)
                    val tempPath = ConstantUtil.getImageFilesPath() + "${gameConfigInfo.code}.png"
                    if (FileUtil.exists(tempPath)) {
                        val options = BitmapFactory.Options().apply {
                            inMutable = true
                        }
                        tempBitmap = BitmapFactory.decodeFile(
                            tempPath,
                            options
                        )
                        if (ImageUtil.isOk(tempBitmap)) {
                            canvasHome.drawBitmap(tempBitmap, 0f, 0f, null)
                        }
                        tempCanvas = Canvas(tempBitmap)
                    }
                    ViewCompat.postInvalidateOnAnimation(this@GameCanvasView)
                }
            }

        })
    }

    /**
     * Affects only strokes started after the call, since addHistory copies pathPaintBlur.color
     * into each new stroke.
     */
    fun setColor(color: Int) {
        chooseColor = color
        pathPaintBlur.color = color
    }

    fun setCentre(resId: Int) {
        centerId = resId
        ViewCompat.postInvalidateOnAnimation(this)
    }

    /**
     * Also erases tempBitmap in memory, so reDraw leaves bitmapHome empty; the file on disk stays
     * until the next save.
     */
    fun clean() {
        gameConfigInfo.pathList.clear()
        historyList.clear()
        historyPosition = -1
        if (::tempCanvas.isInitialized) {
            tempCanvas.drawColor(0, PorterDuff.Mode.CLEAR)
        }
        reDraw(canvasHome)
        ViewCompat.postInvalidateOnAnimation(this)
    }

    /**
     * Appends the history entry just after historyPosition back into pathList and rebuilds
     * bitmapHome.
     */
    fun redo() {
        if (historyPosition + 1 < historyList.size) {
            historyPosition++
            val info = historyList[historyPosition]
            gameConfigInfo.pathList.add(info)
            reDraw(canvasHome)
            ViewCompat.postInvalidateOnAnimation(this)

        }
    }

    /**
     * Drops the newest shown stroke but keeps it in historyList, so redo can bring it back until a
     * new stroke cuts the history.
     */
    fun undo() {
        if (historyPosition >= 0) {
            if (gameConfigInfo.pathList.size > 0) {
                gameConfigInfo.pathList.removeAt(gameConfigInfo.pathList.size - 1)
                historyPosition--
                reDraw(canvasHome)
                ViewCompat.postInvalidateOnAnimation(this)
            }
        }
    }

    /**
     * Fades the guide lines and circles in from alpha 0 to 255 over 220 ms.
     */
    fun playShowAnim() {
        val valueAnimator = ValueAnimator.ofInt(0, 255)
        valueAnimator.duration = 220
        valueAnimator.addUpdateListener {
            animAlpha = it.animatedValue as Int
            ViewCompat.postInvalidateOnAnimation(this)
        }
        valueAnimator.start()
    }

    /**
     * Fades the guide lines and circles out from 255 to 0 over 220 ms.
     */
    fun playExitAnim() {
        val valueAnimator = ValueAnimator.ofInt(255, 0)
        valueAnimator.duration = 220
        valueAnimator.addUpdateListener {
            animAlpha = it.animatedValue as Int
            ViewCompat.postInvalidateOnAnimation(this)
        }
        valueAnimator.start()
    }

    /**
     * Creates the bitmaps once the view has a size; isInitCanvas keeps later layouts from doing it
     * again.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (changed && width > 0 && height > 0) {
            initCanvas()
        }
    }

    /**
     * Draws the guide first, then the committed and preview layers scaled up by scaleHome, then
     * the center image at its own size, centered. When paused, only the guide is drawn.
     */
    override fun onDraw(canvas: Canvas) {
        outRectF.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.clipRect(outRectF)
        canvas.drawFilter = AppConstantUtil.paintFlagsDrawFilter
        /**Draw Game Line**/
        canvas.save()
        // The guide is drawn with its origin on the vertical middle, so its circles center on the
        // view.
        canvas.translate(0f, height / 2f)
        drawBaseLine(canvas)
        canvas.restore()
        if (isPause) {
            return
        }
        /**Draw Game**/
        if (::bitmapHome.isInitialized && ::cacheBitmap.isInitialized) {
            if (ImageUtil.isOk(bitmapHome)) {
                canvas.save()
                canvas.scale(scaleHome, scaleHome, 0f, 0f)
                canvas.drawBitmap(bitmapHome, 0f, 0f, null)
                canvas.drawBitmap(cacheBitmap, 0f, 0f, null)
                canvas.restore()
            }
        }
        /**Draw Center**/
        val centerBitmap = getBitmap(context, centerId)
        if (centerBitmap != null && ImageUtil.isOk(centerBitmap)) {
            canvas.drawBitmap(
                centerBitmap,
                (width - centerBitmap.width) / 2f,
                (height - centerBitmap.height) / 2f,
                centerPaint
            )
        }

    }

    /**
     * Draws four lines through the center at 0, 45, 90 and 135 degrees, each as long as the view
     * is wide, plus circles of radius width/2, width/4 and width/8.
     */
    private fun drawBaseLine(canvas: Canvas) {
        baseLinePaint.alpha = animAlpha
        baseCirclePaint.alpha = animAlpha
        val radius = width * 0.5f
        for (x in 0..3) {
            canvas.save()
            canvas.translate(width / 2f, 0f)
            canvas.rotate(x * 45f)
            val point1 = PointF(-radius, 0f)
            val point2 = PointF(radius, 0f)
            canvas.drawLine(point1.x, point1.y, point2.x, point2.y, baseLinePaint)
            canvas.restore()
        }

        val circleCore = PointF(width / 2f, 0f)
        canvas.drawCircle(circleCore.x, circleCore.y, radius, baseCirclePaint)
        canvas.drawCircle(circleCore.x, circleCore.y, radius * 0.5f, baseCirclePaint)
        canvas.drawCircle(circleCore.x, circleCore.y, radius * 0.25f, baseCirclePaint)
    }

    /**
     * Rotates by 360/lineNum around the view center before each copy, e.g. lineNum 6 draws at 60,
     * 120 … 360 degrees; with lineNum 0 nothing is drawn. The center is in view coordinates, so
     * callers first scale the canvas by 1/scaleHome. Two blurred colored passes under a white
     * stroke give a glow around a white core.
     */
    private fun drawAddPath(canvas: Canvas, path: Path) {
        canvas.save()
        for (x in 0 until lineNum) {
            canvas.rotate(360f / lineNum, width / 2f, height / 2f)
            canvas.drawPath(path, pathPaintBlur)
            canvas.drawPath(path, pathPaintBlur)
            canvas.drawPath(path, pathPaintBase)
        }
        canvas.restore()
    }

    /**
     * Clears the canvas, lays down tempBitmap, then replays each stroke with its own lineNum and
     * color. The blur paint color is then put back to chooseColor, because the loop changed it.
     */
    private fun reDraw(canvas: Canvas) {
        canvas.drawColor(0, PorterDuff.Mode.CLEAR)
        if (::tempBitmap.isInitialized) {
            if (ImageUtil.isOk(tempBitmap)) {
                canvas.drawBitmap(tempBitmap, 0f, 0f, null)
            }
        }
        gameConfigInfo.pathList.forEach {
            canvas.save()
            canvas.scale(1f / scaleHome, 1f / scaleHome, 0f, 0f)
            for (x in 0 until it.lineNum) {
                canvas.rotate(360f / it.lineNum, width / 2f, height / 2f)
                pathPaintBlur.color = it.color
                canvas.drawPath(it.path, pathPaintBlur)
                canvas.drawPath(it.path, pathPaintBlur)
                canvas.drawPath(it.path, pathPaintBase)
            }
            canvas.restore()
        }
        pathPaintBlur.color = chooseColor
    }

    /**
     * DOWN starts a stroke, MOVE extends it, and UP or CANCEL commits it to bitmapHome; after each
     * event the preview layer shows only the current stroke. Events are consumed only when a
     * config is loaded and isSave is false.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (this::gameConfigInfo.isInitialized && !isSave) {
            val tempX = event.x
            val tempY = event.y
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    mX = tempX
                    mY = tempY
                    pathCreate(mX, mY)
                }
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                    pathEnd()
                }
                MotionEvent.ACTION_MOVE -> {
                    val xDelta = abs(tempX - mX)
                    val yDelta = abs(tempY - mY)
                    // Moves under 3 px on both axes are skipped. E.g. from (100,100) to (104,101)
                    // adds a curve with control (100,100) ending at the midpoint (102,100.5),
                    // which smooths the line.
                    if (xDelta >= 3 || yDelta >= 3) {
                        pathMove(mX, mY, (tempX + mX) / 2f, (tempY + mY) / 2f)
                        mX = tempX
                        mY = tempY
                    }
                }
                else -> {}
            }
            // After pathEnd this is null, so nothing is drawn and the cleared preview stays empty.
            pathInfoTemp?.path?.let {
                if (::cacheCanvas.isInitialized) {
                    cacheCanvas.save()
                    cacheCanvas.scale(1f / scaleHome, 1f / scaleHome, 0f, 0f)
                    cacheCanvas.drawColor(0, PorterDuff.Mode.CLEAR)
                    drawAddPath(cacheCanvas, it)
                    cacheCanvas.restore()
                }
            }
            ViewCompat.postInvalidateOnAnimation(this)
            return true
        }
        return false
    }

    /**
     * The new stroke joins pathList and the history at once, so any reDraw during the stroke
     * includes it. It keeps the lineNum of the moment, so later changes to lineNum do not alter
     * it.
     */
    private fun pathCreate(mX: Float, mY: Float) {
        pathInfoTemp = gameConfigInfo.Info().apply {
            path = Path()
        }
        pathInfoTemp?.path!!.moveTo(mX, mY)
        pathInfoTemp?.addMoveTo(mX, mY)
        pathInfoTemp?.lineNum = lineNum
        gameConfigInfo.pathList.add(pathInfoTemp!!)
        addHistory(pathInfoTemp!!)
    }


    /**
     * Each segment goes both into the Path and into the Info through addQuadTo. Once size()
     * exceeds 100 the stroke is committed and a new one starts at the curve's end point, so
     * drawing goes on without a gap.
     */
    private fun pathMove(preX: Float, preY: Float, cX: Float, cY: Float) {
        pathInfoTemp?.path!!.quadTo(preX, preY, cX, cY)
        pathInfoTemp?.addQuadTo(preX, preY, cX, cY)
        if (pathInfoTemp!!.size() > 100) {
            pathEnd()
            pathCreate(cX, cY)
        }
    }

    /**
     * Draws the finished stroke onto bitmapHome at 1/scaleHome and clears the preview layer.
     */
    private fun pathEnd() {
        if (::canvasHome.isInitialized) {
            canvasHome.save()
            canvasHome.scale(1f / scaleHome, 1f / scaleHome, 0f, 0f)
            drawAddPath(canvasHome, pathInfoTemp?.path!!)
            canvasHome.restore()
            cacheCanvas.drawColor(0, PorterDuff.Mode.CLEAR)
        }
        pathInfoTemp = null
    }

    /**
     * On an IO thread, writes bitmapHome as code.png and a copy with the center image as
     * code_pre.png. It updates the Paper "config" entry and then passes the preview path to
     * function on the UI thread.
     */
    fun save(function: (String) -> Unit) {
        RxJavaUtil.runOnIOToUI(object : RxJavaUtil.RxTask<String>() {
            override fun onIOThreadBack(): String {
                val bigImagePath =
                    ConstantUtil.getImageFilesPath() + "${gameConfigInfo.code}.png"
                val preImagePath =
                    ConstantUtil.getImageFilesPath() + "${gameConfigInfo.code}_pre.png"
                FileUtil.CurrentTime.begin()
                //Save Bitmap Home
                if (this@GameCanvasView::bitmapHome.isInitialized) {
                    // Locks on bitmapHome during both writes.
                    synchronized(bitmapHome) {
                        //Save big image
                        val bigImagePathTemp = "$bigImagePath.temp.png"
                        ImageUtil.saveBitmap(bitmapHome, bigImagePathTemp)
                        // The image is first written under a temporary name and then renamed onto
                        // the final path.
                        File(bigImagePathTemp).renameTo(File(bigImagePath))
                        //Save pre image
                        val preBitmap = bitmapHome.copy(Bitmap.Config.ARGB_8888, true)
                        try {
                            val canvas = Canvas(preBitmap)
                            var centerBitmap =
                                BitmapFactory.decodeResource(resources, centerId)
                            if (centerBitmap == null) {
                                centerBitmap = BitmapFactory.decodeResource(
                                    resources,
                                    R.drawable.centre_1
                                )
                                AppConfigUtil.GAME_CONFIG_CENTRE_ID.setValue(R.drawable.centre_1)
                            }
                            centerBitmap.let { bitmap ->
                                val sWidth = DeviceUtil.getScreenWidth()
                                // Scales the center image by bitmap width over screen width so it
                                // keeps its on-screen proportion. E.g. 800/1080 ≈ 0.74 turns a 200
                                // px image into 148 px with startX (800-148)/2 = 326; drawing at
                                // startX/scale on the scaled canvas lands it at 326.
                                val scale = preBitmap.width / sWidth.toFloat()
                                val startX = (preBitmap.width - (bitmap.width * scale)) / 2
                                val startY = (preBitmap.height - (bitmap.height * scale)) / 2
                                canvas.save()
                                canvas.scale(scale, scale)
                                canvas.drawBitmap(bitmap, startX / scale, startY / scale, null)
                                canvas.restore()
                            }
                        } catch (ex: Exception) {
                            LogUtil.exception(ex)
                        }
                        // Reuses the big image's temporary name, which is free again because that
                        // file was already renamed.
                        val prePng = "$bigImagePath.temp.png"
                        ImageUtil.saveBitmap(preBitmap, prePng)
                        File(prePng).renameTo(File(preImagePath))
                    }
                }
                FileUtil.CurrentTime.stop("save")
                //Save to History
                val book = Paper.book("config")
                // An untouched drawing with no existing entry is not recorded. Otherwise the
                // stored entry, or a new IndexConfigInfo, gets the preview path and the center id.
                if (book.contains(gameConfigInfo.code) || gameConfigInfo.pathList.size > 0) {
                    val indexConfigInfo = book.read(gameConfigInfo.code, IndexConfigInfo())
                    indexConfigInfo.path = preImagePath
                    indexConfigInfo.centerId = centerId
                    Paper.book("config")
                        .write(gameConfigInfo.code, indexConfigInfo)
                }
                return preImagePath
            }

            override fun onUIThread(t: String) {
                function.invoke(t)
            }
        })
    }

    private fun putBitmap(resId: Int, bitmap: Bitmap) {
        imageLruCache.put(resId, bitmap)
    }

    /**
     * Returns the cached bitmap for the resource id, decoding and caching it on a miss or when the
     * cached bitmap fails ImageUtil.isOk.
     */
    private fun getBitmap(context: Context, resId: Int): Bitmap? {
        var tempBitmap: Bitmap? = imageLruCache.get(resId)
        if (!ImageUtil.isOk(tempBitmap)) {
            tempBitmap = BitmapFactory.decodeResource(context.resources, resId)
            if (ImageUtil.isOk(tempBitmap)) {
                putBitmap(resId, tempBitmap!!)
            }
        }
        return tempBitmap
    }

    /**
     * Removes the entries after historyPosition, the undone strokes, before appending. E.g. size 5
     * and position 2 removes two from the end, leaving three, and the new stroke becomes index 3.
     */
    private fun addHistory(info: GameConfigInfo.Info) {
        if (historyPosition >= 0 && historyPosition < historyList.size) {
            for (i in historyPosition + 1 until historyList.size) {
                historyList.removeAt(historyList.size - 1)
            }
        }
        info.color = pathPaintBlur.color
        historyList.add(info)
        historyPosition = historyList.size - 1
    }

}
