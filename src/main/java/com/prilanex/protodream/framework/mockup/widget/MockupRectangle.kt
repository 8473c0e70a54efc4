/*
 * Draws a rounded rectangle: it fills the shape rectangle that MockupShape keeps up to date and,
 * when the border width is above zero, strokes the inset border rectangle with the same corner
 * radius. It offers shape and shadow styling and takes its label from the RECTANGLE entry.
 */
package com.prilanex.protodream.framework.mockup.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.view.ViewGroup

import com.prilanex.protodream.R
import com.prilanex.protodream.framework.mockup.AvailableMockupWidget
import com.prilanex.protodream.framework.widget.ViewAttribute
import com.prilanex.protodream.framework.widget.container.MockupFrameContainer
import com.prilanex.protodream.framework.widget.container.MockupItemFrameContainer

class MockupRectangle(context: Context): MockupShape(context) {

    override var parentTag: String? = null
    override var styleableType: Array<MockupWidget.StyleableType> = arrayOf(MockupWidget.StyleableType.SHAPE_STYLE, MockupWidget.StyleableType.SHADOW_STYLE)

    /**
     * Both paints are built while the subclass is being constructed, so each view instance owns
     * its own Paint objects.
     */
    override val shapePaint: Paint = generateDefaultShapePaint()
    override val borderPaint: Paint = generateDefaultBorderPaint()

    override fun getWidgetLabel(): String {
        return AvailableMockupWidget.RECTANGLE.name
    }

    override fun drawShape(canvas: Canvas) {
        canvas.drawRoundRect(shapeRectF, roundRadius, roundRadius, shapePaint)
    }

    override fun drawBorder(canvas: Canvas) {
        canvas.drawRoundRect(borderRectF, roundRadius, roundRadius, borderPaint)
    }

    override fun getMockupWidgetName(): String {
        return context.getString(R.string.rectangle)
    }

    override fun generateDefaultAttribute(container: ViewGroup, bundle: Bundle?): ViewAttribute {
        return ViewAttribute().apply {
            // Frame containers get a 0.2 size share and item frame containers get 0.4. Any other
            // container keeps the ViewAttribute defaults.
            when (container) {
                is MockupFrameContainer -> sizePercent = 0.2f
                is MockupItemFrameContainer -> sizePercent = 0.4f
            }
        }
    }
}
