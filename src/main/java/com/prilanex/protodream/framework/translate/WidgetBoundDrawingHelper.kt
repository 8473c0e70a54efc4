/*
 * Draws selection outlines, resize handles and a fading red reminder outline for mockup containers
 * onto a host view's canvas. Callers report selection, mode, ungroup and translate events, and
 * each handler updates the list of bound summaries and the handle flag, then invalidates the host
 * so that its draw pass calls draw. Handles are drawn for every summary while the flag is set, but
 * the per-handle entries of ResizeToolRectInfo are shared and refilled during each draw. Because
 * of that, containsResizeTool reports on the rectangles left by the last draw. After an ungroup, a
 * value animator fades the reminder rectangles to transparent and then drops them.
 */
package com.prilanex.protodream.framework.translate

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.support.v4.content.ContextCompat
import android.view.View

import com.prilanex.protodream.R
import com.prilanex.protodream.app.widget.SimpleAnimatorListener
import com.prilanex.protodream.framework.mockup.widget.MockupWidget
import com.prilanex.protodream.framework.widget.container.MockupFlexibleContainer

/**
 * Length of the reminder fade in milliseconds, as ValueAnimator reads its duration.
 */
const val REMIND_BOUND_ANIMATION_DURATION = 1500L

class WidgetBoundDrawingHelper(private val drawingContainer: View) : OnTranslateListener {
    /**
     * Order matters: a finished translate and handle hit-testing both read index 0.
     */
    private val widgetBoundRectList = mutableListOf<WidgetBoundSummary>()
    private val resizeToolSize = drawingContainer.context.resources.getDimension(R.dimen.resize_tool_size)
    private val minimumTouchSize = drawingContainer.context.resources.getDimension(R.dimen.minimum_touch_size)
    private val boundPaint = Paint().apply {
        isAntiAlias = true
        strokeWidth = drawingContainer.context.resources.getDimension(R.dimen.bound_align_size)
        style = Paint.Style.STROKE
        color = ContextCompat.getColor(drawingContainer.context, R.color.resize_tool_and_boundary_color)
    }
    /**
     * Copies the outline stroke settings; only its color differs, and the fade later rewrites its
     * alpha.
     */
    private val remindBoundPaint = Paint(boundPaint).apply {
        color = Color.argb(255, 255, 0, 0)
    }
    private val resizeToolPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
        color = ContextCompat.getColor(drawingContainer.context, R.color.resize_tool_and_boundary_color)
    }

    /**
     * Controls both drawing the handles and hit-testing them, so hidden handles cannot be grabbed.
     */
    private var isResizeToolDraw = false

    private var remindAnimatorListener: SimpleAnimatorListener? = null
    private var remindBoundAnimator: ValueAnimator? = null

    /**
     * Non-null only while a reminder fade is running; the animation end handler clears it.
     */
    private var remindBoundRectFList: MutableList<RectF>? = null

    /**
     * Every bound is cleared first. A remaining container becomes the only bound, with handles
     * shown; null leaves nothing outlined, and the host is redrawn either way.
     */
    fun onFinishedMultiSelectMode(remainContainer: MockupFlexibleContainer?) {
        widgetBoundRectList.clear()
        remainContainer?.let {
            isResizeToolDraw = true
            widgetBoundRectList.add(WidgetBoundSummary(it.tag, WidgetBoundRect(resizeToolSize, minimumTouchSize,
                    it.parentWidth, it.parentHeight).apply {
                it.getContainerRect(this)
            }, it.resizableType))
        }
        invalidate()
    }

    /**
     * Handles show in translate mode and hide while attributes are being adjusted.
     */
    fun onContainerSelectModeChanged(container: MockupFlexibleContainer, selectType: MockupFlexibleContainer.SelectType) {
        isResizeToolDraw = when (selectType) {
            MockupFlexibleContainer.SelectType.MODE_ADJUST_ATTRIBUTE -> false
            MockupFlexibleContainer.SelectType.MODE_TRANSLATE -> true
        }
        invalidate()
    }

    /**
     * Ending a running fade runs its end handler, which removes the old reminder rectangles before
     * the new bound is added.
     */
    fun onContainerSelected(container: MockupFlexibleContainer, isMultiSelectMode: Boolean) {
        remindBoundAnimator?.end()

        isResizeToolDraw = !isMultiSelectMode
        if (isResizeToolDraw) {
            ResizeToolRectInfo.init()
        }
        // This appends rather than replaces, so in multi-select several outlines build up while
        // handles stay hidden.
        widgetBoundRectList.add(WidgetBoundSummary(container.tag, WidgetBoundRect(resizeToolSize, minimumTouchSize,
                container.parentWidth, container.parentHeight).apply { container.getContainerRect(this) },
                container.resizableType))
        invalidate()
    }

    fun onUngroupComplete(remindBoundRectFList: MutableList<RectF>, oldContainer: MockupFlexibleContainer) {
        // Skips its own redraw; the fade's update callbacks invalidate the host.
        forceDismissBound(oldContainer, false)

        this.remindBoundRectFList = remindBoundRectFList
        startRemindBoundAnimation()
    }

    private fun forceDismissBound(container: MockupFlexibleContainer, immediatelyDraw: Boolean = true) {
        deleteBoundByTag(container.tag)
        if (immediatelyDraw) {
            invalidate()
        }
    }

    fun onContainerUnSelected(container: MockupFlexibleContainer) {
        forceDismissBound(container)
    }

    private fun deleteBoundByTag(tag: String) {
        // Only the first summary with a matching tag is removed.
        val position = widgetBoundRectList.indexOfFirst { it.tag == tag }
        if (position >= 0) {
            widgetBoundRectList.removeAt(position)
        }
    }

    override fun onTranslate(event: TranslateEvent) {
        when (event.action) {
            TranslateEvent.ACTION_STARTED -> {
                // Other start events leave the handle state unchanged.
                if (event.eventType == TranslateEvent.TRANSLATE_MOVE_EVENT) {
                    isResizeToolDraw = false
                    invalidate()
                }
            }
            // After any finished translate, handles reappear and the first bound is refreshed from
            // the moved view, so at least one bound is expected.
            TranslateEvent.ACTION_FINISHED -> {
                isResizeToolDraw = true
                event.view.getContainerRect(widgetBoundRectList[0].boundRect, true)
                invalidate()
            }
        }
    }

    fun requestRedrawContainerBound(container: MockupFlexibleContainer, useLayoutParams: Boolean = false) {
        // A container whose bound is not shown has nothing to redraw.
        widgetBoundRectList.find { it.tag == container.tag }?.let {
            container.getContainerRect(it.boundRect, useLayoutParams)
            invalidate()
        }
    }

    /**
     * A null canvas draws nothing. An empty bound skips its outline but can still get handles, and
     * the reminder rectangles are drawn last, on top.
     */
    fun draw(canvas: Canvas?) {
        canvas?.let {
            for ((_, boundRect, resizableType) in widgetBoundRectList) {
                if (!boundRect.isEmpty) canvas.drawRect(boundRect, boundPaint)
                if (isResizeToolDraw) {
                    ResizeToolInfo.availableValues(resizableType).forEach {
                        drawResizeTool(canvas, boundRect, it)
                    }
                }
            }

            remindBoundRectFList?.forEach { canvas.drawRect(it, remindBoundPaint) }
        }
    }

    private fun drawResizeTool(canvas: Canvas?, widgetBoundRect: WidgetBoundRect, toolInfo: ResizeToolInfo) {
        canvas?.drawRect(widgetBoundRect.getResizeToolDrawingRect(toolInfo), resizeToolPaint)
    }

    private fun invalidate() = drawingContainer.invalidate()

    private fun startRemindBoundAnimation() {
        RemindBoundAnimatorListener().let {
            remindAnimatorListener = it
            // Animated values run from 255 to 0 and are used as the reminder color's alpha, so the
            // red starts opaque and ends fully transparent.
            remindBoundAnimator = ValueAnimator.ofInt(255, 0).apply {
                duration = REMIND_BOUND_ANIMATION_DURATION
                addUpdateListener(it)
                addListener(it)
            }
            remindBoundAnimator?.start()
        }
    }

    /**
     * Fades the remind bound color out and clears the remind state when the animation ends.
     */
    inner class RemindBoundAnimatorListener : SimpleAnimatorListener(),
            ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator?) {
            animation?.let {
                remindBoundPaint.color = Color.argb(it.animatedValue as Int, 255, 0, 0)
                invalidate()
            }
        }

        /**
         * Detaches both listeners and clears the reminder state, so the next ungroup starts with a
         * new animator and list; clearing also empties the list the caller passed in.
         */
        override fun onAnimationEnd(animation: Animator?) {
            super.onAnimationEnd(animation)

            animation?.let {
                (it as ValueAnimator).removeUpdateListener(this@RemindBoundAnimatorListener)
                it.removeAllListeners()

                remindBoundRectFList?.clear()
                remindBoundRectFList = null

                remindBoundAnimator = null
                remindAnimatorListener = null
            }
        }
    }

    /**
     * Returns null when there are no bounds or the handles are hidden; otherwise it checks the
     * shared handle rectangles filled by the last draw.
     */
    fun containsResizeTool(x: Float, y: Float): ResizeToolInfo? {
        return if (widgetBoundRectList.isEmpty() || !isResizeToolDraw) null else
            widgetBoundRectList[0].boundRect.containsResizeTool(x, y)
    }

    /**
     * The rectangle itself is the container bound; the parent size decides when the handles move
     * inside the bound.
     */
    class WidgetBoundRect(private val resizeToolSize: Float, private val minimumTouchSize: Float,
                          private val boundMaximumWidth: Int, private val boundMaximumHeight: Int) : RectF() {
        /**
         * The first handle whose non-empty touch rectangle holds the point wins, and it is mapped
         * to ResizeToolInfo by its enum name.
         */
        fun containsResizeTool(x: Float, y: Float): ResizeToolInfo? {
            ResizeToolRectInfo.values().forEach {
                if (!it.boundRect.isEmpty && it.boundRect.contains(x, y)) {
                    return ResizeToolInfo.valueOf(it.name)
                }
            }

            return null
        }

        /**
         * Fills two rectangles per handle: a touch area of minimumTouchSize and a drawn square of
         * resizeToolSize, placed by the same rules. For a bound from 100 to 300 with size 20, a
         * centered handle spans 190 to 210.
         */
        fun getResizeToolDrawingRect(toolInfo: ResizeToolInfo): RectF {
            val toolRectInfo = ResizeToolRectInfo.valueOf(toolInfo.name)
            toolRectInfo.boundRect.apply {
                left = resolveResizeToolRectLeft(toolInfo, minimumTouchSize)
                top = resolveResizeToolRectTop(toolInfo, minimumTouchSize)
                right = left + minimumTouchSize
                bottom = top + minimumTouchSize
            }
            toolRectInfo.drawingRect.apply {
                left = resolveResizeToolRectLeft(toolInfo, resizeToolSize)
                top = resolveResizeToolRectTop(toolInfo, resizeToolSize)
                right = left + resizeToolSize
                bottom = top + resizeToolSize
            }
            return toolRectInfo.drawingRect
        }

        /**
         * When the bound spans the full width, the tool is placed inside the bound instead of outside.
         */
        private fun resolveResizeToolRectLeft(toolInfo: ResizeToolInfo, offset: Float): Float {
            // For a bound from 100 to 300 with offset 20, LEFT spans 80 to 100 and RIGHT spans 300
            // to 320, just outside. At full width, say 0 to 1080 in a 1080 parent, RIGHT starts at
            // 1060 and stays inside.
            return when (toolInfo.widthResizeDirection) {
                ResizeToolInfo.Type.LEFT -> if (left <= 0f && right >= boundMaximumWidth) {
                    0f
                } else left - offset
                ResizeToolInfo.Type.RIGHT -> if (left <= 0f && right >= boundMaximumWidth) {
                    right - offset
                } else right
                else -> centerX() - offset / 2
            }
        }

        private fun resolveResizeToolRectTop(toolInfo: ResizeToolInfo, offset: Float): Float {
            // Mirrors the horizontal rule: for a bound filling the parent height, TOP starts at 0
            // and BOTTOM ends at the bottom edge.
            return when (toolInfo.heightResizeDirection) {
                ResizeToolInfo.Type.TOP -> if (top <= 0f && bottom >= boundMaximumHeight) {
                    0f
                } else top - offset
                ResizeToolInfo.Type.BOTTOM -> if (top <= 0f && bottom >= boundMaximumHeight) {
                    bottom - offset
                } else bottom
                else -> centerY() - offset / 2
            }
        }
    }

    /**
     * The tag is the key that removal and redraw requests use to find a container's bound.
     */
    data class WidgetBoundSummary(var tag: String, val boundRect: WidgetBoundRect,
                                  val resizableType: MockupWidget.ResizableType)
}
