/*
 * Hosts a mockup screen as two full-size children: a ConstraintLayout that holds the widget
 * containers and, added after it, a non-clickable view that paints the translate and bound helpers
 * over them. The inner layout handles single and multi selection and stacking order, which it
 * keeps in elevation on Lollipop and above. It also saves and loads the container tree as JSON. It
 * writes selection state back into fields of the outer class and calls the host MockupActivity
 * through a cast of context. Every touch reaches the TranslateOperator first; dispatchTouchEvent
 * then runs a delayed resize trigger and two-finger taps before normal dispatch. Translate
 * listeners are added on attach and removed on detach.
 */
package com.prilanex.protodream.framework.widget.container

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.support.annotation.ColorInt
import android.support.annotation.RequiresApi
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.prilanex.protodream.R
import com.prilanex.protodream.app.main.MockupActivity
import com.prilanex.protodream.app.main.MockupWidgetDetailToolbarFragment
import com.prilanex.protodream.common.AppPreferenceManager
import com.prilanex.protodream.common.PistolLogger
import com.prilanex.protodream.db.model.Screen
import com.prilanex.protodream.framework.action.ContainerAction
import com.prilanex.protodream.framework.aligner.Aligner
import com.prilanex.protodream.framework.aligner.AlignerManager
import com.prilanex.protodream.framework.mockup.widget.MockupWidget
import com.prilanex.protodream.framework.translate.ResizeToolInfo
import com.prilanex.protodream.framework.translate.TranslateOperator
import com.prilanex.protodream.framework.translate.WidgetBoundDrawingHelper
import com.prilanex.protodream.framework.widget.model.Container

/**
 * root view of the mockup screen
 *
 * container views are contained in ContainersParentLayout and after drawing all containers, overlay helpers are drawn on the top
 */
class MockupInteractiveAlignMasterContainer(context: Context, attributeSet: AttributeSet) : MockupInteractiveAlignContainer(context, attributeSet) {
    /**
     * Set true by any container selection; cleared by unSelectWidget(null),
     * forceClearSelectedContainer, or when multi-select ends without finding its first container.
     */
    var isWidgetSelected: Boolean = false
    /**
     * While true, selections go into selectedContainerList instead of
     * ContainersParentLayout.selectedContainer, and isTranslateAllowance returns false.
     */
    var isMultiSelectMode: Boolean = false
    /**
     * Tag of the single selection held when multi-select began; inactiveWidgetMultiSelectMode
     * matches child tags against it and clears it once matched.
     */
    private var firstSelectedWidgetTag: String? = null

    /**
     * Pixel offset read from a dimension resource in init; resolveCopiedContainerPositions uses it
     * to shift a copy away from its original.
     */
    private val copiedViewLocatePositionOffset: Float

    /**
     * Filled only while multi-select is active and cleared when that mode ends; its size is what
     * the activity shows as the multi-select count.
     */
    val selectedContainerList: MutableList<MockupFlexibleContainer> = mutableListOf()

    /* **** child views **** */
    private val overlayDrawingView: OverlayDrawingView by lazy { OverlayDrawingView(context) }

    /**
     * Paints only and takes no touches, so events fall through to the containers below it.
     */
    inner class OverlayDrawingView(context: Context) : View(context) {
        init {
            isClickable = false
        }

        override fun onDraw(canvas: Canvas?) {
            super.onDraw(canvas)
            // The translate helpers are drawn first, so widget bounds are painted over them.
            translateOperator.draw(canvas)
            widgetBoundDrawingHelper.draw(canvas)
        }
    }

    private val containersParentLayout: ContainersParentLayout by lazy { ContainersParentLayout(context) }

