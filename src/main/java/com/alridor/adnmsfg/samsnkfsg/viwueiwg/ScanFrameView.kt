package com.alridor.adnmsfg.samsnkfsg.viwueiwg

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.hzlc.qr.sssewm.R
import kotlin.math.min

/**
 * Scan viewfinder laid over the camera preview (same size): dims everything but a centred square
 * of 70% of the shorter side and marks its corners. Only codes inside this square are accepted.
 */
class ScanFrameView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val frame = Rect()
    private val maskPaint = Paint().apply { color = 0x80000000.toInt() }
    private val cornerPaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.colorAccent)
        style = Paint.Style.STROKE
        strokeWidth = 4 * resources.displayMetrics.density
    }
    private val borderPaint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = resources.displayMetrics.density
    }

    /** The scan frame in this view's (= the preview view's) pixels; empty before layout. */
    fun getFrameRect(): Rect = Rect(frame)

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        val side = (min(w, h) * 0.7f).toInt()
        frame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2)
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val f = frame
        canvas.drawRect(0f, 0f, w, f.top.toFloat(), maskPaint)
        canvas.drawRect(0f, f.top.toFloat(), f.left.toFloat(), f.bottom.toFloat(), maskPaint)
        canvas.drawRect(f.right.toFloat(), f.top.toFloat(), w, f.bottom.toFloat(), maskPaint)
        canvas.drawRect(0f, f.bottom.toFloat(), w, height.toFloat(), maskPaint)
        canvas.drawRect(f, borderPaint)
        val len = f.width() / 8f
        for ((x, sx) in listOf(f.left.toFloat() to 1, f.right.toFloat() to -1)) {
            for ((y, sy) in listOf(f.top.toFloat() to 1, f.bottom.toFloat() to -1)) {
                canvas.drawLine(x, y, x + sx * len, y, cornerPaint)
                canvas.drawLine(x, y, x, y + sy * len, cornerPaint)
            }
        }
    }
}
