/*
 * Draws an ellipse mockup widget. The fill uses shapeRectF with shapePaint, and the outline uses
 * borderRectF with borderPaint, both from MockupShape. Its default size is set as a fraction of
 * the container it is placed in.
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

class MockupOval(context: Context)
    : MockupShape(context)
{
    /**
     * Unlike the line, the oval also offers the shadow style section.
     */
    override var styleableType: Array<MockupWidget.StyleableType> = arrayOf(MockupWidget.StyleableType.SHAPE_STYLE,
                                                                            MockupWidget.StyleableType.SHADOW_STYLE)

    override var parentTag: String? = null

    override fun getWidgetLabel(): String = AvailableMockupWidget.CIRCLE.name

    override val shapePaint: Paint = generateDefaultShapePaint()

    override val borderPaint: Paint = generateDefaultBorderPaint()

    /**
     * The oval fills whatever rectangle it is given, so it is a circle only when that rectangle is
     * square.
     */
    override fun drawShape(canvas: Canvas) { canvas.drawOval(shapeRectF, shapePaint) }

    override fun drawBorder(canvas: Canvas) { canvas.drawOval(borderRectF, borderPaint) }

    override fun getMockupWidgetName(): String = context.getString(R.string.circle)

    override fun generateDefaultAttribute(container: ViewGroup, bundle: Bundle?) : ViewAttribute
    {
        val viewAttribute: ViewAttribute

        when(container)
        {
            is MockupFrameContainer ->
            {
                viewAttribute = ViewAttribute().apply {
                    // A frame container gives a size of 20%; an item frame gives 40%.
                    this.sizePercent = 0.2F
                }
            }
            is MockupItemFrameContainer ->
            {
                viewAttribute = ViewAttribute().apply {
                    this.sizePercent = 0.4F
                }
            }
            else ->
            {
                viewAttribute = ViewAttribute()
            }
        }
        return viewAttribute
    }
}
