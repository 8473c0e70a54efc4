/*
 * Each constant is a recordable editing action on the mockup containers held by bindingMaster:
 * create, copy, delete, group, ungroup, translate and reorder. A fresh performRun reads
 * actionParams or the current selection, changes the container views and returns a
 * ContainerActionContent holding the tags and values needed to repeat the action.
 * performRunByActionContent replays such a record by looking containers up by tag, and performUndo
 * reverses it, mostly by calling another constant: CREATE and COPY undo through DELETE's agent
 * overload, and GROUP and UNGROUP undo each other. Because enum constants are singletons,
 * actionParams is shared by every use of a constant and must be set before a fresh CREATE or
 * ORDER.
 */
package com.prilanex.protodream.framework.action

import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.support.annotation.RequiresApi
import android.support.constraint.ConstraintLayout
import android.view.View
import android.view.ViewGroup
import com.prilanex.protodream.common.PistolLogger
import com.prilanex.protodream.framework.action.record.ActionValuePair
import com.prilanex.protodream.framework.action.record.ContainerActionContent
import com.prilanex.protodream.framework.mockup.AvailableMockupWidget
import com.prilanex.protodream.framework.mockup.MockupWidgetCreator
import com.prilanex.protodream.framework.mockup.widget.MockupWidget
import com.prilanex.protodream.framework.widget.Groupable
import com.prilanex.protodream.framework.widget.ViewAttribute
import com.prilanex.protodream.framework.widget.container.MockupFlexibleContainer
import com.prilanex.protodream.framework.widget.container.MockupWidgetLayout
import com.prilanex.protodream.framework.widget.model.Container

enum class ContainerAction: RecordableAction<ContainerActionContent> {

    CREATE {
        override fun performRun(): ContainerActionContent {
            // A fresh run needs actionParams with a widget name; either missing value throws a
            // NullPointerException here.
            val chosenWidgetName = actionParams!!.chosenWidgetName!!
            val additionalAttr = actionParams!!.additionalAttr
            val newContainer = makeContainer(chosenWidgetName, pAdditionalAttr = additionalAttr)
            bindingMaster.addContainer(newContainer)

            // The record keeps the generated tag, so replay and undo address the same container.
            return ContainerActionContent(newContainer.tag, chosenWidgetName = chosenWidgetName, additionalAttr = additionalAttr)
        }

        override fun performRunByActionContent(content: ContainerActionContent) {
            val chosenWidgetName = content.chosenWidgetName!!
            val containerTag = content.containerTag!!

            // Replay passes the recorded tag, so the rebuilt container gets the same tag as the
            // first run.
            val newContainer = makeContainer(chosenWidgetName, containerTag, content.additionalAttr)
            bindingMaster.addContainer(newContainer)
        }

        override fun performUndo(content: ContainerActionContent) {
            // Passing CREATE's name as the agent makes DELETE remove the container named by
            // content.containerTag.
            DELETE.performRunByActionContent(CREATE.actionName, content)
        }

        private fun makeContainer(pChosenWidgetName: String, pContainerTag: String? = null, pAdditionalAttr: ViewAttribute? = null): MockupFlexibleContainer {

            val viewsContainer = bindingMaster.parent as ViewGroup
            // AvailableMockupWidget.valueOf throws IllegalArgumentException if the recorded or
            // chosen name matches no constant.
            val mockupWidget: View = MockupWidgetCreator.create(
                    bindingMaster.context,
                    viewsContainer,
                    AvailableMockupWidget.valueOf(pChosenWidgetName),
                    pAdditionalAttr)


            // autoSelectOnAdded is true only on a fresh run. A replay passes the recorded tag so
            // later records still match it.
            return MockupFlexibleContainer.makeContainer(
                    bindingMaster.context,
                    mockupWidget,
                    pContainerTag,
                    true,
                    autoSelectOnAdded = pContainerTag == null
            )
        }
    },

