/*
 * Base view for mockup shapes that holds a fill paint, a border paint, a corner radius and a
 * shadow offset, and turns style levels into these pixel values. On layout, and on immediate
 * shadow or border changes, it first fits the shape rectangle inside the view, leaving room on the
 * side the shadow falls, and then insets the border rectangle from it. Subclasses draw into these
 * two rectangles. With drawImmediately false, paints and values change but the rectangles stay as
 * they are until the next layout.
 */
package com.prilanex.protodream.framework.mockup.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView

import com.prilanex.protodream.R
import com.prilanex.protodream.common.PistolLogger
import com.prilanex.protodream.framework.mockup.LineEffect
import com.prilanex.protodream.framework.mockup.widget.style.MockupShapeStyleable

abstract class MockupShape(context: Context): ImageView(context), MockupShapeStyleable {

    var roundRadius = 0.0f
        private set

    abstract val shapePaint: Paint
    abstract val borderPaint: Paint

    val shapeRectF = RectF()
    val borderRectF = RectF()

    /**
     * Shadow offset in pixels. Positive x or y casts the shadow right or down, and negative values
     * cast it left or up.
     */
    private val shadowInfo = PointF(0.0f, 0.0f)

    init {
        // Clears the will-not-draw flag so the framework calls onDraw for this view.
        setWillNotDraw(false)
    }

    abstract fun drawShape(canvas: Canvas)
    open fun drawBorder(canvas: Canvas) {
        // This method implementation is empty.
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        PistolLogger.LOGE("x: $x y: $y l: $left t: $top r: $right b: $bottom")

        // The shape rectangle must be updated first, because the border rectangle is inset from
        // it.
        updateShapeRect()
        updateBorderRect()
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        canvas?.let {
            drawShape(it)
            // A zero stroke width skips the border entirely rather than drawing a hairline.
            if (isBorderDrawing()) drawBorder(it)
        }
    }

    /**
     * Subclasses call this to initialise shapePaint. Besides setting up the fill, it puts this
     * view on a software layer that uses the new paint.
     */
    fun generateDefaultShapePaint() = Paint().apply {
        color = ContextCompat.getColor(context, R.color.mockup_rectangle_default_bg)
        style = Paint.Style.FILL
        isAntiAlias = true
        // shadow layers need software rendering
        setLayerType(View.LAYER_TYPE_SOFTWARE, this)
    }

    fun generateDefaultBorderPaint() = Paint().apply {
        color = Color.BLACK
        style = Paint.Style.STROKE
        isAntiAlias = true
        strokeWidth = 0.0f
        pathEffect = null
    }

    // leaves room for the shadow on the side it is cast to
    private fun updateShapeRect() {
        with (shapeRectF) {
            // In a 100 px wide view, shadow x 10 gives left 0 and right 90, and shadow x -10 gives
            // left 10 and right 100. The y offset and the height work the same way.
            left = if (shadowInfo.x < 0.0f) -shadowInfo.x else 0.0f
            top = if (shadowInfo.y < 0.0f) -shadowInfo.y else 0.0f
            right = if (shadowInfo.x > 0.0f) width - shadowInfo.x else width.toFloat()
            bottom = if (shadowInfo.y > 0.0f) height - shadowInfo.y else height.toFloat()
            PistolLogger.LOGE("l: $left t: $top r: $right b: $bottom")
        }
    }

    private fun updateBorderRect() {
        with (borderRectF) {
            // The stroke is centred on the path, so insetting by half its width keeps the border
            // inside the shape rectangle. A 4 px stroke insets each side by 2 px.
            left = shapeRectF.left + borderWidth / 2.0f
            top = shapeRectF.top + borderWidth / 2.0f
            right = shapeRectF.right - borderWidth / 2.0f
            bottom = shapeRectF.bottom - borderWidth/ 2.0f
        }
    }

    private fun isBorderDrawing() = (borderWidth > 0.0f)

    private val borderWidth
        get() = borderPaint.strokeWidth

    override val shapeBackgroundColor: Int
        get() = shapePaint.color

    override fun applyShapeBackgroundColor(colorHex: String, drawImmediately: Boolean) {
        // Prepends "#" to the hex string. Color.parseColor throws IllegalArgumentException if the
        // result is not a colour format it accepts.
        applyShapeBackgroundColor(Color.parseColor("#$colorHex"), drawImmediately)
    }

    override fun applyShapeBackgroundColor(color: Int, drawImmediately: Boolean) {
        shapePaint.color = color
        if (drawImmediately) invalidate()
    }

    override val roundRadiusLevel: Int
        get() = pxToStyleLevel(roundRadius)

    override fun applyRoundRadiusLevel(level: Int, drawImmediately: Boolean) {
        roundRadius = styleLevelToPx(level)
        if (drawImmediately) invalidate()
    }

    override val borderColor: Int
        get() = borderPaint.color

    override fun applyBorderColor(colorHex: String, drawImmediately: Boolean) {
        applyBorderColor(Color.parseColor("#$colorHex"), drawImmediately)
    }

    override fun applyBorderColor(color: Int, drawImmediately: Boolean) {
        borderPaint.color = color
        if (drawImmediately) invalidate()
    }

    override val borderSizeLevel: Int
        get() = pxToStyleLevel(borderPaint.strokeWidth)

    override fun applyBorderSizeLevel(level: Int, drawImmediately: Boolean) {
        borderPaint.strokeWidth = styleLevelToPx(level)
        PistolLogger.LOGE("level: $level width: ${borderPaint.strokeWidth}")
        // The border rectangle is recomputed only on this path. Otherwise the new width waits for
        // the next layout.
        if (drawImmediately) {
            updateBorderRect()
            invalidate()
        }
    }

    override val borderType: LineEffect.Type
        get() {
            // A null path effect counts as a solid stroke. Any other effect is read back as a
            // LinePathEffect to get its type.
            return if (borderPaint.pathEffect == null) LineEffect.Type.STROKE
                    else (borderPaint.pathEffect as LineEffect.LinePathEffect).type
        }

    override fun applyBorderType(type: LineEffect.Type, drawImmediately: Boolean) {
        borderPaint.pathEffect = LineEffect.create(context, type).pathEffect
        if (drawImmediately) invalidate()
    }

    override val shadowXLevel: Int
        get() = pxToStyleLevel(shadowInfo.x)

    override fun applyShadowXLevel(level: Int, drawImmediately: Boolean) {
        shadowInfo.x = styleLevelToPx(level)
        // Passes both current offsets, so changing x keeps the existing y shadow.
        // applyShadowYLevel does the same for the y axis.
        shapePaint.setShadowLayer(MockupShapeStyleable.SHADOW_RADIUS, shadowInfo.x, shadowInfo.y, MockupShapeStyleable.SHADOW_COLOR)
        if (drawImmediately) {
            // The shadow decides how much room the shape rectangle gives up, so both rectangles
            // are recomputed.
            updateShapeRect()
            updateBorderRect()
            invalidate()
        }
    }

    override val shadowYLevel: Int
        get() = pxToStyleLevel(shadowInfo.y)

    override fun applyShadowYLevel(level: Int, drawImmediately: Boolean) {
        shadowInfo.y = styleLevelToPx(level)
        shapePaint.setShadowLayer(MockupShapeStyleable.SHADOW_RADIUS, shadowInfo.x, shadowInfo.y, MockupShapeStyleable.SHADOW_COLOR)
        if (drawImmediately) {
            updateShapeRect()
            updateBorderRect()
            invalidate()
        }
    }
}