    /**
     * Holds the MockupFlexibleContainers. On Lollipop and above each child's elevation acts as a
     * stacking index from 0 to childCount - 1, and every ordering method below keeps that range
     * contiguous.
     */
    inner class ContainersParentLayout(context: Context) : ConstraintLayout(context) {
        init {
            isDrawingCacheEnabled = true
            // setBackgroundColor leaves a ColorDrawable as background, which getBackgroundColor
            // relies on when it casts.
            setBackgroundColor(Color.WHITE)
        }

        /**
         * Single-selection target, exposed through the outer selectedContainer property;
         * multi-select mode never reassigns it.
         */
        var selectedContainer: MockupFlexibleContainer? = null

        /**
         * While loadHierarchy adds views, onViewAdded only counts them up to loadingMaxCount and
         * skips the elevation step, then clears all three fields.
         */
        private var isLoadingHierarchy = false
        private var loadingCount: Int = 0
        private var loadingMaxCount: Int = 0

        override fun onViewAdded(view: View?) {
            super.onViewAdded(view)
            // Example: loading three containers, the adds count 1, 2, 3; the third reaches the max
            // and resets the state, so the next addContainer call takes the normal path.
            if (isLoadingHierarchy) {
                loadingCount++
                if (loadingCount >= loadingMaxCount) {
                    isLoadingHierarchy = false
                    loadingCount = 0
                    loadingMaxCount = 0
                }
                return
            }
            /* ** logic for container elevation management ** */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (view is MockupFlexibleContainer) {
                    // childCount already includes the new view here, so it lands on top: a fourth
                    // child gets elevation 3f.
                    view.elevation = (childCount - 1).toFloat()
                }
                logContainerOrder()
            }
        }

