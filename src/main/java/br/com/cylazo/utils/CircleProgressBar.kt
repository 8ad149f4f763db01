/*
 * Draws a light grey full ring and, over it, an arc in colorPrimary that starts at the top and
 * sweeps clockwise progress × 3.6 degrees; 25 sweeps 90°. Setting progress redraws, and the
 * ObjectAnimator drives that same setter by the property name.
 */
package br.com.cylazo.utils

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import br.com.cylazo.R

/** A ring filled from 0 to 100. */
class CircleProgressBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    var progress = 0f
        set(value) {
            // invalidate schedules onDraw, so each animation step shows.
            field = value
            invalidate()
        }

    private val fundo = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = Color.LTGRAY }
    private val frente = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = context.getColor(R.color.colorPrimary) }
    private val area = RectF()

    override fun onDraw(canvas: Canvas) {
        // The stroke is a tenth of the width and the oval is inset by the same amount: a 200 px
        // wide view gets a 20 px stroke on an oval from 20 to 180.
        val espessura = width / 10f
        fundo.strokeWidth = espessura
        frente.strokeWidth = espessura
        area.set(espessura, espessura, width - espessura, height - espessura)
        canvas.drawOval(area, fundo)
        canvas.drawArc(area, -90f, progress * 360 / 100, false, frente)
    }

    fun setProgressWithAnimation(progress: Float, duration: Int) {
        // The name "progress" resolves to this class's getter and setter; with one value, the
        // animation runs from the current progress to the target.
        val animator = ObjectAnimator.ofFloat(this, "progress", progress)
        animator.duration = duration.toLong()
        animator.start()
    }
}
