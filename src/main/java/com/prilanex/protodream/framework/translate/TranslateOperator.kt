/*
 * Turns a drag on a mockup container into a move or a resize. startTranslate must come first: it
 * arms the operator and has DrawingHelper build a virtual shape from the container. After that,
 * handleTouchEvent turns each pointer move into a delta from the ACTION_DOWN point and asks the
 * allow* checks whether each axis may change. The helper then recomputes the shape's virtual
 * position and size while the real container stays where it is, and alignToAligner snaps that same
 * shape. On release or cancel, resolveContainer copies the shape onto the container, an undo
 * record is stored if anything changed, and listeners get a finished event before the shape is
 * cleared.
 */
package com.prilanex.protodream.framework.translate

import android.graphics.Canvas
import android.graphics.Paint
import android.support.v4.content.ContextCompat
import android.view.MotionEvent
import android.view.View

import com.prilanex.protodream.R
import com.prilanex.protodream.common.PistolLogger
import com.prilanex.protodream.framework.action.ContainerAction
import com.prilanex.protodream.framework.action.record.ContainerActionContent
import com.prilanex.protodream.framework.aligner.Aligner
import com.prilanex.protodream.framework.aligner.AlignerManager
import com.prilanex.protodream.framework.translate.model.TranslateRecord
import com.prilanex.protodream.framework.widget.container.MockupFlexibleContainer
import com.prilanex.protodream.framework.widget.container.MockupInteractiveAlignContainer
import com.prilanex.protodream.framework.widget.container.MockupInteractiveAlignMasterContainer

/**
 * Holds the state of one drag at a time. The shape being dragged lives in drawingHelper, and
 * shapeDrawingView is only the view that draws it and is invalidated on each change.
 */
