/*
 * Draws a straight line through the middle of its view, either horizontal or vertical. The
 * orientation field drives the label, display name, resize axis and drawing path.
 * generateDefaultAttribute sets that field from the bundle's widget name, so it must run before
 * the orientation-dependent methods give the intended answers. The line is stroked with the border
 * paint, so its color and thickness come from the line resources.
 */
package com.prilanex.protodream.framework.mockup.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.ViewGroup
import com.prilanex.protodream.R
import com.prilanex.protodream.common.CommonValues
import com.prilanex.protodream.common.PistolLogger
import com.prilanex.protodream.framework.mockup.AvailableMockupWidget
import com.prilanex.protodream.framework.widget.ViewAttribute
import com.prilanex.protodream.framework.widget.container.MockupFrameContainer
import com.prilanex.protodream.framework.widget.container.MockupItemFrameContainer

class MockupLine(context: Context)
    : MockupShape(context)
{
    companion object
    {
        // Orientation values; they are also copied into ViewAttribute.orientation.
        const val HORIZONTAL = 0
        const val VERTICAL = 1
    }

    override var styleableType: Array<MockupWidget.StyleableType> = arrayOf(MockupWidget.StyleableType.SHAPE_STYLE)
    override var parentTag: String? = null
    override fun getWidgetLabel(): String = if(orientation == HORIZONTAL) AvailableMockupWidget.HORIZONTAL_LINE.name else AvailableMockupWidget.VERTICAL_LINE.name

    /**
     * Only HORIZONTAL is tested, so any other value acts as vertical in the label, name and resize
     * type.
     */
    var orientation: Int = HORIZONTAL

    override val shapePaint: Paint
    override val borderPaint: Paint = generateDefaultBorderPaint()

    /**
     * A single Path is reused across draws. It is reset each time so that earlier segments do not
     * pile up.
     */
    private val linePath = Path()

    init
    {
        borderPaint.apply {
            this.color = ContextCompat.getColor(context, R.color.mockup_line_color)
            // The stroke width is the visible thickness of the line.
            this.strokeWidth = context.resources.getDimension(R.dimen.mockup_line_size)
        }
        // the line itself is drawn with the border paint
        shapePaint = borderPaint
    }

    /**
     * The line runs through the middle of the view, drawn anew each time. Integer division floors
     * the midpoint: on a 200x11 view a horizontal line goes from (0,5) to (200,5).
     */
    override fun drawShape(canvas: Canvas)
    {
        // An orientation other than 0 or 1 matches neither branch and draws nothing.
        when(orientation)
        {
            HORIZONTAL ->
            {
                linePath.apply {
                    this.reset()
                    this.moveTo(0F, (height / 2).toFloat())
                    this.lineTo(width.toFloat(), (height / 2).toFloat())
                }
                canvas.drawPath(linePath, shapePaint)
            }
            VERTICAL ->
            {
                linePath.apply {
                    this.reset()
                    this.moveTo((width / 2).toFloat(), 0F)
                    this.lineTo((width / 2).toFloat(), height.toFloat())
                }
                canvas.drawPath(linePath, shapePaint)
            }
        }
    }

    /**
     * Only the length axis can be resized; the thickness stays at the frame size dimension.
     */
    override fun getResizableType(): MockupWidget.ResizableType = if(orientation == HORIZONTAL) MockupWidget.ResizableType.WIDTH_RESIZABLE else MockupWidget.ResizableType.HEIGHT_RESIZABLE

    override fun getMockupWidgetName(): String = if(orientation == HORIZONTAL) context.getString(R.string.horizontal_line) else context.getString(R.string.vertical_line)

    override fun generateDefaultAttribute(container: ViewGroup, bundle: Bundle?): ViewAttribute
    {
        // bundle must not be null or this throws. Any widget_name other than
        // HORIZONTAL_LINE, including a missing key, gives VERTICAL.
        orientation = if(bundle!!.getString(CommonValues.KEY_WIDGET_NAME) == AvailableMockupWidget.HORIZONTAL_LINE.name) HORIZONTAL else VERTICAL

        // The orientation is assigned above before the attribute is built, so the copied value
        // matches the bundle.
        PistolLogger.LOGE("orientation: $orientation")

        var viewAttribute = ViewAttribute().apply {
            this.orientation = this@MockupLine.orientation
        }
        when(container)
        {
            is MockupFrameContainer ->
            {
                when(orientation)
                {
                    HORIZONTAL ->
                    {
                        // A horizontal line gets a fixed pixel height and a width of 60% of the
                        // frame container.
                        viewAttribute.height = context.resources.getDimensionPixelSize(R.dimen.mockup_line_frame_size)
                        viewAttribute.widthPercent = 0.6F
                    }
                    VERTICAL ->
                    {
                        // A vertical line mirrors this, with a fixed width and 60% of the height.
                        viewAttribute.width = context.resources.getDimensionPixelSize(R.dimen.mockup_line_frame_size)
                        viewAttribute.heightPercent = 0.6F
                    }
                }
            }
            is MockupItemFrameContainer ->
            {
                when(orientation)
                {
                    HORIZONTAL ->
                    {
                        viewAttribute.height = context.resources.getDimensionPixelSize(R.dimen.mockup_line_frame_size)
                        // In an item frame the line spans 70% instead of 60%.
                        viewAttribute.widthPercent = 0.7F
                    }
                    VERTICAL ->
                    {
                        viewAttribute.width = context.resources.getDimensionPixelSize(R.dimen.mockup_line_frame_size)
                        viewAttribute.heightPercent = 0.7F
                    }
                }
            }
            else ->
            {
                // Other containers get a fresh ViewAttribute, replacing the one that carried the
                // orientation.
                viewAttribute = ViewAttribute()
            }
        }
        return viewAttribute
    }
}