    COPY {
        override fun performRun(): ContainerActionContent {
            // A fresh copy starts from the selected container, which is passed in directly, so the
            // pair is always built when a selection exists; with no selection copyImpl throws.
            val result = copyImpl(null, null, bindingMaster.selectedContainer)!!
            val targetTag = result.first
            val copiedTag = result.second
            return ContainerActionContent(containerTag = targetTag, copiedContainerTag = copiedTag)
        }

        override fun performRunByActionContent(content: ContainerActionContent) {
            val targetTag = content.containerTag!!
            // The copied tag from the record is reused so that later records and undo still find
            // the copy.
            val copiedTag =  content.copiedContainerTag
            copyImpl(targetTag, copiedTag, null)
        }

        override fun performUndo(content: ContainerActionContent) {
            // With COPY as agent, DELETE removes only the container under copiedContainerTag and
            // leaves the source in place.
            DELETE.performRunByActionContent(COPY.actionName, content)
        }

        private fun copyImpl(targetTag: String?, recordedContainerTag: String?, targetContainer: MockupFlexibleContainer?): Pair<String, String>? {

            // At least one way of finding the source is required.
            if (targetTag == null && recordedContainerTag == null && targetContainer == null) {
                throw IllegalStateException("not found container")
            }
            val bindingMaster = bindingMaster
            // On replay targetTag must be non-null; if no container has that tag, nothing is
            // copied and null is returned.
            val targetContainerImpl = targetContainer ?: bindingMaster.findContainerByTag(targetTag!!)
            var pair: Pair<String, String>? = null

            targetContainerImpl?.let {
                // The source is unselected before its widget layout is copied.
                it.unselect()

                val copiedWidget = MockupWidgetCreator.copy(
                        bindingMaster.context,
                        it.getParentWidgetLayout(),
                        false)

                // A copy that is itself a MockupWidgetLayout goes straight into a container made
                // without a parent layout; any other widget goes inside the new container's own
                // parent layout.
                val isCopiedWidgetLayout = copiedWidget is MockupWidgetLayout
                val newContainer = MockupFlexibleContainer.makeContainer(
                        bindingMaster.context,
                        tag = recordedContainerTag,
                        containParentLayout = !isCopiedWidgetLayout
                )

                // bind newContainer to position(x,y)
                bindingMaster.resolveCopiedContainerPositions(it).let { copiedContainerPosition ->
                    newContainer.x = copiedContainerPosition.x
                    newContainer.y = copiedContainerPosition.y
                }

                // add copied widget to copied container.
                if (isCopiedWidgetLayout) {
                    newContainer.addView(copiedWidget)
                } else {
                    newContainer.getParentWidgetLayout().addView(copiedWidget)
                }

                // Only a fresh run builds the pair; replay gets null, which
                // performRunByActionContent ignores.
                if (targetContainer != null) {
                    pair = Pair(it.tag, newContainer.tag)
                }
                // The container is added only after its position and content are set.
                bindingMaster.addContainer(newContainer)
            }

            return pair
        }
    },

    DELETE {
        override fun performRun(): ContainerActionContent {
            // A fresh delete converts the selected container to a Container model before removal,
            // so undo can rebuild it; the model is built only when a container is passed in, which
            // is why replays return null.
            val actionContent = deleteImpl(null, bindingMaster.selectedContainer)!!
            return ContainerActionContent(containerModel = actionContent)
        }

        // This overload serves CREATE and COPY undo and chooses which tag in their content names
        // the container to remove; any other agent throws.
        override fun performRunByActionContent(agent: String, content: ContainerActionContent) {
            // Only COPY and CREATE are accepted as agents. Any other name throws.
            when(agent) {
                COPY.actionName -> {
                    deleteImpl(content.copiedContainerTag!!, null)
                }
                CREATE.actionName -> deleteImpl(content.containerTag!!, null)
                else -> throw IllegalStateException("Unknown operation [$agent]")
            }
        }

        override fun performRunByActionContent(content: ContainerActionContent) {
            // A DELETE record stores the whole model rather than a tag, so the tag comes from the
            // model's attributes.
            val targetTag = content.containerModel!!.attr.tag
            deleteImpl(targetTag, null)
        }

        override fun performUndo(content: ContainerActionContent) {
            val model = content.containerModel!!
            // The model is turned back into a view and cast to MockupFlexibleContainer before it
            // is re-added.
            val reCreatedContainer = model.convert(bindingMaster.context)
            bindingMaster.addContainer(reCreatedContainer as MockupFlexibleContainer)
        }

        private fun deleteImpl(targetTag: String?, targetContainer: MockupFlexibleContainer?): Container? {
            if (targetTag == null && targetContainer == null) {
                throw IllegalStateException("not found container")
            }
            val bindingMaster = bindingMaster
            // A tag lookup can return null, in which case nothing is removed.
            val targetContainerImpl = targetContainer ?: bindingMaster.findContainerByTag(targetTag!!)
            var resultModel: Container? = null

            targetContainerImpl?.let {
                if (targetContainer != null) {
                    resultModel = it.convert()
                }

                // Teardown order: unselect, prepareRemoveContainer, clear the selection flag, then
                // detach from containersParent.
                it.unselect()
                it.prepareRemoveContainer()
                bindingMaster.isWidgetSelected = false
                bindingMaster.containersParent.removeView(it)
            }
            return resultModel
        }
    },

