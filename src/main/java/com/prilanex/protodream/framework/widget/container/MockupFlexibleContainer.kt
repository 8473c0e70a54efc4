/*
 * Wraps a single MockupWidgetLayout in an interactive mockup container that handles selection,
 * select mode, long-press translation, expand-to-edge resizing and conversion to a Container
 * model. Selection and mode changes go out through containersParent, while the multi-select flag
 * and the start of a translation come from the master container two levels up the view tree. Touch
 * handling takes every down event, arms a long-press timer only on a container that is already
 * selected, and once that timer fires it consumes the release so no click follows. Both
 * expandToEdge and undo/redo replay through reflectTranslateRecord end in updateResizeInfo, which
 * rewrites the shared ResizeInfo and hands it to every child implementing OnResizeCallback.
 * makeContainer builds instances with a String tag and, by default, a fresh inner
 * MockupWidgetLayout.
 */
package com.prilanex.protodream.framework.widget.container

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

import com.prilanex.protodream.R
import com.prilanex.protodream.app.widget.SizeHelperPopup
import com.prilanex.protodream.common.PistolLogger
import com.prilanex.protodream.framework.action.ContainerAction
import com.prilanex.protodream.framework.action.record.ContainerActionContent
import com.prilanex.protodream.framework.mockup.MockupAttributeManager
import com.prilanex.protodream.framework.mockup.widget.MockupWidget
import com.prilanex.protodream.framework.mockup.widget.style.MockupNoStyleable
import com.prilanex.protodream.framework.translate.model.ResizeInfo
import com.prilanex.protodream.framework.translate.model.TranslateRecord
import com.prilanex.protodream.framework.translate.TranslateEvent
import com.prilanex.protodream.framework.widget.ModelConvertible
import com.prilanex.protodream.framework.widget.model.Child
import com.prilanex.protodream.framework.widget.model.Container
import com.prilanex.protodream.framework.widget.model.WidgetParent

/**
 * The first child is assumed to be a MockupWidgetLayout, and its first child to be the widget
 * whose resize type and style this container reports.
 */
class MockupFlexibleContainer: MockupInteractiveAlignContainer, View.OnClickListener, ModelConvertible<Container> {

    /**
     * Changed through select() and unselect() so the parent is notified only on a real state
     * change.
     */
    var isSelectedWidget: Boolean = false
    /**
     * Switched by onClick between translating the container and adjusting the widget's attributes.
     * select() resets it to MODE_TRANSLATE.
     */
    var selectMode: SelectType = SelectType.MODE_TRANSLATE

    /**
     * One instance is reused for every resize, so each updateResizeInfo call overwrites the values
     * that children received earlier.
     */
    private val resizeInfo: ResizeInfo by lazy {
        ResizeInfo()
    }
    /**
     * Lazy because it needs resources. It is subtracted from getContainerBottom only when the
     * title bar sits at the bottom.
     */
    private val titleBarOffset: Int by lazy {
        resources.getDimensionPixelSize(R.dimen.appbar_offset_dimension)
    }

    /**
     * Non-null only while a long press is pending or has fired. Every path that drops it also
     * removes it from the handler.
     */
    private var longPressRunnable: LongPressRunnable? = null
    private var containerTouchStartPointX: Float = 0f
    private var containerTouchStartPointY: Float = 0f
    private var autoSelectOnAdded: Boolean = true
    private var isTitleBarAttachedBottom = false
    /**
     * Read once in onLayoutReady to center the container inside containersParent.
     */
    private var centerOnFirstLayout = false

    enum class SelectType {
        MODE_TRANSLATE,
        MODE_ADJUST_ATTRIBUTE
    }