        override fun onViewRemoved(view: View?) {
            super.onViewRemoved(view)
            /* ** logic for container elevation management ** */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (view != null) {
                    // The removed view is no longer a child, so only the remaining children move;
                    // those above it drop by one to close the gap. Example: elevations 0,1,2,3
                    // with 1 removed become 0,1,2.
                    val removedViewElevation: Float = view.elevation
                    for (i in 0 until childCount) {
                        val child: View = getChildAt(i)
                        if (child.elevation > removedViewElevation) {
                            child.elevation = child.elevation - 1f
                        }
                    }
                }
            }
        }

        /* ********* Container management ********* */
        fun isTranslateAllowance(): Boolean {
            // Translation is allowed only with a single selected container that is in
            // MODE_TRANSLATE.
            return when {
                isMultiSelectMode -> false
                selectedContainer != null -> selectedContainer?.selectMode == MockupFlexibleContainer.SelectType.MODE_TRANSLATE
                else -> false
            }
        }

        /**
         * resizeTriggerRunnable is created on down event when a resize tool is touched
         * and removed on move event when the touch moves beyond the touch slop before triggering
         * so its existence tells whether a resize trigger job is in progress
         */
        fun isAlreadyHandleTranslateEvent(): Boolean = resizeTriggerRunnable != null

        fun onContainerExpanded(container: MockupFlexibleContainer) {
            // Passes true to the bound helper and refreshes the size popup so it matches the
            // expanded size.
            widgetBoundDrawingHelper.requestRedrawContainerBound(container, true)
            requestUpdateSizeHelperPopup()
        }

        fun onContainerSelectModeChanged(container: MockupFlexibleContainer, selectType: MockupFlexibleContainer.SelectType) {
            // Translate mode collapses the widget tools and shows the size popup; attribute mode
            // expands the tools for this container and hides the popup; any other mode only
            // reaches the bound helper.
            when (selectType) {
                MockupFlexibleContainer.SelectType.MODE_TRANSLATE -> {
                    requestContractWidgetTools()
                    requestShowSizeHelperPopup()
                }
                MockupFlexibleContainer.SelectType.MODE_ADJUST_ATTRIBUTE -> {
                    requestExpandWidgetTools(container)
                    requestHideSizeHelperPopup()
                }
                else -> {
                }
            }

            widgetBoundDrawingHelper.onContainerSelectModeChanged(container, selectType)
        }

        fun onContainerSelected(container: MockupFlexibleContainer) {
            isWidgetSelected = true

            // In multi-select the container is only appended; the single selection and the
            // toolbars stay as they are.
            if (isMultiSelectMode) {
                //store in selected list
                selectedContainerList.add(container)
                requestUpdateMultiSelectedWidgetInfo()
                PistolLogger.LOGE("count: ${selectedContainerList.size}")
            } else {
                // Must be set before requestShowSizeHelperPopup, which reads selectedContainer
                // with a non-null assertion.
                selectedContainer = container
                requestContractMockupTools()
                requestContractWidgetTools()
                // Passing the new container keeps it selected and leaves isWidgetSelected true,
                // since only a null argument clears that flag.
                unSelectWidget(container)

                requestShowSizeHelperPopup()
            }
            widgetBoundDrawingHelper.onContainerSelected(container, isMultiSelectMode)
        }

        fun onContainerUnSelected(container: MockupFlexibleContainer) {
            if (isMultiSelectMode) {
                //remove in selected list
                selectedContainerList.remove(container)
                requestUpdateMultiSelectedWidgetInfo()
                PistolLogger.LOGE("count: ${selectedContainerList.size}")
            } else {
                // The tracked selection is cleared only when this very container is unselected;
                // unselecting any other leaves it in place.
                if (container == selectedContainer) {
                    selectedContainer = null
                }
            }
            widgetBoundDrawingHelper.onContainerUnSelected(container)
        }

        /**
         * Unselects every selected MockupFlexibleContainer child except exceptWidget. It does not
         * reset selectedContainer itself.
         */
        fun unSelectWidget(exceptWidget: View? = null) {
            for (i in 0 until childCount) {
                val child: View = getChildAt(i)
                if (child != exceptWidget) {
                    if (child is MockupFlexibleContainer) {
                        if (child.isSelectedWidget) {
                            child.unselect()
                        }
                    }
                }
            }
            if (exceptWidget == null) {
                isWidgetSelected = false
            }
        }

        /**
         * Resets the tracked selection and the flag without calling unselect on any child.
         */
        fun forceClearSelectedContainer() {
            selectedContainer = null
            isWidgetSelected = false
        }

        /* *** interact alignInfo & bound of selected container *** */
        fun getAlignerManager(): AlignerManager = alignerManager

        fun requestRedrawContainerBound(container: MockupFlexibleContainer) {
            widgetBoundDrawingHelper.requestRedrawContainerBound(container)
        }

        /* **** ordering **** */
        fun getMinOrderElevation(): Float = 0f
        /**
         * With four children the range is 0f to 3f.
         */
        fun getMaxOrderElevation(): Float = (childCount - 1).toFloat()

        /**
         * Moves the target to restoreElevation and shifts the children in between by one. Example
         * with A0 B1 C2 D3: A to 2 moves forward, so B and C drop to 0 and 1. D to 1 moves back,
         * so B and C rise to 2 and 3.
         */
        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        fun restoreOrder(targetContainer: MockupFlexibleContainer, restoreElevation: Float) {
            val beforeElevation = targetContainer.elevation
            targetContainer.elevation = restoreElevation

            val forward = restoreElevation > beforeElevation
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if (child != targetContainer) {
                    if (forward == true) {
                        val frontElevation = child.elevation
                        if (frontElevation >= beforeElevation && frontElevation <= restoreElevation) {
                            child.elevation = child.elevation - 1f
                        }
                    } else if (forward == false) {
                        val backElevation = child.elevation
                        if (backElevation >= restoreElevation && backElevation <= beforeElevation) {
                            child.elevation = child.elevation + 1f
                        }
                    }
                }
            }
        }

        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        fun bringContainerToFront(targetContainer: MockupFlexibleContainer) {
            val originalElevation = targetContainer.elevation
            targetContainer.elevation = getMaxOrderElevation()
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if (child != targetContainer && child.elevation > originalElevation) {
                    child.elevation = child.elevation - 1f
                }
            }
        }

        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        fun moveContainerForward(targetContainer: MockupFlexibleContainer) {
            targetContainer.elevation = targetContainer.elevation + 1f
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if (child != targetContainer && child.elevation == targetContainer.elevation) {
                    child.elevation = child.elevation - 1f
                }
            }
        }

        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        fun moveContainerBackward(targetContainer: MockupFlexibleContainer) {
            targetContainer.elevation = targetContainer.elevation - 1f
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if (child != targetContainer && child.elevation == targetContainer.elevation) {
                    child.elevation = child.elevation + 1f
                }
            }
        }

        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        fun sendContainerToBack(targetContainer: MockupFlexibleContainer) {
            val originalElevation = targetContainer.elevation
            targetContainer.elevation = getMinOrderElevation()
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if (child != targetContainer && child.elevation < originalElevation) {
                    child.elevation = child.elevation + 1f
                }
            }
        }

        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        fun logContainerOrder() {
        }

        /* ********** hierarchy management ********** */
        fun convertHierarchyJson(): String {
            val containerList: MutableList<Container> = mutableListOf()
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if (child is MockupFlexibleContainer) {
                    containerList.add(child.convert())
                }
            }

            return Gson().toJson(containerList)
        }

        @ColorInt
        fun getBackgroundColor(): Int {
            // Valid while the background stays the ColorDrawable set by setBackgroundColor, as in
            // init and onScreenChanged.
            return (background as ColorDrawable).color
        }

        /**
         * Clears all children, then parses the JSON array and adds one view per element, decoded
         * by Gson into Container and built with convert(context). A null string leaves the layout
         * empty.
         */
        fun loadHierarchy(hierarchyJson: String?) {
            val startTime: Long = System.currentTimeMillis()
            /* remove all children */
            removeAllViews() //children list finally cleared

            hierarchyJson?.let {
                val gson = Gson()
                val parser = JsonParser()
                val jsonContainerArray: JsonArray = parser.parse(it).asJsonArray

                // An empty array leaves the flag false, so onViewAdded never waits for adds that
                // will not come.
                isLoadingHierarchy = jsonContainerArray.size() > 0
                loadingMaxCount = jsonContainerArray.size()

                for (i in jsonContainerArray) {
                    val container: Container = gson.fromJson(i.asJsonObject, Container::class.java)
                    this.addView(container.convert(context))
                }
            }

            PistolLogger.LOGE("process time: ${System.currentTimeMillis() - startTime} ms")
        }
    }

    /* managers */
    private val alignerManager: AlignerManager
    /**
     * Built in init after alignerManager, which it takes as an argument.
     */
    private val translateOperator: TranslateOperator
    /**
     * Lazy; paints onto overlayDrawingView and is also registered as a translate listener on
     * attach.
     */
    val widgetBoundDrawingHelper: WidgetBoundDrawingHelper by lazy { WidgetBoundDrawingHelper(overlayDrawingView) }

    /**
     * marks this container as the master container
     */
    override val isMaster: Boolean get() = true

    //////////////////////////////////////////////////////////////////////////////////

    private var touchedResizeTool: ResizeToolInfo? = null
    /**
     * Pointer position at the down that hit a resize tool; ACTION_MOVE measures against it for the
     * slop check.
     */
    private var touchStartX: Float = 0f
    private var touchStartY: Float = 0f
    /**
     * Non-null from a down on a resize tool until the move past the slop, the second pointer, UP
     * or CANCEL; isAlreadyHandleTranslateEvent reads this.
     */
    private var resizeTriggerRunnable: ResizeTriggerRunnable? = null

    /**
     * Runs once the press has been held on the tool for the delay. It records that it fired, then
     * reflects the tool's align info on the selected container and starts translating it with that
     * tool.
     */
    inner class ResizeTriggerRunnable : Runnable {
        var isResizeTriggered: Boolean = false

        override fun run() {
            isResizeTriggered = true
            this@MockupInteractiveAlignMasterContainer.selectedContainer?.let {
                it.reflectFlatAlignInfo(touchedResizeTool)
                startTranslate(it, touchedResizeTool)
            }
        }
    }

    /**
     * handles the delayed resize trigger on a touched resize tool and two finger clicks
     * before dispatching the event as usual
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        //deliver the event to the translate operator
        translateOperator.handleTouchEvent(ev)

        // A null event skips all gesture handling and goes straight to the superclass.
        ev?.also {
            when (it.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // A runnable is posted only when the down hits a resize tool. The delay is a
                    // third of the long-press timeout in integer division; a 500 ms timeout gives
                    // 166 ms.
                    touchedResizeTool = widgetBoundDrawingHelper.containsResizeTool(it.x, it.y)
                    touchedResizeTool?.let {
                        PistolLogger.LOGE("touchResizeTool: $touchedResizeTool")
                        touchStartX = ev.x
                        touchStartY = ev.y

                        resizeTriggerRunnable = ResizeTriggerRunnable()
                        handler.postDelayed(resizeTriggerRunnable, ViewConfiguration.getLongPressTimeout() / 3.toLong())
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    // Distances are taken from the last resize-tool down; with no pending runnable
                    // they have no effect.
                    val dx = Math.abs(touchStartX - ev.x)
                    val dy = Math.abs(touchStartY - ev.y)
                    resizeTriggerRunnable?.let {
                        //cancel trigger
                        if (it.isResizeTriggered == false && (dx > touchSlop || dy > touchSlop)) {
                            handler.removeCallbacks(resizeTriggerRunnable)
                            resizeTriggerRunnable = null
                        }
                    }
                }
                MotionEvent.ACTION_POINTER_DOWN -> {
                    //two finger detected
                    twoFingerTouched = true

                    //cancel trigger
                    resizeTriggerRunnable?.let {
                        if (it.isResizeTriggered == false) {
                            handler.removeCallbacks(resizeTriggerRunnable)
                            resizeTriggerRunnable = null
                        }
                    }
                }
                // When the resize has fired, UP is consumed here and not passed to children, so
                // the hold does not also count as a tap on a container.
                MotionEvent.ACTION_UP -> {
                    resizeTriggerRunnable?.let {
                        val isResizeTriggered = it.isResizeTriggered

                        handler.removeCallbacks(resizeTriggerRunnable)
                        resizeTriggerRunnable = null
                        touchedResizeTool = null

                        if (isResizeTriggered) {
                            return true
                        }
                    }

                    // A gesture that had a second pointer ends as performClick on this view, and
                    // its UP never reaches the children.
                    if (twoFingerTouched) {
                        twoFingerTouched = false
                        performClick()
                        return true
                    }
                }
                MotionEvent.ACTION_CANCEL -> {
                    // A cancelled gesture starts no resize and makes no two finger click.
                    resizeTriggerRunnable?.let { handler.removeCallbacks(it) }
                    resizeTriggerRunnable = null
                    touchedResizeTool = null
                    twoFingerTouched = false
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Set by ACTION_POINTER_DOWN and cleared only at UP or CANCEL.
     */
    private var twoFingerTouched = false

    ////////////////////////////////////////////////////////////////////////////////

    init {
        tag = "MockupInteractiveAlignMasterContainer"
        copiedViewLocatePositionOffset = context.resources.getDimension(R.dimen.copied_view_locate_offset)

        val viewConfiguration = ViewConfiguration.get(context)
        val touchSlop = viewConfiguration.scaledTouchSlop
        // The aligner gets the scaled touch slop for this context and a reference back to this
        // view.
        alignerManager = AlignerManager(touchSlop, this)
        /* should check app preference for widget align assist */
        val appContext = context.applicationContext
        val enableWidgetAlignment = AppPreferenceManager.getEnableWidgetAlignment(appContext)
        // The starting enable state comes from app preferences; later changes arrive through
        // onWidgetAlignmentEnableStateChanged.
        alignerManager.onWidgetAlignmentEnableStateChanged(enableWidgetAlignment)

        // Constructed last, since it needs both alignerManager and the lazily created overlay
        // view.
        translateOperator = TranslateOperator(this, alignerManager, overlayDrawingView)
    }

    /**
     * Listeners are added here and removed in onDetachedFromWindow, so each attach and detach pair
     * leaves the operator's listener set balanced.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        translateOperator.addTranslateEventListener(alignerManager)
        translateOperator.addTranslateEventListener(widgetBoundDrawingHelper)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        translateOperator.removeTranslateEventListener(alignerManager)
        translateOperator.removeTranslateEventListener(widgetBoundDrawingHelper)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // The containers parent is added first and the overlay second, so the overlay draws above
        // all containers.
        setupContainersParent()
        setupOverlayDrawingView()
    }

    fun onWidgetAlignmentEnableStateChanged(enabled: Boolean) {
        alignerManager.onWidgetAlignmentEnableStateChanged(enabled)
    }

    /**
     * Zero-size match-constraint dimensions with all four edges tied to this layout's id, so the
     * helper view is sized by its constraints.
     */
    private fun generateHelperLayoutParams() = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT).apply {
        leftToLeft = id
        topToTop = id
        rightToRight = id
        bottomToBottom = id
    }

    private fun setupContainersParent() {
        containersParentLayout.layoutParams = generateHelperLayoutParams()
        addView(containersParentLayout)
    }

    private fun setupOverlayDrawingView() {
        overlayDrawingView.layoutParams = generateHelperLayoutParams()
        addView(overlayDrawingView)
    }

    /**
     * Adding through the inner layout runs its onViewAdded, which puts the new container on top.
     */
    fun addContainer(container: MockupInteractiveAlignContainer) {
        containersParentLayout.addView(container)
    }

    /**
     * During multi-select this still returns the selection made before the mode began, or null.
     */
    val selectedContainer: MockupFlexibleContainer?
        get() = containersParentLayout.selectedContainer

    /**
     * Linear scan that returns the first child whose tag equals the argument. Every child is cast
     * to MockupFlexibleContainer.
     */
    fun findContainerByTag(tag: String): MockupFlexibleContainer? {
        for (i in 0 until containersParentLayout.childCount) {
            val container = containersParentLayout.getChildAt(i) as MockupFlexibleContainer
            if (tag == container.tag) {
                return container
            }
        }
        return null
    }

    /**
     * Results follow child order, not tagList order; the break adds each container at most once
     * even if its tag repeats in the list.
     */
    fun findContainerListByTag(tagList: ArrayList<String>): List<MockupFlexibleContainer> {
        val containerList: MutableList<MockupFlexibleContainer> = mutableListOf()

        for (i in 0 until containersParentLayout.childCount) {
            val container = containersParentLayout.getChildAt(i) as MockupFlexibleContainer
            for (tag in tagList) {
                if (tag == container.tag) {
                    containerList.add(container)
                    break
                }
            }

        }
        return containerList
    }

    fun convertHierarchyJson(): String = containersParentLayout.convertHierarchyJson()

    private fun requestContractMockupTools() {
        (context as MockupActivity).contractMockupTools()
    }

    private fun requestContractWidgetTools() {
        (context as MockupActivity).contractWidgetTools()
    }

    private fun requestExpandWidgetTools(container: MockupFlexibleContainer) {
        (context as MockupActivity).expandWidgetTools(container)
    }

    /**
     * Needs a selected container; it is called after selectedContainer has been set in
     * onContainerSelected.
     */
    fun requestShowSizeHelperPopup() {
        (context as MockupActivity).showSizeHelperPopup(selectedContainer!!)
    }

    private fun requestHideSizeHelperPopup() {
        (context as MockupActivity).hideSizeHelperPopup()
    }

    private fun requestUpdateSizeHelperPopup() {
        (context as MockupActivity).updateSizeHelperPopup()
    }

    fun requestUpdateMultiSelectedWidgetInfo() {
        (context as MockupActivity).updateMultiSelectedWidgetInfo(selectedContainerList.size)
    }

    /**
     * Turns on multi-select. The single selection is left in selectedContainer, so it can be
     * restored when the mode ends.
     */
    fun activeWidgetMultiSelectMode() {
        isMultiSelectMode = true
        PistolLogger.LOGE("sc: $selectedContainer")
        selectedContainer?.let {
            // The current single selection seeds the list, and its tag is remembered so it can be
            // reselected when the mode ends.
            firstSelectedWidgetTag = it.tag
            selectedContainerList.add(it)
        }
        PistolLogger.LOGE("size: ${selectedContainerList.size}")
        requestUpdateMultiSelectedWidgetInfo()
    }

    /**
     * Does nothing unless multi-select is on. Otherwise it empties the list and restores the
     * remembered container in translate mode, clearing the selected flag on every other container
     * directly without calling unselect.
     */
    fun inactiveWidgetMultiSelectMode() {
        if (isMultiSelectMode == false) {
            return
        }

        isMultiSelectMode = false
        selectedContainerList.clear()

        //find out first selected container and then configure selection state of rest of others
        PistolLogger.LOGE("childCount: ${containersParentLayout.childCount}")
        var foundFirstContainer: MockupFlexibleContainer? = null
        for (i in 0 until containersParentLayout.childCount) {
            val container = containersParentLayout.getChildAt(i)
            if (container is MockupFlexibleContainer) {
                PistolLogger.LOGE("tag: ${container.tag} isSelected: ${container.isSelectedWidget}")
                if (container.tag == firstSelectedWidgetTag) {
                    container.selectMode = MockupFlexibleContainer.SelectType.MODE_TRANSLATE
                    container.isSelectedWidget = true
                    firstSelectedWidgetTag = null
                    foundFirstContainer = container
                } else {
                    if (container.isSelectedWidget) {
                        container.isSelectedWidget = false
                    }
                }
            }
        }

        // When the first container is found, selectedContainer already refers to it, since
        // multi-select never reassigned it; otherwise the stale reference is dropped.
        if (foundFirstContainer == null) {
            containersParentLayout.selectedContainer = null
        }
        isWidgetSelected = foundFirstContainer != null

        widgetBoundDrawingHelper.onFinishedMultiSelectMode(foundFirstContainer)
    }

    /**
     * Maps each toolbar option to its ContainerAction. ORDER requires detailOption to be a
     * MockupWidget.OrderOption. Below Lollipop only BRING_TO_FRONT is supported, through
     * View.bringToFront, and any other order option throws.
     */
    fun applyGeneralOption(option: MockupWidgetDetailToolbarFragment.GeneralOptions, detailOption: Any? = null) {
        when (option) {
            MockupWidgetDetailToolbarFragment.GeneralOptions.GROUP -> {
                ContainerAction.GROUP.run()
            }
            MockupWidgetDetailToolbarFragment.GeneralOptions.UNGROUP -> {
                ContainerAction.UNGROUP.run()
            }
            MockupWidgetDetailToolbarFragment.GeneralOptions.DELETE -> {
                ContainerAction.DELETE.run()
            }
            MockupWidgetDetailToolbarFragment.GeneralOptions.COPY -> {
                ContainerAction.COPY.run()
            }
            MockupWidgetDetailToolbarFragment.GeneralOptions.ORDER -> {
                val orderOption = detailOption as MockupWidget.OrderOption
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ContainerAction.ORDER.setParams(orderOption = orderOption).run()
                } else {
                    when (orderOption) {
                        MockupWidget.OrderOption.BRING_TO_FRONT -> {
                            selectedContainer?.let {
                                it.bringToFront()
                                //for older version api
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                    it.parent.requestLayout()
                                    (it.parent as View).invalidate()
                                }
                            }
                        }
                        else -> {
                            throw UnsupportedOperationException("not supported order option below api level LOLLIPOP")
                        }
                    }
                }
            }
        }
    }

    /**
     * Each axis is chosen on its own: shift forward when the copy stays inside, else back when
     * that stays above zero, else keep the original. Example with offset 20 and width 1000: a
     * container at x 900 with right edge 990 gives 1010, not under 1000, so x becomes 880.
     */
    fun resolveCopiedContainerPositions(originalContainer: MockupFlexibleContainer): PointF {
        //set fitted position
        val positionCopiedX: Float
        val positionCopiedY: Float
        if (originalContainer.getContainerRight() + copiedViewLocatePositionOffset < width) {
            positionCopiedX = originalContainer.x + copiedViewLocatePositionOffset
        } else {
            if (originalContainer.x - copiedViewLocatePositionOffset > 0) {
                positionCopiedX = originalContainer.x - copiedViewLocatePositionOffset
            } else {
                positionCopiedX = originalContainer.x
            }
        }
        if (originalContainer.getContainerBottom() + copiedViewLocatePositionOffset < height) {
            positionCopiedY = originalContainer.y + copiedViewLocatePositionOffset
        } else {
            if (originalContainer.y - copiedViewLocatePositionOffset > 0) {
                positionCopiedY = originalContainer.y - copiedViewLocatePositionOffset
            } else {
                positionCopiedY = originalContainer.y
            }
        }
        return PointF(positionCopiedX, positionCopiedY)
    }

    /* ********** delegate functions ********** */
    val translateDrawingHelper: TranslateOperator.DrawingHelper get() = translateOperator.drawingHelper

    //delegate to translate operator
    fun startTranslate(translateContainer: MockupInteractiveAlignContainer, toolInfo: ResizeToolInfo? = null) {
        // The size popup is hidden once translation starts; ResizeTriggerRunnable also comes
        // through here.
        translateOperator.startTranslate(translateContainer, toolInfo)

        requestHideSizeHelperPopup()
    }

    /**
     * Snaps the ongoing translate to the aligner that was approached.
     */
    fun onApproachedAligner(fAlignInfo: Aligner.FlatAlignInfo) {
        translateOperator.alignToAligner(fAlignInfo)
    }

    /* ***** callbacks ***** */
    /**
     * @param firstLoaded aligner data is reset only when it is false
     */
    fun onScreenChanged(firstLoaded: Boolean, screen: Screen) {
        if (firstLoaded == false) {
            alignerManager.reset()
        }
        // The color is set before the containers load, and the activity is asked to refresh its
        // color info only after both.
        containersParentLayout.setBackgroundColor(screen.screenColor)
        containersParentLayout.loadHierarchy(screen.hierarchy)

        (context as MockupActivity).requestRefreshScreenColorInfo()
    }

    /**
     * Width and height of the inner layout; both are 0 until it has been laid out.
     */
    fun getContainersParentDimensions(): Pair<Int, Int> {
        return Pair(containersParentLayout.width, containersParentLayout.height)
    }
}