    GROUP {
        override fun performRun(): ContainerActionContent {

            // With both arguments null the targets come from the multi-selection and the tag list
            // is built, so the result is non-null.
            return groupImpl(null, null)!!
        }

        override fun performRunByActionContent(content: ContainerActionContent) {
            val pGroupedContainerTag = content.groupedContainerTag!!
            val pContainerTagList = content.containerTagList!!
            groupImpl(pGroupedContainerTag, pContainerTagList)
        }

        override fun performUndo(content: ContainerActionContent) {
            // UNGROUP replays from this content's groupedContainerTag, splitting the same group
            // again.
            UNGROUP.performRunByActionContent(content)
        }

        private fun groupImpl(pGroupedContainerTag: String?, pContainerTagList: ArrayList<String>?): ContainerActionContent? {
            val bindingMaster = bindingMaster

            val rectResult = Rect()
            val viewsAtContainerList = ArrayList<View>()

            // The group container is made first so its tag, recorded or fresh, is fixed; with an
            // empty target list it is never added, yet a fresh run still returns content with an
            // empty tag list.
            val groupedContainer = MockupFlexibleContainer.makeContainer(
                    bindingMaster.context,
                    tag = pGroupedContainerTag)

            // Replay finds containers from recorded tags; a fresh run copies the selection with
            // toList before the loop removes containers.
            val targetList: List<MockupFlexibleContainer>? = pContainerTagList?.let { bindingMaster.findContainerListByTag(it) } ?: bindingMaster.selectedContainerList.toList()

            // Only a fresh run records the tags of the grouped containers.
            val containerTagList: ArrayList<String>? = if (pContainerTagList == null) ArrayList() else null

            // target container 들을 합쳐줄 그룹 뷰의 위치, 크기 계산.
            targetList?.forEachIndexed { index, targetContainer ->

                containerTagList?.add(targetContainer.tag)

                // Bounds are the union of all targets: containers at (10,20) sized 100x50 and
                // (60,5) sized 80x30 give left 10, top 5, right max(110,140)=140, bottom
                // max(70,35)=70, so 130x65.
                if (index == 0) {
                    rectResult.left = targetContainer.x.toInt()
                    rectResult.top = targetContainer.y.toInt()
                    rectResult.right = (targetContainer.x + targetContainer.width).toInt()
                    rectResult.bottom = (targetContainer.y + targetContainer.height).toInt()
                } else {
                    rectResult.left = Math.min(rectResult.left, targetContainer.x.toInt())
                    rectResult.top = Math.min(rectResult.top, targetContainer.y.toInt())
                    rectResult.right = Math.max(rectResult.right, (targetContainer.x + targetContainer.width).toInt())
                    rectResult.bottom = Math.max(rectResult.bottom, (targetContainer.y + targetContainer.height).toInt())
                }

                // targetContainer를 합치기 위해 groupedView 내부에 집어넣는다.
                val viewAtContainer = MockupWidgetCreator.copy(
                        bindingMaster.context,
                        targetContainer.getParentWidgetLayout(),
                        true
                )

                // The copy keeps the absolute position for now; it is made relative to the group
                // at the last index.
                viewAtContainer.x = targetContainer.x
                viewAtContainer.y = targetContainer.y

                viewsAtContainerList.add(viewAtContainer)

                // widget 합쳐진후 기존거 삭제
                targetContainer.prepareRemoveContainer()
                // Each source is removed at once; iteration continues safely because targetList is
                // a separate list.
                bindingMaster.containersParent.removeView(targetContainer)

                // Finishing inside the loop at the last index means the group is laid out and
                // added only when there was at least one target.
                if (index == targetList.lastIndex) {
                    // 내부의 이미지뷰를 그룹뷰에 집어넣는다.

                    // 합쳐진 영역에 대해서 위치 설정.
                    groupedContainer.x = rectResult.left.toFloat()
                    groupedContainer.y = rectResult.top.toFloat()
                    // The group container and its parent layout are both sized to the union
                    // rectangle.
                    groupedContainer.layoutParams = ConstraintLayout.LayoutParams(rectResult.width(), rectResult.height())

                    // 그룹된 영역에 대해서 위치 넣기.
                    groupedContainer.getParentWidgetLayout().apply {
                        (layoutParams as ConstraintLayout.LayoutParams).apply {
                            width = rectResult.width()
                            height = rectResult.height()
                        }.let { layoutParams = it }
                    }

                    viewsAtContainerList.forEach {

                        // Absolute positions become group-local: with left 10 and top 5, a copy at
                        // (60,5) moves to (50,0).
                        it.x = it.x - rectResult.left
                        it.y = it.y - rectResult.top
                        PistolLogger.LOGE("copy2:: x:${it.x} y:${it.y} w:${it.layoutParams.width} h:${it.layoutParams.height}")

                        groupedContainer.getParentWidgetLayout().addView(it)
                    }

                    viewsAtContainerList.clear()
                    // Multi-select mode ends before the group is added.
                    bindingMaster.inactiveWidgetMultiSelectMode()

                    bindingMaster.addContainer(groupedContainer)
                }
            }

            // Replay returns null because containerTagList was never created.
            return containerTagList?.let {
                ContainerActionContent(containerTagList = it, groupedContainerTag = groupedContainer.tag)
            }
        }
    },
    UNGROUP {
        override fun performRun(): ContainerActionContent {
            // A fresh run requires a selected container; otherwise groupedContainerTag stays null
            // and the !! at the end throws.
            return ungroupImpl(null)!!
        }

        override fun performRunByActionContent(content: ContainerActionContent) {
            ungroupImpl(content.groupedContainerTag!!)
        }

        override fun performUndo(content: ContainerActionContent) {
            // GROUP replays from the child tag list and reuses groupedContainerTag, so redo and
            // undo keep the same group tag.
            GROUP.performRunByActionContent(content)
        }

        private fun ungroupImpl(pRecordedGroupedContainerTag: String?): ContainerActionContent? {
            val bindingMaster = bindingMaster

            val undoRange = ArrayList<RectF>()
            var containerTagList: ArrayList<String>? = null

            // Replay finds the group by its recorded tag; a fresh run uses the selection and
            // starts a list of the new container tags.
            val groupedContainer: MockupFlexibleContainer? = if (pRecordedGroupedContainerTag != null) {
                bindingMaster.findContainerByTag(pRecordedGroupedContainerTag)
            } else {
                containerTagList = ArrayList()
                bindingMaster.selectedContainer
            }

            var groupedContainerTag: String? = null

            groupedContainer?.let {

                groupedContainerTag = it.tag

                // Each child of the group's parent layout becomes a separate container.
                val groupedContainerChildCount = it.getParentWidgetLayout().childCount
                for (index in 0 until groupedContainerChildCount) {
                    val groupedWidgetChild = it.getParentWidgetLayout().getChildAt(index)
                    val isGroupedFromLayout = groupedWidgetChild is MockupWidgetLayout

                    // containerParent에 containerChild로서 추가해줄 index 번째 Widget을 복사.
                    val newChildWidget = MockupWidgetCreator.copy(
                            bindingMaster.context,
                            groupedWidgetChild as Groupable,
                            true).apply {
                        // The copy is zeroed because its position moves onto the new container.
                        x = 0F
                        y = 0F
                    }

                    // Each new container takes the copied widget's Groupable parentTag as its tag.
                    val newContainer = MockupFlexibleContainer.makeContainer(
                            bindingMaster.context,
                            tag = (newChildWidget as Groupable).parentTag,
                            containParentLayout = !isGroupedFromLayout,
                            autoSelectOnAdded = false)

                    val newLP = ConstraintLayout.LayoutParams(groupedWidgetChild.width, groupedWidgetChild.height)

                    // 그룹뷰 전체중 각각의 자식에 대한 위치만큼.. 조작. (mockup_container 기준)
                    newContainer.layoutParams = newLP
                    // Group-local positions become absolute again, reversing GROUP: a group at
                    // (10,5) with a child at (50,0) gives (60,5).
                    newContainer.x = groupedContainer.x + groupedWidgetChild.x
                    newContainer.y = groupedContainer.y + groupedWidgetChild.y

                    containerTagList?.add(newContainer.tag)

                    // undo하기 위한 groupedContainer 기준으로의 영역 구성.
                    val undoChildRange = RectF()
                    // Each new container's rectangle is collected for widgetBoundDrawingHelper
                    // after the loop.
                    newContainer.getContainerRect(undoChildRange, true)
                    undoRange.add(undoChildRange)

                    // Widget 의 container가 파라미터로 들어갈경우 UngroupedWidget 에 Widget 으로 추가 해야 하고
                    // parent layout 에서는 parent layout으로 추가해야 한다.
                    if (isGroupedFromLayout) {
                        newContainer.addView(newChildWidget)
                    } else {
                        newContainer.getParentWidgetLayout().addView(newChildWidget)
                    }
                    bindingMaster.addContainer(newContainer)
                }

                // After all children exist, the helper receives the rectangles, then the group is
                // removed and the selection is forcibly cleared.
                bindingMaster.widgetBoundDrawingHelper.onUngroupComplete(undoRange, groupedContainer)

                groupedContainer.prepareRemoveContainer()
                bindingMaster.containersParent.removeView(groupedContainer)
                bindingMaster.containersParent.forceClearSelectedContainer()
            }

            return containerTagList?.let {
                ContainerActionContent(containerTagList = it, groupedContainerTag = groupedContainerTag!!)
            }
        }
    },