    companion object {

        /**
         * When tag is null a time-based tag such as "Container[<millis>]" is used. With
         * containParentLayout false no inner layout is added, so getParentWidgetLayout would fail
         * until one is added.
         */
        fun makeContainer(context: Context, singleWidget: View? = null, tag: String? = null,
                          centerOnFirstLayout: Boolean = false, containParentLayout: Boolean = true,
                          autoSelectOnAdded: Boolean = true): MockupFlexibleContainer {
            val container = MockupFlexibleContainer(context)
            container.apply {
                // Runs through the overridden setTag, which throws for anything that is not a
                // String.
                setTag(tag?:"Container[" + System.currentTimeMillis() + "]")
                this.centerOnFirstLayout = centerOnFirstLayout
                setAutoSelectOnAdded(autoSelectOnAdded)
            }
            if(containParentLayout) {
                val parent = MockupWidgetLayout(context)
                singleWidget?.let {
                    parent.addView(it)
                }
                // Wrap-content lets the inner layout take the size of the widget it holds.
                parent.setLayoutParams(ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT))
                container.addView(parent)
            }
            return container
        }

    }

    constructor(context: Context):super(context, null) {
        setOnClickListener(this)
    }

    constructor(context: Context, attributeSet: AttributeSet):super(context, attributeSet) {
        setOnClickListener(this)
    }

    /**
     * A null tag also fails the String check, so the tag can never be cleared.
     */
    override fun setTag(tag: Any?) {
        PistolLogger.LOGE("tag: " + tag)
        if (tag !is String) {
            throw IllegalStateException("Tag of container should be String")
        }
        super.setTag(tag)
    }

    fun setAutoSelectOnAdded(autoSelectOnAdded: Boolean) {
        this.autoSelectOnAdded = autoSelectOnAdded
    }

    private fun notifyWidgetSelected() {
        containersParent.onContainerSelected(this)
    }

    private fun notifyWidgetUnselected() {
        containersParent.onContainerUnSelected(this)
    }

    private fun notifyWidgetSelectMode() {
        containersParent.onContainerSelectModeChanged(this, selectMode)
    }

    /**
     * Casts the grandparent, so the container must sit inside a
     * MockupInteractiveAlignMasterContainer by way of one intermediate view.
     */
    private fun isActivatedMultiSelectMode(): Boolean {
        return (this.parent.parent as MockupInteractiveAlignMasterContainer).isMultiSelectMode
    }

    private fun isTranslateAllowance(): Boolean {
        return containersParent.isTranslateAllowance()
    }

    private fun isAlreadyHandleTranslateEvent(): Boolean {
        return containersParent.isAlreadyHandleTranslateEvent()
    }

    /**
     * Only direct children implementing OnResizeCallback are told. Any other children are skipped.
     */
    private fun notifyResizeContainer() {
        val childCount = this.childCount
        for (pos in 0 until childCount) {
            val childView = getChildAt(pos)
            if (childView is OnResizeCallback) {
                childView.onResize(resizeInfo)
            }
        }
    }

    fun getParentWidgetLayout(): MockupWidgetLayout {
        return getChildAt(0) as MockupWidgetLayout
    }

    /**
     * Writes the before and after geometry into the shared ResizeInfo, then notifies children
     * right away.
     */
    fun updateResizeInfo(oldX: Float, newX: Float, oldY: Float, newY: Float,
                         oldWidth: Int, newWidth: Int, oldHeight: Int, newHeight: Int) {
        resizeInfo.apply {
            this.oldX = oldX
            this.newX = newX
            this.oldY = oldY
            this.newY = newY
            this.oldWidth = oldWidth
            this.newWidth = newWidth
            this.oldHeight = oldHeight
            this.newHeight = newHeight
        }
        notifyResizeContainer()
    }

    fun unselect() {
        if (isSelectedWidget) {
            isSelectedWidget = false
            notifyWidgetUnselected()
        }
    }

    /**
     * The mode is reset before the parent is notified, so a reselected container always starts in
     * translate mode.
     */
    fun select() {
        if (!isSelectedWidget) {
            isSelectedWidget = true
            selectMode = SelectType.MODE_TRANSLATE
            notifyWidgetSelected()
        }
    }

    fun isGroupContainer(): Boolean {
        return getParentWidgetLayout().isGroupContainer()
    }

    /**
     * A group container, or a first widget marked MockupNoStyleable, counts as not styleable.
     */
    fun isNoStyleableContainer(): Boolean {
        return this.isGroupContainer()
                || this.getParentWidgetLayout().getChildAt(0) is MockupNoStyleable
    }

    /**
     * Groups can always expand. A single widget can expand vertically only when it is RESIZABLE or
     * HEIGHT_RESIZABLE.
     */
    fun isExpandableToVerticalEdge(): Boolean {
        if (this.isGroupContainer()) {
            return true
        } else {
            val widget = getParentWidgetLayout().getChildAt(0) as MockupWidget
            return when(widget.getResizableType()) {
                MockupWidget.ResizableType.RESIZABLE -> true
                MockupWidget.ResizableType.HEIGHT_RESIZABLE -> true
                else -> false
            }
        }
    }

    /**
     * Same rule as the vertical case, with WIDTH_RESIZABLE taking the place of HEIGHT_RESIZABLE.
     */
    fun isExpandableToHorizontalEdge(): Boolean {
        if (this.isGroupContainer()) {
            return true
        } else {
            val widget = getParentWidgetLayout().getChildAt(0) as MockupWidget
            return when(widget.getResizableType()) {
                MockupWidget.ResizableType.RESIZABLE -> true
                MockupWidget.ResizableType.WIDTH_RESIZABLE -> true
                else -> false
            }
        }
    }

    /**
     * From Lollipop onward order is judged by elevation against the parent's maximum. Before that
     * it falls back to the child index, true for any index above 0.
     */
    fun isForwardOrderable(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return this.elevation < containersParent.getMaxOrderElevation()
        } else {
            return containersParent.indexOfChild(this) > 0
        }
    }

    /**
     * Always false below Lollipop, since no elevation is available there.
     */
    fun isBackwardOrderable(): Boolean {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && this.elevation > containersParent.getMinOrderElevation())
    }

    val resizableType: MockupWidget.ResizableType get() {
        if (this.isGroupContainer()) {
            return MockupWidget.ResizableType.RESIZABLE
        } else {
            return (getParentWidgetLayout().getChildAt(0) as MockupWidget).getResizableType()
        }
    }

    fun onStyleChangedAndLayoutChanged() {
        containersParent.requestRedrawContainerBound(this)
    }

    /**
     * Cast without a check, so a first child that is not a MockupWidget throws ClassCastException.
     */
    fun getStyleableMockupWidget(): MockupWidget {
        if (this.isGroupContainer()) {
            throw IllegalStateException ("Group container not support style")
        } else {
            return getParentWidgetLayout().getChildAt(0) as MockupWidget
        }
    }

    /**
     * Grows the container to one edge of its parent while the opposite edge stays fixed. For
     * example, with x=50 and width=200, TO_LEFT gives width 250 at x=0, so the right edge stays at
     * 250. With parentWidth=1080 and x=300, TO_RIGHT gives width 780.
     */
    fun expandToEdge(option: SizeHelperPopup.ExpandOption) {
        // The old geometry is captured before any change, for the resize info and the undo record.
        val oldX = this.x
        val oldY = this.y
        val oldWidth = this.width
        val oldHeight = this.height

        val layoutParams = this.layoutParams
        when(option) {
            SizeHelperPopup.ExpandOption.TO_LEFT -> {
                // A container already touching the edge returns early, so nothing is resized,
                // notified or recorded.
                if(this.x <= 0) {
                    return
                } else {
                    layoutParams.width = this.width + this.x.toInt()
                    this.x = 0f
                }
            }
            SizeHelperPopup.ExpandOption.TO_RIGHT -> {
                if(this.x + this.width >= parentWidth) {
                    return
                }
                layoutParams.width = parentWidth - this.x.toInt()
            }
            SizeHelperPopup.ExpandOption.TO_TOP ->  {
                if(this.y <= 0) {
                    return
                } else {
                    layoutParams.height = this.height + this.y.toInt()
                    this.y = 0f
                }
            }
            SizeHelperPopup.ExpandOption.TO_BOTTOM -> {
                if(this.y + this.height >= parentHeight) {
                    return
                }
                layoutParams.height = parentHeight - this.y.toInt()
            }
        }
        // Reassigning layoutParams triggers a new layout with the changed size.
        this.layoutParams = layoutParams

        reflectPendingAligner(true)

        // The new size comes from the fixed layout params, because width and height still hold the
        // pre-layout values here.
        val newWidth = paramsWidthIfFixed
        val newHeight = paramsHeightIfFixed
        updateResizeInfo(oldX, this.x, oldY, this.y, oldWidth, newWidth, oldHeight, newHeight)

        containersParent.onContainerExpanded(this)

        // Recorded as a translate action so undo and redo can replay it through
        // reflectTranslateRecord.
        ContainerAction.TRANSLATE.createRecord(ContainerActionContent(this.tag,
            translateRecord = TranslateRecord(oldX, oldY, oldWidth, oldHeight, this.x, this.y, newWidth, newHeight,
                TranslateEvent.TRANSLATE_EXPAND_TO_EDGE_EVENT))).recordSelf()
    }

    /**
     * Replays a record forward, or backward when isRevert is set, by restoring position and layout
     * size from the matching side of the record.
     */
    fun reflectTranslateRecord(record: TranslateRecord, isRevert: Boolean) {
        this.x = if(isRevert) record.oldX else record.x
        this.y = if(isRevert) record.oldY else record.y

        val layoutParams = layoutParams
        layoutParams.width = if(isRevert) record.oldWidth else record.width
        layoutParams.height = if(isRevert) record.oldHeight else record.height
        this.layoutParams = layoutParams

        // Records written by expandToEdge carry TRANSLATE_EXPAND_TO_EDGE_EVENT, so replaying them
        // passes true.
        reflectPendingAligner(record.event != TranslateEvent.TRANSLATE_MOVE_EVENT)

        // When reverting, the record's new values become the old ones, so children see the size
        // change in the direction it actually happens.
        if(isRevert) {
            updateResizeInfo(record.x, record.oldX, record.y, record.oldY,
                record.width, record.oldWidth, record.height, record.oldHeight)
        } else {
            updateResizeInfo(record.oldX, record.x, record.oldY, record.y,
                record.oldWidth, record.width, record.oldHeight, record.height)
        }
    }

    /**
     * The cast to T is unchecked, so a wrong type parameter fails only where the result is used.
     */
    fun <T : MockupWidget> findStyleableWidget(): T {
        val parentLayout = this.getParentWidgetLayout()
        if(parentLayout.childCount > 1) {
            throw IllegalStateException("This container is already group. could not be styled")
        }
        return parentLayout.getChildAt(0) as T
    }

    /**
     * When the title bar is attached at the bottom, the reported bottom moves up by
     * titleBarOffset. For example, with a bottom of 500 and an offset of 56, the result is 444.
     */
    override fun getContainerBottom(useLayoutParams: Boolean): Int {
        val containBottom = super.getContainerBottom(useLayoutParams)
        return when(isTitleBarAttachedBottom) {
            true -> containBottom - titleBarOffset
            else -> containBottom
        }
    }

    /**
     * Called once layout is ready, when the real width and height are known. That is why centering
     * and auto-select happen here.
     */
    override fun onLayoutReady() {
        val parent = getParentWidgetLayout()
        PistolLogger.LOGE("count: " + parent.childCount)
        isTitleBarAttachedBottom = parent.checkTitleBarMatchedBottom()
        PistolLogger.LOGE("isTitleBarAttachedBottom: " + isTitleBarAttachedBottom)
        if (centerOnFirstLayout) {
            // Integer division centers the container. With a parent width of 1080 and a width of
            // 200, x becomes 540 - 100 = 440.
            x = (containersParent.width / 2 - width / 2).toFloat()
            y = (containersParent.height / 2 - height / 2).toFloat()
        }
        if(autoSelectOnAdded) {
            // Posted so the selection callback runs after the current layout pass finishes.
            post { select() }
        }
    }

    // A down event that misses the widgets inside the container is not consumed
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if(ev?.action == MotionEvent.ACTION_DOWN) {
            val childCount = this.childCount
            for (i in 0 until childCount) {
                // Every child is cast to MockupWidgetLayout. A down event at raw screen
                // coordinates that the inner layout does not report as touched returns false.
                val block = (getChildAt(i) as MockupWidgetLayout).checkWidgetTouched(ev.rawX, ev.rawY)
                if(!block) return false
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Taking every down event keeps the whole gesture in this container's onTouchEvent rather than
     * in the inner widgets.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return when(ev?.action) {
            MotionEvent.ACTION_DOWN -> true
            else -> super.onInterceptTouchEvent(ev)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        val action = event!!.actionMasked
        when(action) {
            MotionEvent.ACTION_DOWN -> {
                // Nothing is tracked when the parent disallows translation or another container
                // already handles one.
                if(isTranslateAllowance()
                    && !isAlreadyHandleTranslateEvent()) {
                    containerTouchStartPointX = event.x
                    containerTouchStartPointY = event.y
                    // Only a container that is already selected starts a long-press timer, so the
                    // first tap just selects it.
                    if(isSelectedWidget) {
                        longPressRunnable = LongPressRunnable()
                        handler.postDelayed(longPressRunnable,
                            ViewConfiguration.getLongPressTimeout().toLong())
                    }
                }
            }
            // A second finger cancels a pending long press. A long press that has already fired is
            // left in place.
            MotionEvent.ACTION_POINTER_DOWN -> {
                if(longPressRunnable != null && !longPressRunnable?.isLongPressState!!) {
                    handler.removeCallbacks(longPressRunnable)
                    longPressRunnable = null
                }
            }
            // Moving past touchSlop on either axis cancels the pending press. For example, if
            // touchSlop were 8, a drag from x=100 to x=110 gives diffX 10 and cancels it.
            MotionEvent.ACTION_MOVE -> {
                val diffX = Math.abs(containerTouchStartPointX - event.x)
                val diffY = Math.abs(containerTouchStartPointY - event.y)
                if(longPressRunnable != null
                    && !longPressRunnable?.isLongPressState!!
                    && (diffX > touchSlop || diffY > touchSlop)) {
                    handler.removeCallbacks(longPressRunnable)
                    longPressRunnable = null
                }
            }
            // A cancelled gesture drops the long press as a release does.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if(longPressRunnable != null) {
                    val longPressState = longPressRunnable?.isLongPressState!!
                    handler.removeCallbacks(longPressRunnable)
                    longPressRunnable = null
                    // After a fired long press the release is consumed without calling super, so
                    // no click reaches onClick.
                    return if(longPressState) true else super.onTouchEvent(event)
                }
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * A null child skips the checks and is passed straight to super. Any child that is not a
     * MockupWidgetLayout throws.
     */
    override fun addView(child: View?) {
        child?.let {
            if(childCount > 1) {
                throw IllegalStateException("MockupFlexibleContainer could be had only one widget")
            }
            if(it !is MockupWidgetLayout) {
                throw IllegalStateException("able to add only MockupWidgetLayout")
            }
        }
        super.addView(child)
    }

    /**
     * Clicking an unselected container selects it. Clicking a selected one either drops it from a
     * multi-selection or toggles between translate and attribute modes.
     */
    override fun onClick(v: View?) {
        PistolLogger.LOGE("onClick :: tag = $tag")
        when(isSelectedWidget) {
            true -> {
                if(isActivatedMultiSelectMode()) {
                    unselect()
                } else {
                    selectMode = when(selectMode == SelectType.MODE_TRANSLATE) {
                        true -> SelectType.MODE_ADJUST_ATTRIBUTE
                        false -> SelectType.MODE_TRANSLATE
                    }
                    notifyWidgetSelectMode()
                }
            }
            false -> {
                select()
            }
        }
    }

    /**
     * Saves this container's attributes and those of the inner layout. Only children implementing
     * ModelConvertible become Child entries, and the rest are left out of the model.
     */
    override fun convert(): Container {
        val model = Container()
        model.attr = MockupAttributeManager.extractAttribute(this)
        val parent = WidgetParent()
        val widgetLayout = getParentWidgetLayout()
        parent.attr = MockupAttributeManager.extractAttribute(widgetLayout)
        val childCount = widgetLayout.childCount
        for (viewPos in 0 until childCount) {
            val childView = widgetLayout.getChildAt(viewPos)
            if(childView is ModelConvertible<*>) {
                parent.child.add(childView.convert() as Child)
            }
        }
        model.parent = parent
        return model
    }

    override val isMaster: Boolean get() {
        return false
    }

    /**
     * Implemented by direct children that need to react when updateResizeInfo changes the
     * container's geometry.
     */
    interface OnResizeCallback {
        fun onResize(resizeInfo: ResizeInfo)
    }

    /**
     * Posted after the system long-press timeout. When it runs, it aligns the container, marks the
     * long press as active and asks the master container to start translating this container.
     */
    inner class LongPressRunnable: Runnable {

        var isLongPressState: Boolean = false

        override fun run() {
            reflectFlatAlignInfo()
            isLongPressState = true
            (parent.parent as MockupInteractiveAlignMasterContainer).startTranslate(this@MockupFlexibleContainer)
        }

    }

}
