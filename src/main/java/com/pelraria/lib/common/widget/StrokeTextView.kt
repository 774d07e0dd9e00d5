/*
 * Draws each frame in two passes. The first pass draws the text layout as a dark gray stroke; the
 * second is TextView's own drawing on top. The fill covers the inner half of the stroke, so only
 * the outer half shows as an outline.
 */
package com.pelraria.lib.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.TextView

/** A TextView whose text is drawn with a dark outline under its fill. */
class StrokeTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {

    override fun onDraw(canvas: Canvas) {
        val textLayout = layout
        // Before the first layout pass there is no Layout, so only the normal text is drawn.
        if (textLayout != null) {
            paint.style = Paint.Style.STROKE
            // The stroke scales with the text size: 48 px text gives a 6 px stroke, of which about
            // 3 px shows outside each glyph.
            paint.strokeWidth = textSize / 8
            paint.color = Color.DKGRAY
            canvas.save()
            // Layout.draw paints at the canvas origin, so the canvas is first moved to where
            // TextView places its text. save and restore keep this shift out of the fill pass.
            canvas.translate(compoundPaddingLeft.toFloat(), extendedPaddingTop.toFloat())
            textLayout.draw(canvas)
            canvas.restore()
            // The shared paint must be back on FILL before super.onDraw; left on STROKE, the
            // normal pass would draw hollow glyphs as well.
            paint.style = Paint.Style.FILL
        }
        super.onDraw(canvas)
    }
}