    TRANSLATE {
        // TRANSLATE records are built elsewhere and only replayed or undone here, so both
        // fresh-run entry points throw.
        override fun run() {
            throw UnsupportedOperationException("Translate Action is not support run()." +
                    " ActionContent yourself to ActionRecord.recordSelf()")
        }

        override fun performRun(): ContainerActionContent {
            throw UnsupportedOperationException("Translate Action is not support performRun()." +
                    " ActionContent yourself to ActionRecord.recordSelf()")
        }

        override fun performRunByActionContent(content: ContainerActionContent) {
            // The flag is false for replay and true for undo; a missing container is skipped
            // without error.
            bindingMaster.findContainerByTag(content.containerTag!!)?.reflectTranslateRecord(content.translateRecord!!, false)
        }

        override fun performUndo(content: ContainerActionContent) {
            bindingMaster.findContainerByTag(content.containerTag!!)?.reflectTranslateRecord(content.translateRecord!!, true)
        }
    },

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    ORDER {
        override fun performRun(): ContainerActionContent {

            val orderOption = actionParams!!.orderOption
            val targetContainer = bindingMaster.selectedContainer!!

            // The elevation before the move is kept and paired with the elevation after it.
            val pastElevation = targetContainer.elevation
            // Each of the four order options maps to one containersParent method that changes the
            // container's stacking.
            when(orderOption) {
                MockupWidget.OrderOption.BRING_TO_FRONT -> bindingMaster.containersParent.bringContainerToFront(targetContainer)
                MockupWidget.OrderOption.MOVE_FORWARDS -> bindingMaster.containersParent.moveContainerForward(targetContainer)
                MockupWidget.OrderOption.MOVE_BACKWARDS -> bindingMaster.containersParent.moveContainerBackward(targetContainer)
                MockupWidget.OrderOption.SEND_TO_BACK -> bindingMaster.containersParent.sendContainerToBack(targetContainer)
            }

            bindingMaster.containersParent.logContainerOrder()

            // pastValue serves undo and appliedValue serves replay.
            val vPair = ActionValuePair(pastElevation, targetContainer.elevation)
            return ContainerActionContent(
                    targetContainer.tag,
                    elevationPair = vPair)
        }

        override fun performRunByActionContent(content: ContainerActionContent) {
            // Replay restores the recorded elevation rather than repeating the move, so it gives
            // the same stacking each time; a missing container throws.
            val container = bindingMaster.findContainerByTag(content.containerTag!!)!!
            val vAppliedValue = content.elevationPair!!.appliedValue
            restoreOrderImpl(container, vAppliedValue)
            bindingMaster.containersParent.logContainerOrder()
        }

        override fun performUndo(content: ContainerActionContent) {
            val container = bindingMaster.findContainerByTag(content.containerTag!!)!!
            val vPastValue = content.elevationPair!!.pastValue

            restoreOrderImpl(container, vPastValue)
            bindingMaster.containersParent.logContainerOrder()
        }

        private fun restoreOrderImpl(target: MockupFlexibleContainer, elevation: Float) {
            bindingMaster.containersParent.restoreOrder(target, elevation)
        }
    },

    ; // END

    /**
     * Every constant shares this category name, while actionName is the constant's own name, which
     * DELETE's agent overload matches against.
     */
    override val actionCategory: String = ContainerAction::class.java.simpleName
    /**
     * Being a var on a singleton constant, actionParams stays set between runs until it is
     * replaced.
     */
    override var actionParams: Action.Params? = null
    override val actionName: String = name
}