class TranslateOperator(private val masterContainer: MockupInteractiveAlignMasterContainer,
                        private val alignerManager: AlignerManager,
                        shapeDrawingView: View) {
    /**
     * True from startTranslate until the next ACTION_UP or ACTION_CANCEL; while false, move events
     * are ignored and a release does nothing.
     */
    private var isTranslate = false
    /**
     * Raw screen coordinates of the last ACTION_DOWN, so the drag delta does not depend on where
     * the receiving view sits on screen.
     */
    private var touchStartX = 0f
    private var touchStartY = 0f

    /**
     * Listeners are called in the order they were added. Adding the same one twice makes it
     * receive every event twice, and each removal drops one occurrence.
     */
    private val translateEventListeners = ArrayList<OnTranslateListener>()
    fun addTranslateEventListener(listener: OnTranslateListener) {
        translateEventListeners.add(listener)
    }
    fun removeTranslateEventListener(listener: OnTranslateListener) {
        translateEventListeners.remove(listener)
    }

    /**
     * Public so callers can draw aligner lines on the same view; it also owns the virtual shape
     * that every check here reads.
     */
    val drawingHelper: DrawingHelper = DrawingHelper(shapeDrawingView)

    // event type: 100 = move, 101 = resize / action: 0 = start, 1 = move, 2 = finish
    fun handleTouchEvent(ev: MotionEvent?){
        // A null event is ignored. ACTION_DOWN only stores the start point; the drag itself is
        // armed by startTranslate.
        ev?.let {
            when(it.action) {
                MotionEvent.ACTION_DOWN -> {
                    touchStartX = it.rawX
                    touchStartY = it.rawY
                }
                MotionEvent.ACTION_MOVE -> {
                    if(isTranslate) {
                        // The delta is always measured from the down point, not from the previous
                        // move, and is added to the container's unchanged x/y. A start at 200 and
                        // a pointer at 235 gives dx 35, however many moves came between.
                        val dx = (it.rawX - touchStartX).toInt()
                        val dy = (it.rawY - touchStartY).toInt()
                        drawingHelper.drawingTranslateShape?.let {shape ->
                            if(shape.selectedResizeToolType != null) {
                                // Each axis is checked on its own, so a diagonal drag can still
                                // change one side while the other is blocked by the minimum size,
                                // the allowed range or a held alignment.
                                val isAllowResizeWidth = allowResizeWidth(dx, shape)
                                val isAllowResizeHeight = allowResizeHeight(dy, shape)
                                if(isAllowResizeWidth || isAllowResizeHeight){
                                    // A blocked axis passes 0, which drawTranslateShape treats as
                                    // leaving that coordinate as it is, so a snapped edge stays
                                    // snapped.
                                    drawingHelper.drawTranslateShape(if(isAllowResizeWidth) dx else 0,
                                            if(isAllowResizeHeight) dy else 0)
                                    // Listeners only hear about moves that actually changed the
                                    // shape.
                                    dispatchTranslateEvent(TranslateEvent.TRANSLATE_RESIZE_EVENT, TranslateEvent.ACTION_TRANSLATE)
                                }
                            }else {
                                val isAllowMoveX = allowMoveToX(dx, shape)
                                val isAllowMoveY = allowMoveToY(dy, shape)
                                if(isAllowMoveX || isAllowMoveY) {
                                    drawingHelper.drawTranslateShape(if(isAllowMoveX) dx else 0,
                                            if(isAllowMoveY) dy else 0)
                                    dispatchTranslateEvent(TranslateEvent.TRANSLATE_MOVE_EVENT, TranslateEvent.ACTION_TRANSLATE)
                                }
                            }
                        }
                    }
                }
                // A cancelled gesture ends the drag where it stands, as a release does.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    if(isTranslate) {
                        // Cleared first, so a second up or cancel cannot record the same change
                        // twice.
                        isTranslate = false
                        drawingHelper.drawingTranslateShape?.let { shape ->
                            val eventType = if(shape.selectedResizeToolType != null) TranslateEvent.TRANSLATE_RESIZE_EVENT else TranslateEvent.TRANSLATE_MOVE_EVENT
                            // Applies the virtual geometry to the real container. Null means the
                            // drag ended where it began, so no undo record is written.
                            val translateRecord = resolveContainer(eventType)
                            translateRecord?.let { record ->
                                ContainerAction.TRANSLATE.createRecord(ContainerActionContent(
                                        containerTag = shape.targetContainer.tag,
                                        translateRecord = record))
                                        .recordSelf()
                            }
                            // Dispatched before finishTranslateShape, because
                            // dispatchTranslateEvent reads drawingTranslateShape and sends nothing
                            // once it is null.
                            dispatchTranslateEvent(eventType, TranslateEvent.ACTION_FINISHED)
                        }
                        // The gray outline disappears on the next draw once the shape reference is
                        // gone.
                        drawingHelper.finishTranslateShape()
                        // Asks the master container for its size popup after every finished drag,
                        // whether or not anything changed.
                        masterContainer.requestShowSizeHelperPopup()
                    }
                }
            }
        }
    }

    fun draw(canvas: Canvas?) {
        drawingHelper.draw(canvas)
    }

    /**
     * Must run before the move events of a gesture. A null resizeTool means a plain move, and any
     * other value means a resize by that handle. The shape is drawn at once with zero delta, and
     * listeners get a STARTED event.
     */
    fun startTranslate(container: MockupInteractiveAlignContainer, resizeTool: ResizeToolInfo?) {
        isTranslate = true

        drawingHelper.buildTranslateDrawingShape(container, resizeTool)
        drawingHelper.drawTranslateShape()
        if(resizeTool != null) {
            dispatchTranslateEvent(TranslateEvent.TRANSLATE_RESIZE_EVENT, TranslateEvent.ACTION_STARTED)
        }else {
            dispatchTranslateEvent(TranslateEvent.TRANSLATE_MOVE_EVENT, TranslateEvent.ACTION_STARTED)
        }

        // Logs the container's geometry at the start of the drag; it has no effect on the gesture.
        PistolLogger.LOGE("t: " + resizeTool +
                " x: " + container.x +
                " y: " + container.y +
                " cx: " + container.getContainerCenterX() +
                " cy: " + container.getContainerCenterY() +
                " l: " + container.containerLeft +
                " t: " + container.containerTop +
                " r: " + container.getContainerRight() +
                " b: " + container.getContainerBottom())
    }

    // align bound: 0 = left, 1 = top, 2 = right, 3 = bottom, 4 = vertical center, 5 = horizontal center
    fun alignToAligner(fAlignInfo: Aligner.FlatAlignInfo) {
        // Snaps the virtual shape, not the container, to the aligner's line; the container follows
        // only on release. With no drag in progress this does nothing.
        drawingHelper.drawingTranslateShape?.let {
            val targetContainer = it.targetContainer
            when(fAlignInfo.alignBound){
                Aligner.TOP -> {
                    val top = fAlignInfo.alignPosition
                    if(it.selectedResizeToolType != null) {
                        // Resizing from the top keeps the bottom fixed, so the height grows by as
                        // much as the top moves up. With vy 120, vHeight 200 and the line at 100,
                        // this gives vHeight 220 and vy 100. A move only shifts vy.
                        it.vHeight += (it.vy - top).toInt()

                    }
                    it.vy = top.toFloat()
                }
                Aligner.LEFT -> {
                    val left = fAlignInfo.alignPosition
                    if(it.selectedResizeToolType != null) {
                        // Same rule on the left edge: the width grows by as far as the left edge
                        // moves left, and the right edge stays.
                        it.vWidth += (it.vx - left).toInt()
                    }
                    it.vx = left.toFloat()
                }
                Aligner.RIGHT -> {
                    // For the right edge, the would-be left is the line minus the width. A resize
                    // sets the width to the line minus vx: with the line at 300, vx 100 and vWidth
                    // 190, left is 110 and vWidth becomes 200, so the right edge lands on 300
                    // while vx stays. A move sets vx to 110 instead.
                    val left = fAlignInfo.alignPosition - it.vWidth
                    if(it.selectedResizeToolType != null) {
                        it.vWidth += (left - it.vx).toInt()
                    }else {
                        it.vx = left.toFloat()
                    }
                }
                Aligner.BOTTOM -> {
                    // Bottom works like right on the vertical axis: a resize changes only vHeight,
                    // and a move changes only vy.
                    val top = fAlignInfo.alignPosition - it.vHeight
                    if(it.selectedResizeToolType != null) {
                        it.vHeight += (top - it.vy).toInt()
                    }else {
                        it.vy = top.toFloat()
                    }
                }
                // Centers the shape's vertical middle on the line. For a resize, the TOP handle
                // first sets vy from the half height and then corrects vHeight from centerY, while
                // the BOTTOM handle changes only vHeight. Other handles leave the shape as it is.
                Aligner.CENTER_HORIZONTAL -> {
                    if(it.selectedResizeToolType != null) {
                        when(it.selectedResizeToolType?.heightResizeDirection) {
                            ResizeToolInfo.Type.TOP -> {
                                it.vy = (fAlignInfo.alignPosition - it.vHeight/2).toFloat()
                                it.vHeight += (it.centerY - fAlignInfo.alignPosition - it.vy).toInt()
                            }
                            ResizeToolInfo.Type.BOTTOM -> {
                                val bh = it.vHeight
                                it.vHeight += (fAlignInfo.alignPosition - it.centerY - it.vy).toInt()
                                PistolLogger.LOGE("bh: " + bh + " vh: " + it.vHeight)
                            }
                            else -> {}
                        }
                    }else {
                        // Uses integer division: with the line at 400 and vHeight 101, vHeight/2
                        // is 50, so vy becomes 350.
                        it.vy = (fAlignInfo.alignPosition - it.vHeight/2).toFloat()
                    }

                }
                // Mirror of CENTER_HORIZONTAL on the X axis, driven by the direction of the width
                // handle.
                Aligner.CENTER_VERTICAL -> {
                    if(it.selectedResizeToolType != null) {
                        when(it.selectedResizeToolType?.widthResizeDirection) {
                            ResizeToolInfo.Type.LEFT -> {
                                PistolLogger.LOGE("past:: vWidth: " + it.vWidth + " vx: " + it.vx + " vc: " + it.centerX + " ap: " + fAlignInfo.alignPosition)
                                it.vx = (fAlignInfo.alignPosition - it.vWidth/2).toFloat()
                                PistolLogger.LOGE("s1 :: vx: " + it.vx)
                                it.vWidth += (it.centerX - fAlignInfo.alignPosition - it.vx).toInt()
                                PistolLogger.LOGE("after:: vWidth: " + it.vWidth + " vx: " + it.vx + " vc: " + it.centerX)
                            }
                            ResizeToolInfo.Type.RIGHT -> {
                                it.vWidth += (fAlignInfo.alignPosition - it.centerX - it.vx).toInt()
                            }
                            else -> { }
                        }
                    }else {
                        it.vx = (fAlignInfo.alignPosition - it.vWidth/2).toFloat()
                    }

                }
                else -> return
            }
            // Reached only for a known bound. An unknown alignBound returns early above, so the
            // aligner manager is never told about an alignment that was not applied.
            alignerManager.onAlignedAligner(targetContainer, fAlignInfo)
        }
    }

    /**
     * Builds one TranslateEvent from the current shape and hands that same object to every
     * listener, with positions truncated to Int. Nothing is sent when no shape is in progress.
     */
    private fun dispatchTranslateEvent(eventType: Int, action: Int) {
        drawingHelper.drawingTranslateShape?.let { shape ->
            val clone = TranslateEvent(eventType = eventType,
                    action = action,
                    view = shape.targetContainer,
                    x = shape.vx,
                    y = shape.vy,
                    vCenterX = shape.centerX.toInt(),
                    vCenterY = shape.centerY.toInt(),
                    vLeft = shape.left.toInt(),
                    vTop = shape.top.toInt(),
                    vRight = shape.right.toInt(),
                    vBottom = shape.bottom.toInt(),
                    rInfo = shape.selectedResizeToolType)
            translateEventListeners.forEach {
                it.onTranslate(clone)
            }
        }
    }

    /**
     * Writes the shape's virtual geometry onto the real container and returns the before and after
     * values, or null when neither position nor size changed.
     */
    private fun resolveContainer(eventType: Int): TranslateRecord? {
        drawingHelper.drawingTranslateShape?.let { shape ->
            val targetContainer = shape.targetContainer
            // The old values are read before anything is written, because the assignments below
            // overwrite x and y.
            val fromX = targetContainer.x
            val fromY = targetContainer.y
            val fromW = targetContainer.width
            val fromH = targetContainer.height

            PistolLogger.LOGE("change x: "+ (targetContainer.x != shape.vx))
            PistolLogger.LOGE("change y: "+ (targetContainer.y != shape.vy))
            // Position change is an exact float comparison, so any nonzero shift counts.
            var changed = (targetContainer.x != shape.vx) || (targetContainer.y != shape.vy)
            targetContainer.x = shape.vx
            targetContainer.y = shape.vy

            var resizing = false
            // A difference in either direction counts: width 100 with vWidth 120 gives dW -20, so
            // layoutParams.width becomes 120.
            val dW = targetContainer.width - shape.vWidth
            val dH = targetContainer.height - shape.vHeight
            if(Math.abs(dW) > 0) {
                targetContainer.layoutParams.width = shape.vWidth
                resizing = true
            }
            if(Math.abs(dH) > 0) {
                targetContainer.layoutParams.height = shape.vHeight
                resizing = true
            }
            PistolLogger.LOGE("change width: " + (Math.abs(dW) > 0))
            PistolLogger.LOGE("change height: " + (Math.abs(dH) > 0))

            if(resizing) {
                // Assigning the same params back goes through View.setLayoutParams, which requests
                // a new layout. Changing the width and height fields alone would not.
                targetContainer.layoutParams = targetContainer.layoutParams
                if(targetContainer is MockupFlexibleContainer) {
                    // Flexible containers also receive the from and to bounds of the resize; x and
                    // y already hold the new values here.
                    targetContainer.updateResizeInfo(fromX, targetContainer.x, fromY, targetContainer.y, fromW, shape.vWidth, fromH, shape.vHeight)
                }
                // A resize is recorded even if the position stayed the same.
                changed = true
            }
            if(changed) {
                return TranslateRecord(oldX = fromX,
                        oldY = fromY,
                        oldWidth = fromW,
                        oldHeight = fromH,
                        x = shape.vx,
                        y = shape.vy,
                        width = shape.vWidth,
                        height = shape.vHeight,
                        event = eventType)
            }
        }
        return null
    }

    /**
     * Decides whether a vertical resize by rDeltaY from the drag start may be drawn. It returns
     * false for a zero delta, for a shape with no resize handle and for a handle without a
     * vertical direction.
     */
    private fun allowResizeHeight(rDeltaY: Int, shape: MockupInteractiveAlignContainer.DrawingTranslateShape): Boolean {
        if(rDeltaY == 0)
            return false

        val targetContainer = shape.targetContainer
        shape.selectedResizeToolType?.let {
            val vy = targetContainer.y + rDeltaY
            when(it.heightResizeDirection) {
                ResizeToolInfo.Type.TOP -> {
                    // Dragging the top edge down shrinks the height: height 100 with a delta of 30
                    // gives vh 70, and vy moves down by 30.
                    val vh = targetContainer.height - rDeltaY
                    // Shrinking below the minimum is refused only once the shape already sits at
                    // the minimum. Before that the move is allowed, and drawTranslateShape clamps
                    // vHeight to containerMinSize.
                    if(vh < targetContainer.containerMinSize && shape.vHeight == targetContainer.containerMinSize) return false
                    if(!targetContainer.checkValidVerticalResizeRange(vy, vh)) return false
                    // While the top edge is held by an aligner, small movements are absorbed. Only
                    // a pointer position more than alignTriggerRange away from the snapped vy
                    // releases it, after which the same delta is checked again from the start.
                    if(targetContainer.isAlreadyAlignedToHorizontalAligner(Aligner.TOP)) {
                        if(Math.abs(shape.vy - vy) > alignerManager.alignTriggerRange){
                            alignerManager.onLeftAligner(targetContainer, Aligner.HORIZONTAL_ALIGNER)
                            return allowResizeHeight(rDeltaY, shape)
                        }else {
                            return false
                        }
                    }
                }
                ResizeToolInfo.Type.BOTTOM -> {
                    // The bottom handle keeps y fixed and only checks the future height against
                    // the allowed range.
                    val vh = targetContainer.height + rDeltaY
                    if(vh < targetContainer.containerMinSize && shape.vHeight == targetContainer.containerMinSize) return false
                    if(!targetContainer.checkValidVerticalResizeRange(futureHeight = vh)) return false
                    if(targetContainer.isAlreadyAlignedToHorizontalAligner(Aligner.BOTTOM)) {
                        // The top stays, so the snapped bottom is measured against the pointer's.
                        if(Math.abs(shape.vHeight - vh) > alignerManager.alignTriggerRange) {
                            alignerManager.onLeftAligner(targetContainer, Aligner.HORIZONTAL_ALIGNER)
                            return allowResizeHeight(rDeltaY, shape)
                        }else {
                            return false
                        }
                    }
                }
                else -> {
                    //no resize
                    return false
                }
            }
        }?: run {
            // Reached only when the shape has no resize handle. The when above yields Unit, not
            // null, so a passing check falls through to true.
            return false    //for exception
        }
        return true
    }

    /**
     * Horizontal counterpart of allowResizeHeight. LEFT changes x and width, RIGHT changes only
     * width, and a held LEFT or RIGHT alignment must be pulled past alignTriggerRange before the
     * edge follows the pointer.
     */
    private fun allowResizeWidth(rDeltaX: Int, shape: MockupInteractiveAlignContainer.DrawingTranslateShape): Boolean {
        if(rDeltaX == 0)
            return false
        val targetContainer = shape.targetContainer
        shape.selectedResizeToolType?.let {
            val vx = targetContainer.x + rDeltaX
            when(it.widthResizeDirection) {
                ResizeToolInfo.Type.LEFT -> {
                    val vw = targetContainer.width - rDeltaX
                    // Example with a minimum of 48: width 100 dragged from the left by 60 gives vw
                    // 40. It is allowed while vWidth is above 48 and is drawn clamped to 48; later
                    // moves are refused while vWidth stays at 48.
                    if(vw < targetContainer.containerMinSize && shape.vWidth == targetContainer.containerMinSize) return false
                    if(!targetContainer.checkValidHorizontalResizeRange(vx, vw)) return false
                    if(targetContainer.isAlreadyAlignedToVerticalAligner(Aligner.LEFT)) {
                        if(Math.abs(shape.vx - vx) > alignerManager.alignTriggerRange) {
                            alignerManager.onLeftAligner(targetContainer, Aligner.VERTICAL_ALIGNER)
                            return allowResizeWidth(rDeltaX, shape)
                        }else {
                            return false
                        }
                    }
                }
                ResizeToolInfo.Type.RIGHT -> {
                    val vw = targetContainer.width + rDeltaX
                    if(vw < targetContainer.containerMinSize && shape.vWidth == targetContainer.containerMinSize) return false
                    if(!targetContainer.checkValidHorizontalResizeRange(futureWidth = vw)) return false
                    if(targetContainer.isAlreadyAlignedToVerticalAligner(Aligner.RIGHT)) {
                        // The left stays, so the snapped right is measured against the pointer's.
                        if(Math.abs(shape.vWidth - vw) > alignerManager.alignTriggerRange) {
                            PistolLogger.LOGE("ddx: " + (shape.vWidth - vw))
                            alignerManager.onLeftAligner(targetContainer, Aligner.VERTICAL_ALIGNER)
                            return allowResizeWidth(rDeltaX, shape)
                        }else {
                            return false
                        }
                    }
                }
                else -> {
                    return false
                }
            }
        }?: run {
            return false    //for exception
        }
        return true
    }

    /**
     * Plain move on X. A zero delta, a position outside the movable range, or a held vertical
     * alignment still within alignTriggerRange each refuse the change.
     */
    private fun allowMoveToX(deltaX: Int, shape: MockupInteractiveAlignContainer.DrawingTranslateShape): Boolean {
        if(deltaX == 0)
            return false
        val targetContainer = shape.targetContainer
        val vx = targetContainer.x + deltaX
        if(!targetContainer.checkValidHorizontalMovableRange(vx)) return false
        // VERTICAL_ALIGNER is the vertical line, which pins X. The same hold-then-release rule
        // applies as for resizing.
        if(targetContainer.isAlreadyAlignedToAligner(Aligner.VERTICAL_ALIGNER)) {
            // Example with a trigger range of 10: with vx snapped at 200, a pointer asking for 208
            // stays snapped, while 215 releases the aligner and is checked again.
            if(Math.abs(shape.vx - vx) > alignerManager.alignTriggerRange) {
                alignerManager.onLeftAligner(targetContainer, Aligner.VERTICAL_ALIGNER)
                return allowMoveToX(deltaX, shape)
            }else {
                return false
            }
        }
        return true
    }

    /**
     * Y version of allowMoveToX, using the vertical movable range and the horizontal aligner.
     */
    private fun allowMoveToY(deltaY: Int, shape: MockupInteractiveAlignContainer.DrawingTranslateShape): Boolean {
        if(deltaY == 0)
            return false
        val targetContainer = shape.targetContainer
        val vy = targetContainer.y + deltaY
        if(!targetContainer.checkValidVerticalMovableRange(vy)) return false
        // HORIZONTAL_ALIGNER is the horizontal line, which pins Y.
        if(targetContainer.isAlreadyAlignedToAligner(Aligner.HORIZONTAL_ALIGNER)) {
            if(Math.abs(shape.vy - vy) > alignerManager.alignTriggerRange) {
                alignerManager.onLeftAligner(targetContainer, Aligner.HORIZONTAL_ALIGNER)
                return allowMoveToY(deltaY, shape)
            }else {
                return false
            }
        }
        return true
    }

    /**
     * Draws the dragged outline and up to two aligner lines on drawingContainer, and owns the
     * virtual shape that the operator checks and edits. Each change ends in an invalidate so the
     * view redraws.
     */
    class DrawingHelper(private val drawingContainer: View) {
        /**
         * One line info per direction, reused for every aligner; show decides whether the line is
         * drawn.
         */
        private val hDrawingAlignLineInfo = DrawingAlignLineInfo()
        private val vDrawingAlignLineInfo = DrawingAlignLineInfo()

        private val alignerDrawingPaint = Paint().apply {
            isAntiAlias = true
            strokeWidth = drawingContainer.context.resources.getDimension(R.dimen.bound_align_size)
            style = Paint.Style.STROKE
            color = ContextCompat.getColor(drawingContainer.context, R.color.master_align_line_color)
        }

        /**
         * Copies the aligner paint, so the outline gets the same stroke width, style and
         * anti-aliasing, with only the color changed.
         */
        private val translateShapePaint = Paint(alignerDrawingPaint).apply {
            color = ContextCompat.getColor(drawingContainer.context, android.R.color.darker_gray)
        }

        /**
         * Null outside a drag. It is set by buildTranslateDrawingShape and cleared by
         * finishTranslateShape, and only this class can assign it.
         */
        var drawingTranslateShape: MockupInteractiveAlignContainer.DrawingTranslateShape? = null
            private set

        fun invalidate() = drawingContainer.invalidate()

        /**
         * Shows whichever of the two aligners is non-null and redraws only if at least one was
         * given. Passing two nulls leaves the current lines as they are.
         */
        fun startDrawingAligner(hAligner: Aligner?, vAligner: Aligner?) {
            var invalidate = false

            hAligner?.let {
                hDrawingAlignLineInfo.show = true
                hDrawingAlignLineInfo.alignPosition = it.alignPosition
                hDrawingAlignLineInfo.sPosition = it.startPosition
                hDrawingAlignLineInfo.ePosition = it.endPosition
                invalidate = true
            }
            vAligner?.let {
                vDrawingAlignLineInfo.show = true
                vDrawingAlignLineInfo.alignPosition = it.alignPosition
                vDrawingAlignLineInfo.sPosition = it.startPosition
                vDrawingAlignLineInfo.ePosition = it.endPosition
                invalidate = true
            }

            if(invalidate)
                invalidate()
        }

        /**
         * Hides both lines and always redraws.
         */
        fun stopDrawingAligner() {
            hDrawingAlignLineInfo.show = false
            vDrawingAlignLineInfo.show = false
            invalidate()
        }

        // HORIZONTAL_ALIGNER is the horizontal line, anything else the vertical one
        fun dismissAligner(aDirection: Int) {
            if(aDirection == Aligner.HORIZONTAL_ALIGNER) {
                hDrawingAlignLineInfo.show = false
            }else {
                vDrawingAlignLineInfo.show = false
            }
            invalidate()
        }

        fun drawAligner(aDirection: Int, aLocatedPosition: Int, aStartPosition: Int, aEndPosition: Int) {
            // Any direction other than HORIZONTAL_ALIGNER updates the vertical line.
            val drawingAlignLineInfo = if(aDirection == Aligner.HORIZONTAL_ALIGNER) hDrawingAlignLineInfo else vDrawingAlignLineInfo
            drawingAlignLineInfo.apply {
                show = true
                alignPosition = aLocatedPosition
                sPosition = aStartPosition
                ePosition = aEndPosition
            }
            invalidate()
        }

        /**
         * Recomputes vx, vy, vWidth and vHeight from the container's real bounds plus the delta,
         * so each call replaces the last result instead of adding to it. The default deltas of 0
         * redraw the shape unchanged.
         */
        fun drawTranslateShape(deltaX: Int = 0, deltaY: Int = 0) {
            drawingTranslateShape?.let {
                val targetContainer = it.targetContainer

                //calculate virtual width/height/vx/vy
                it.selectedResizeToolType?.let {type ->
                    if(Math.abs(deltaX) > 0.0f && type.hasWidthResizeTool()) {
                        when(type.widthResizeDirection) {
                            ResizeToolInfo.Type.LEFT -> {
                                it.vx = targetContainer.x + deltaX
                                it.vWidth = targetContainer.width - deltaX
                            }
                            ResizeToolInfo.Type.RIGHT -> {
                                it.vWidth = targetContainer.width + deltaX
                            }
                            else -> {}
                        }
                        // Clamps the width to the container's minimum after the edge has been
                        // moved.
                        if(it.vWidth < targetContainer.containerMinSize)
                            it.vWidth = targetContainer.containerMinSize
                    }
                    if(Math.abs(deltaY) > 0.0f && type.hasHeightResizeTool()) {
                        when(type.heightResizeDirection) {
                            ResizeToolInfo.Type.TOP -> {
                                it.vy = targetContainer.y + deltaY
                                it.vHeight = targetContainer.height - deltaY
                            }
                            ResizeToolInfo.Type.BOTTOM -> {
                                it.vHeight = targetContainer.height + deltaY
                            }
                            else -> {}
                        }
                        if(it.vHeight < targetContainer.containerMinSize)
                            it.vHeight = targetContainer.containerMinSize
                    }
                }?: run {
                    // A plain move keeps the old coordinate when the delta is zero, which is how a
                    // blocked or snapped axis is left alone.
                    it.vx = if(deltaX == 0) it.vx else targetContainer.x + deltaX
                    it.vy = if(deltaY == 0) it.vy else targetContainer.y + deltaY
                }
                invalidate()
            }
        }

        fun finishTranslateShape() {
            // The shape object belongs to the container and is reused on the next build; only this
            // reference is dropped.
            drawingTranslateShape = null
            invalidate()
        }

        fun buildTranslateDrawingShape(container: MockupInteractiveAlignContainer, resizeTool: ResizeToolInfo? = null) {
            // The shape is the container's own translateShape, rebuilt for the given handle, not a
            // new object.
            container.translateShape.let { shape ->
                shape.build(resizeTool)
                drawingTranslateShape = shape
            }
        }

        /**
         * The outline is drawn first. Then the horizontal line is drawn at y = alignPosition from
         * sPosition to ePosition on X, and the vertical line at x = alignPosition over the same
         * span on Y.
         */
        fun draw(canvas: Canvas?) {
            canvas?.let {
                drawingTranslateShape?.let {
                    canvas.drawRect(it.left, it.top, it.right, it.bottom, translateShapePaint)
                }
                hDrawingAlignLineInfo.let {
                    if(it.show)
                        canvas.drawLine(it.sPosition.toFloat(), it.alignPosition.toFloat(), it.ePosition.toFloat(), it.alignPosition.toFloat(), alignerDrawingPaint)
                }
                vDrawingAlignLineInfo.let {
                    if(it.show)
                        canvas.drawLine(it.alignPosition.toFloat(), it.sPosition.toFloat(), it.alignPosition.toFloat(), it.ePosition.toFloat(), alignerDrawingPaint)
                }
            }
        }
    }

    /**
     * Holds a line's position across its axis plus its start and end along it. show is declared in
     * the body, so the generated equals, hashCode, copy and toString ignore it.
     */
    data class DrawingAlignLineInfo(var aDirection: Int = 0,
                                    var alignPosition: Int = 0, var sPosition: Int = 0, var ePosition: Int = 0) {
        var show: Boolean = true
    }
}
