package com.alridor.adnmsfg.comiccamera

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

/** Scan line sweeping down over the picture while it is being translated; runs only while shown. */
class ScannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val lineHeight = 6 * resources.displayMetrics.density
    /** Position of the line as a fraction of the height. */
    private var fraction = 0f
    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 2000
        repeatCount = ValueAnimator.INFINITE
        addUpdateListener {
            fraction = it.animatedValue as Float
            invalidate()
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        updateAnimation()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateAnimation()
    }

    override fun onDetachedFromWindow() {
        animator.cancel()
        super.onDetachedFromWindow()
    }

    /** Not attached yet (also while the View constructor applies the visibility): nothing runs. */
    private fun updateAnimation() {
        if (!isAttachedToWindow) return
        if (isShown) { if (!animator.isStarted) animator.start() } else animator.cancel()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val y = fraction * (height - lineHeight)
        paint.shader = LinearGradient(0f, y, 0f, y + lineHeight, 0x0000C853, 0xFF00C853.toInt(), Shader.TileMode.CLAMP)
        canvas.drawRect(0f, y, width.toFloat(), y + lineHeight, paint)
    }
}
