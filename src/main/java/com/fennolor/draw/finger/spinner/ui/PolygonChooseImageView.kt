/*
 * Draws an octagon tile that is filled with the color of a ColorEnum and, while the view is
 * selected, outlined with a white centre ring and border. onMeasure takes its size from a decoded
 * drawable, or 80dp when that fails. onDraw builds the octagon path once from the laid-out width
 * and clips all drawing to it. The fill appears only after initData supplies a color.
 */
package com.fennolor.draw.finger.spinner.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

import com.fennolor.draw.finger.spinner.R
import com.fennolor.draw.finger.spinner.info.ColorEnum
import com.fennolor.draw.finger.spinner.utils.AppConstantUtil
import com.tjbaobao.framework.utils.ImageUtil
import com.tjbaobao.framework.utils.Tools

class PolygonChooseImageView : View {
    /**
     * Decoded once in the first onMeasure and read only for its width and height.
     */
    private var bitmap: Bitmap? = null
    /**
     * Built lazily in onDraw from the width at that moment, so later size changes keep the first
     * radius.
     */
    private var pathRegularPolygon: Path? = null
    private lateinit var paint: Paint
    private lateinit var paintGradient: Paint
    private var bgEnum: ColorEnum? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    private fun initView(context: Context) {
        paint = Paint()
        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE
        paint.color = Color.WHITE
        paintGradient = Paint()
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    fun initData(bgEnum: ColorEnum) {
        // No fill is drawn until this is set; invalidate queues a redraw with the new color.
        this.bgEnum = bgEnum
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.ic_music_default_selected)
        }
        if (ImageUtil.isOk(bitmap)) {
            setMeasuredDimension(bitmap!!.width, bitmap!!.height)
        } else {
            // Fallback when the resource gives no usable bitmap: an exact 80dp spec for both
            // sides, so the view is square.
            val size = MeasureSpec.makeMeasureSpec(Tools.dpToPx(80), MeasureSpec.EXACTLY)
            super.onMeasure(size, size)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (pathRegularPolygon == null) {
            // Radius is half the width, so the vertices reach the left and right edges; the path
            // is cached after this.
            pathRegularPolygon = createRegularPolygon(width / 2f, 8, false)
        }
        canvas.drawFilter = AppConstantUtil.paintFlagsDrawFilter
        // Both offsets use width, so the octagon is centred only when the height matches the
        // width.
        canvas.translate(width / 2f, width / 2f)
        // Half of the 45-degree step between vertices, which moves the vertices off the axes so
        // that edges lie flat at top, bottom and sides.
        canvas.rotate(22.5f)
        canvas.clipPath(pathRegularPolygon!!)
        val w = width
        if (pathRegularPolygon != null) {
            canvas.save()
            // The fill covers 80% of the octagon and leaves a margin inside the clip.
            canvas.scale(0.8f, 0.8f)
            if (bgEnum != null) {
                // reset returns the paint to FILL style, so the polygon is filled rather than
                // stroked.
                paintGradient.reset()
                paintGradient.isAntiAlias = true
                paintGradient.color = bgEnum!!.color
                canvas.drawPath(pathRegularPolygon!!, paintGradient)
            }
            canvas.restore()

            if (isSelected) {
                // For example, width 100 gives a 2px stroke and a centre circle of radius 10.
                paint.strokeWidth = w * 0.02f
                canvas.drawCircle(0f, 0f, w / 2f * 0.2f, paint)
                canvas.drawPath(pathRegularPolygon!!, paint)
            }
        }
    }

    /**
     * 获取正多边形路径
     * @param r 外切圆半径
     * @param n 多边形边数
     * @return 目标Path
     */
    private fun createRegularPolygon(r: Float, n: Int, isStar: Boolean): Path {
        val path = Path()
        var reg = 0f
        if (n % 2 == 0) {//偶数边
            // Inner radius for star points, using whole-degree angles from integer division; with
            // isStar false, as onDraw passes it, reg is never read.
            reg = r * (cos(360 / n / 2) - sin(360 / n / 2) * sin(90 - 360 / n) / cos(90 - 360 / n))
        } else {// 奇数边
            reg = r * sin(360 / n / 4) / sin(180 - 360 / n / 2 - 360 / n / 4)
        }
        for (i in 0 until n) {
            if (i == 0) {//起始点
                // Vertex i lies at 360/n*i degrees on the circumscribed circle; for n=8 and r=50,
                // i=1 gives 45 degrees, about (35.36, 35.36).
                path.moveTo(r * cos(360 / n * i), r * sin(360 / n * i))
            } else {//其他点
                path.lineTo(r * cos(360 / n * i), r * sin(360 / n * i))
            }
            if (isStar) {
                // Adds a point at radius reg, halfway in angle to the next vertex, which forms the
                // star's inner corner.
                path.lineTo(reg * cos(360 / n * i + 360 / n / 2), reg * sin(360 / n * i + 360 / n / 2))
            }
        }
        path.close()//闭合
        return path
    }

    private fun sin(num: Int): Float {
        // Converts whole degrees to radians and narrows the result to Float for Path coordinates.
        return Math.sin(num * Math.PI / 180).toFloat()
    }

    private fun cos(num: Int): Float {
        return Math.cos(num * Math.PI / 180).toFloat()

    }
}
