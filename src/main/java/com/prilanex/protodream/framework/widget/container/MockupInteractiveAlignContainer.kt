/*
 * An abstract ConstraintLayout that tracks whether a mockup container sits exactly on six
 * aligners: top, bottom, left, right and the two centre lines. It computes its edges and centres
 * from its translated x/y and either its measured size or its layout-param size, then compares
 * them with the aligners kept in AlignerHolder. Aligner bookkeeping goes to an AlignerManager
 * reached through containersParent, which a master container finds as its first child and any
 * other container finds as its parent. The first onLayout runs onLayoutReady and then the
 * manager's setup, once per instance. DrawingTranslateShape keeps a separate, editable copy of the
 * position and size.
 */
package com.prilanex.protodream.framework.widget.container

import android.content.Context
import android.graphics.RectF
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.ViewConfiguration
import android.view.ViewGroup
import com.prilanex.protodream.R
import com.prilanex.protodream.framework.aligner.Aligner
import com.prilanex.protodream.framework.aligner.AlignerManager
import com.prilanex.protodream.framework.translate.ResizeToolInfo
import com.prilanex.protodream.framework.translate.TranslateEvent

abstract class MockupInteractiveAlignContainer(context: Context, attributeSet: AttributeSet?)
    : ConstraintLayout(context, attributeSet) {
    /**
     * Lazy, so the dimension resource is read only on first access; the value is converted to
     * whole pixels.
     */
    val containerMinSize: Int by lazy {
        context.resources.getDimensionPixelSize(R.dimen.minimum_container_size)
    }

    /**
     * The platform's density-scaled distance, in pixels, that a touch must move before it counts
     * as a drag.
     */
    val touchSlop: Int = ViewConfiguration.get(context).scaledTouchSlop

    val alignerHolder: AlignerHolder = AlignerHolder()

    val translateShape: DrawingTranslateShape = DrawingTranslateShape()

    // ///////////////////////////////////////////////////////////////////////////
    // start of MockupInteractiveAlignContainer Methods
    // ///////////////////////////////////////////////////////////////////////////

    abstract val isMaster: Boolean

    /**
     * Set after the first onLayout, so onLayoutReady and the manager setup do not run again on
     * later layouts.
     */
    private var layoutReady: Boolean = false
    /**
     * Called once, from the first onLayout, before alignerManager.setup runs.
     */
    open fun onLayoutReady() {
        // Override it.
    }

    fun getHorizontalAlignInfo(): Aligner.FlatAlignInfo? {
        return alignerHolder.hFlatAlignInfo
    }

    fun getVerticalAlignInfo(): Aligner.FlatAlignInfo? {
        return alignerHolder.vFlatAlignInfo
    }

    // Without align info a resize direction never counts as aligned.
    fun isAlreadyAlignedToHorizontalAligner(resizeDirection: Int? = null): Boolean {
        return when (resizeDirection) {
            // A TOP resize counts as aligned unless the info is bound at BOTTOM. For example,
            // bound TOP gives true and bound BOTTOM gives false.
            Aligner.TOP -> getHorizontalAlignInfo()?.let { it.alignBound != Aligner.BOTTOM } ?: false
            Aligner.BOTTOM -> getHorizontalAlignInfo()?.let { it.alignBound != Aligner.TOP } ?: false
            else -> getHorizontalAlignInfo()?.isSet() ?: false
            }
    }

    // Without align info a resize direction never counts as aligned.
    fun isAlreadyAlignedToVerticalAligner(resizeDirection: Int? = null): Boolean {
        return when (resizeDirection) {
            // A LEFT resize counts as aligned unless the info is bound at RIGHT, mirroring the
            // horizontal case.
            Aligner.LEFT -> getVerticalAlignInfo()?.let { it.alignBound != Aligner.RIGHT } ?: false
            Aligner.RIGHT -> getVerticalAlignInfo()?.let { it.alignBound != Aligner.LEFT } ?: false
            else -> getVerticalAlignInfo()?.isSet() ?: false
        }
    }

    /**
     * Inside the class, a call with no argument resolves to this overload, not to the
     * default-argument one. Both end in the same isSet check.
     */
    private fun isAlreadyAlignedToVerticalAligner(): Boolean {
        return getVerticalAlignInfo()?.isSet() ?: false
    }

    /**
     * Maps an aligner axis constant to its check. Any other constant gives false.
     */
    fun isAlreadyAlignedToAligner(aDirection: Int): Boolean {
        return when (aDirection) {
            Aligner.HORIZONTAL_ALIGNER -> {
                isAlreadyAlignedToHorizontalAligner()
            }
            Aligner.VERTICAL_ALIGNER -> {
                isAlreadyAlignedToVerticalAligner()
            }
            else -> false
        }
    }

    /**
     * A layout-param height of zero or less, such as MATCH_PARENT or WRAP_CONTENT, falls back to
     * the measured height. A fixed 300 is returned as 300 even before a new layout has applied it.
     */
    val paramsHeightIfFixed: Int
        get() {
            val paramsHeight:Int=layoutParams.height
            return when {
                paramsHeight<=0 -> height
                else -> paramsHeight
            }
        }

    val paramsWidthIfFixed: Int
        get() {
            val paramsWidth:Int=layoutParams.width
            return when {
                paramsWidth<=0 -> width
                else -> paramsWidth
            }
        }

    /**
     * The view must be attached to a ViewGroup parent, or the cast throws.
     */
    val parentWidth: Int
        get() = parent.run {
            this as ViewGroup
            this.width
        }

    val parentHeight: Int
        get() = parent.run {
            this as ViewGroup
            this.height
        }

    /**
     * The size is halved with integer division and then added to the float x, and the sum is
     * truncated. For example, x=10.7 and width=101 give 10.7+50=60.7, which becomes 60.
     */
    open fun getContainerCenterX(useLayoutParams: Boolean = false): Int {
        return (x + (if (useLayoutParams) paramsWidthIfFixed else width) / 2).toInt()
    }

    open fun getContainerCenterY(useLayoutParams: Boolean = false): Int {
        return (y + (if (useLayoutParams) paramsHeightIfFixed else height) / 2).toInt()
    }

    /**
     * Truncates x toward zero, so any fractional translation is dropped from every edge check.
     */
    open val containerLeft: Int get() {
        return x.toInt()
    }

    open val containerTop: Int get() {
        return y.toInt()
    }

    open fun getContainerRight(useLayoutParams: Boolean = false): Int {
        return (x + (if (useLayoutParams) paramsWidthIfFixed else width)).toInt()
    }

    open fun getContainerBottom(useLayoutParams: Boolean = false): Int {
        return (y + (if (useLayoutParams) paramsHeightIfFixed else height)).toInt()
    }

    /**
     * Right and left are truncated separately. For x ≥ 0 this equals the size, but x=-0.5 with
     * width 100 gives 99-0=99.
     */
    open fun getContainerWidth(useLayoutParams: Boolean = false): Int {
        return (getContainerRight(useLayoutParams) - containerLeft)
    }

    open fun getContainerHeight(useLayoutParams: Boolean = false): Int {
        return (getContainerBottom(useLayoutParams) - containerTop)
    }

    /**
     * Writes into the caller's RectF. Left and top ignore useLayoutParams.
     */
    fun getContainerRect(outRect: RectF, useLayoutParams: Boolean = false) {
        outRect.left = containerLeft.toFloat()
        outRect.top = containerTop.toFloat()
        outRect.right = getContainerRight(useLayoutParams).toFloat()
        outRect.bottom = getContainerBottom(useLayoutParams).toFloat()
    }

    /**
     * Returns true when the aligner's position differs from this container's matching coordinate.
     * CENTER_HORIZONTAL is compared with centre Y and CENTER_VERTICAL with centre X, just as TOP
     * and BOTTOM belong to the horizontal aligner. Any unknown direction gives false.
     */
    fun dislocatedToAligner(aDirection: Int, eventType: Int? = null): Boolean {
        val holder = alignerHolder
        var fromLayoutParams: Boolean = false
        // Only a resize event, as sent by reflectPendingAligner(true), measures from layout
        // params. Left and top do not depend on size, so they ignore the flag.
        when (eventType) {
            TranslateEvent.TRANSLATE_RESIZE_EVENT -> fromLayoutParams = true
        }

        return when (aDirection) {
            Aligner.LEFT -> holder.lAligner.alignPosition != containerLeft
            Aligner.TOP -> holder.tAligner.alignPosition != containerTop
            Aligner.RIGHT -> holder.rAligner.alignPosition != getContainerRight(fromLayoutParams)
            Aligner.BOTTOM -> holder.bAligner.alignPosition != getContainerBottom(fromLayoutParams)
            Aligner.CENTER_HORIZONTAL -> holder.chAligner.alignPosition != getContainerCenterY(fromLayoutParams)
            Aligner.CENTER_VERTICAL -> holder.cvAligner.alignPosition != getContainerCenterX(fromLayoutParams)
            else -> false
        }
    }

    /**
     * A master expects its first child, and any other container expects its parent, to be a
     * ContainersParentLayout. Any other view type throws ClassCastException.
     */
    val containersParent: MockupInteractiveAlignMasterContainer.ContainersParentLayout
        get() {
            var container: MockupInteractiveAlignMasterContainer.ContainersParentLayout
            if (isMaster)
                container = (getChildAt(0) as MockupInteractiveAlignMasterContainer.ContainersParentLayout)
            else
                container = (parent as MockupInteractiveAlignMasterContainer.ContainersParentLayout)
            return container
        }

    private val alignerManager: AlignerManager
        get() = containersParent.getAlignerManager()

    /**
     * The range includes both ends, and the position is truncated before the check. With
     * parentWidth 500 and width 100, futureX 400.9 becomes 400 and passes, and -0.5 becomes 0 and
     * also passes. If width exceeds parentWidth, the range is empty and the check always fails.
     */
    fun checkValidHorizontalMovableRange(futureX: Float): Boolean {
        return (0..(parentWidth-width)).contains(futureX.toInt())
    }

    fun checkValidVerticalMovableRange(futureY: Float): Boolean {
        return (0..(parentHeight-height)).contains(futureY.toInt())
    }

    /**
     * Only the right edge is checked against the parent; a negative left is not rejected. A null
     * futureX falls back to the current x.
     */
    fun checkValidHorizontalResizeRange(futureX: Float? = null, futureWidth: Int): Boolean {
        return (futureX?:x) + futureWidth <= parentWidth
    }

    fun checkValidVerticalResizeRange(futureY: Float? = null, futureHeight: Int): Boolean {
        return (futureY?:y) + futureHeight <= parentHeight
    }

    /**
     * Every aligner must already be assigned, since reading an unset lateinit throws. All six
     * aligners drop this container first, and only then does the manager's fastDrainFloatAligner
     * run.
     */
    fun prepareRemoveContainer() {
        alignerHolder.apply {
            tAligner.disconnect(this@MockupInteractiveAlignContainer)
            chAligner.disconnect(this@MockupInteractiveAlignContainer)
            bAligner.disconnect(this@MockupInteractiveAlignContainer)
            lAligner.disconnect(this@MockupInteractiveAlignContainer)
            cvAligner.disconnect(this@MockupInteractiveAlignContainer)
            rAligner.disconnect(this@MockupInteractiveAlignContainer)
        }
        alignerManager.fastDrainFloatAligner()
    }

    // ///////////////////////////////////////////////////////////////////////////
    // start of View Methods
    // ///////////////////////////////////////////////////////////////////////////

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // onLayoutReady runs before the manager's setup, and the flag is set only after both, so
        // any later layout skips them.
        if (!layoutReady) {
            onLayoutReady()
            alignerManager.setup(this@MockupInteractiveAlignContainer)
            layoutReady = true
        }
    }

    fun reflectFlatAlignInfo(toolInfo: ResizeToolInfo? = null) {
        // Master containers are refused with an IllegalAccessException before the manager is
        // called.
        if (this is MockupInteractiveAlignMasterContainer) {
            throw IllegalAccessException("MasterContainer not allow reflectFlatAlignInfo")
        }
        alignerManager.reflectFlatAlignInfo(this, toolInfo)
    }

    fun reflectPendingAligner(useLayoutParams: Boolean = false) {
        // True becomes the resize event type and false becomes null. The manager receives this
        // event type together with the container.
        val eventType: Int? = if (useLayoutParams) TranslateEvent.TRANSLATE_RESIZE_EVENT else null
        alignerManager.reflectPendingAligner(this, eventType)
    }

    override fun setTag(tag: Any?) {
        // Any non-String tag, null included, throws. This keeps the String cast in getTag valid
        // once a tag has been set.
        if (tag !is String) throw IllegalStateException("The tag of Container is only support String")
        super.setTag(tag)
    }

    open override fun getTag(): String {
        // Fails if no tag was ever set, since null cannot be cast to String.
        return super.getTag() as String
    }

    // ///////////////////////////////////////////////////////////////////////////
    // start of MockupInteractiveAlignContainer Inner Classes
    // ///////////////////////////////////////////////////////////////////////////

    inner class AlignerHolder {
        /**
         * The six aligners are lateinit, so reading any of them before assignment, for example in
         * toString or dislocatedToAligner, throws UninitializedPropertyAccessException. The two
         * flat infos start as null, which the align checks treat as not aligned.
         */
        lateinit var chAligner: Aligner
        lateinit var cvAligner: Aligner
        lateinit var tAligner: Aligner
        lateinit var lAligner: Aligner
        lateinit var rAligner: Aligner
        lateinit var bAligner: Aligner
        var hFlatAlignInfo: Aligner.FlatAlignInfo? = null
        var vFlatAlignInfo: Aligner.FlatAlignInfo? = null

        override fun toString(): String {
            var builder: StringBuilder = StringBuilder()
            builder.run {
                append("{ch: ").append(chAligner).append("} {cv: ").append(cvAligner).append("} ")
                    .append("{t: ").append(tAligner).append("} {l: ").append(lAligner).append("} ")
                    .append("{r: ").append(rAligner).append("} {b: ").append(bAligner).append('}')
                    .append("{hfai: ").append(hFlatAlignInfo).append("} {vfai: ").append(vFlatAlignInfo)
                    .append('}')
            }
            return builder.toString()
        }
    }

    /**
     * Holds public, mutable copies of position and size, so callers can change the shape without
     * moving the view. Call build to resync it.
     */
    inner class DrawingTranslateShape {
        val targetContainer: MockupInteractiveAlignContainer = this@MockupInteractiveAlignContainer

        var selectedResizeToolType: ResizeToolInfo? = null
        var vy: Float = 0f
        var vx: Float = 0f
        var vWidth: Int = 0
        var vHeight: Int = 0
        private val shapeRectF = RectF()

        /**
         * Copies the current x, y, width and height and records the tool info, which may be null.
         */
        fun build(toolInfo: ResizeToolInfo?) {
            vx = this@MockupInteractiveAlignContainer.x
            vy = this@MockupInteractiveAlignContainer.y
            vWidth = this@MockupInteractiveAlignContainer.width
            vHeight = this@MockupInteractiveAlignContainer.height
            selectedResizeToolType = toolInfo
        }

        val left: Float
            get() = vx

        val top: Float
            get() = vy

        val right: Float
            get() = vx + vWidth

        val bottom: Float
            get() = vy + vHeight

        /**
         * Uses integer halving, like the container: vWidth 101 adds 50, so vx=20 gives centerX 70.
         */
        val centerX: Float
            get() = vx + (vWidth / 2)

        val centerY: Float
            get() = vy + (vHeight / 2)
    }
}
