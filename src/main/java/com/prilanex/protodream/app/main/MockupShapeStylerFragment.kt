/*
 * Drives the shape-style editing page by reading the current style of stylerImpl() into the
 * controls, and by writing each user edit back through an apply call while recording it as a
 * ShapeStyleAction. updateStyleInfo only reflects state into views, while the listeners set up in
 * onActivityCreated only push changes out. Each listener reads the old value first, applies the
 * new one, then records a before/after pair keyed by bindingContainer's tag, so bindingContainer
 * must be non-null whenever the user edits. Unchanged values return early, so no empty record is
 * made.
 */
package com.prilanex.protodream.app.main

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.constraint.Group
import android.support.v7.widget.AppCompatRadioButton
import android.support.v7.widget.AppCompatSeekBar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView

import com.prilanex.protodream.R
import com.prilanex.protodream.app.widget.ColorPickerButton
import com.prilanex.protodream.app.widget.SimpleSeekBarChangeListener
import com.prilanex.protodream.framework.action.ShapeStyleAction
import com.prilanex.protodream.framework.action.record.ActionValuePair
import com.prilanex.protodream.framework.action.record.ShapeStyleActionContent
import com.prilanex.protodream.framework.mockup.LineEffect
import com.prilanex.protodream.framework.mockup.widget.MockupLine
import com.prilanex.protodream.framework.mockup.widget.MockupRectangle
import com.prilanex.protodream.framework.mockup.widget.MockupWidget
import com.prilanex.protodream.framework.mockup.widget.style.MockupShapeStyleable

/**
 * 스타일러 편집창
 */
class MockupShapeStylerFragment : MockupWidgetStylerFragment<MockupShapeStyleable>() {
    /**
     * The tab title comes from the SHAPE_STYLE styleable type, not from a string of its own.
     */
    override fun getPageTitleResId(): Int {
        return MockupWidget.StyleableType.SHAPE_STYLE.titleResId
    }

    /**
     * Inside with, this is the styled widget, so the is-checks pick the layout: the round section
     * appears only for MockupRectangle, and lines lose the size bar and shape section and get the
     * line title.
     */
    override fun updateStyleInfo() = with(stylerImpl()) {
        requireView().findViewById<Group>(R.id.roundSectionGroup).visibility = if (this is MockupRectangle) View.VISIBLE else View.GONE
        requireView().findViewById<AppCompatSeekBar>(R.id.lineSizeSeekBar).visibility = if (this is MockupLine) View.GONE else View.VISIBLE

        requireView().findViewById<View>(R.id.shapeStyleSection).visibility = if (this is MockupLine) View.GONE else View.VISIBLE
        requireView().findViewById<TextView>(R.id.lineTitle).text = getString(if (this is MockupLine) R.string.line else R.string.border)

        requireView().findViewById<ColorPickerButton>(R.id.backgroundColorBtn).setColor(shapeBackgroundColor)
        requireView().findViewById<ColorPickerButton>(R.id.lineColorBtn).setColor(borderColor)

        // Border types other than these three leave the radio selection as it was.
        when (borderType) {
            // Checking a button fires the radio group listener, but it finds the same borderType
            // at the comparison below and returns without applying or recording.
            LineEffect.Type.STROKE -> requireView().findViewById<AppCompatRadioButton>(R.id.strokeRadioButton).isChecked = true
            LineEffect.Type.DOTTED -> requireView().findViewById<AppCompatRadioButton>(R.id.dottedRadioButton).isChecked = true
            LineEffect.Type.DASHED -> requireView().findViewById<AppCompatRadioButton>(R.id.dashedRadioButton).isChecked = true
            else -> {
            }
        }

        // Setting progress from code fires onProgressChanged, which re-applies the same level; no
        // record is made because recording happens only when a touch ends.
        requireView().findViewById<AppCompatSeekBar>(R.id.roundRadiusSeekBar).progress = roundRadiusLevel
        requireView().findViewById<AppCompatSeekBar>(R.id.lineSizeSeekBar).progress = borderSizeLevel
    }

    /**
     * 현재 레이아웃은 이 메소드로 초기화 하지 않고, onActivityCreated()에서 수동으로 초기화 한다.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_shape_style, container, false)

    /**
     * All listeners are attached once here, after super, and they stay in place while
     * updateStyleInfo refreshes the values.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val lineSizeSeekBar = requireView().findViewById<AppCompatSeekBar>(R.id.lineSizeSeekBar)
        // SRC_IN tints only the drawn parts of the track red and keeps their shape.
        lineSizeSeekBar.progressDrawable.setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN)

        val roundRadiusSeekBar = requireView().findViewById<AppCompatSeekBar>(R.id.roundRadiusSeekBar)
        roundRadiusSeekBar.progressDrawable.setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN)

        requireView().findViewById<AppCompatSeekBar>(R.id.roundRadiusSeekBar).setOnSeekBarChangeListener(object : SimpleSeekBarChangeListener() {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The level is applied on every change, so the shape updates live while dragging,
                // and only the end of the gesture makes a record.
                stylerImpl().applyRoundRadiusLevel(progress)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                super.onStopTrackingTouch(seekBar)
                // A drag that returns to its starting level, such as 3 to 5 and back to 3, records
                // nothing even though levels were applied along the way.
                if (startProgress == stopProgress) return
                // The record holds both ends of the whole drag rather than each step, so one
                // gesture becomes one entry.
                ShapeStyleAction.ROUND_RADIUS.createRecord(ShapeStyleActionContent(
                        containerTag = bindingContainer!!.tag,
                        roundRadiusLevelPair = ActionValuePair(startProgress, stopProgress)
                )).recordSelf()
            }
        })

        requireView().findViewById<AppCompatSeekBar>(R.id.lineSizeSeekBar).setOnSeekBarChangeListener(object : SimpleSeekBarChangeListener() {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                stylerImpl().applyBorderSizeLevel(progress)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                super.onStopTrackingTouch(seekBar)
                if (startProgress == stopProgress) return
                ShapeStyleAction.BORDER_SIZE.createRecord(ShapeStyleActionContent(
                        containerTag = bindingContainer!!.tag,
                        borderSizeLevelPair = ActionValuePair(startProgress, stopProgress)
                )).recordSelf()
            }
        })

        requireView().findViewById<RadioGroup>(R.id.lineTypeRadioGroup).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                // Only the three known buttons map to a type; any other checked id throws.
                val borderType = when (checkedId) {
                    R.id.strokeRadioButton -> LineEffect.Type.STROKE
                    R.id.dottedRadioButton -> LineEffect.Type.DOTTED
                    R.id.dashedRadioButton -> LineEffect.Type.DASHED
                    else -> throw UnknownError("Unknown Border Type")
                }

                // The old type is read before applying so that the pair holds the true before
                // value.
                val beforeBorderType = stylerImpl().borderType
                if (beforeBorderType == borderType)
                    return

                stylerImpl().applyBorderType(borderType)

                ShapeStyleActionContent(
                        containerTag = bindingContainer!!.tag,
                        borderTypePair = ActionValuePair(beforeBorderType, borderType)
                ).let {
                    // The same content is recorded as LINE_TYPE for lines and as BORDER_TYPE for
                    // other shapes.
                    if (stylerImpl() is MockupLine)
                        ShapeStyleAction.LINE_TYPE.createRecord(it)
                    else
                        ShapeStyleAction.BORDER_TYPE.createRecord(it)
                }.recordSelf()
            }
        })

        with(requireView().findViewById<ColorPickerButton>(R.id.backgroundColorBtn)) {
            setFragmentManager(childFragmentManager)
            setOnColorChangeListener(object : ColorPickerButton.OnColorChangeListener {
                override fun onColorChange(colorHex: String) {
                    val before = stylerImpl().shapeBackgroundColor
                    // The hex is prefixed with # before parsing, so "FF0000" becomes "#FF0000", an
                    // opaque red int; a malformed hex makes parseColor throw.
                    val color = Color.parseColor("#$colorHex")
                    // Colors are compared as ints, so picking the current color records nothing.
                    if (before == color)
                        return

                    stylerImpl().applyShapeBackgroundColor(color)

                    ShapeStyleAction.BACKGROUND_COLOR.createRecord(ShapeStyleActionContent(
                            containerTag = bindingContainer!!.tag,
                            backgroundColorPair = ActionValuePair(before, color)
                    )).recordSelf()
                }
            })
        }

        with(requireView().findViewById<ColorPickerButton>(R.id.lineColorBtn)) {
            setFragmentManager(childFragmentManager)
            setOnColorChangeListener(object : ColorPickerButton.OnColorChangeListener {
                override fun onColorChange(colorHex: String) {
                    val before = stylerImpl().borderColor
                    val color = Color.parseColor("#$colorHex")
                    if (before == color)
                        return

                    // The color is applied before the record is made, the same order used by the
                    // other listeners.
                    stylerImpl().applyBorderColor(color)

                    ShapeStyleActionContent(
                            containerTag = bindingContainer!!.tag,
                            borderColorPair = ActionValuePair(before, color)
                    ).let {
                        // As with the border type, lines record LINE_COLOR and other shapes record
                        // BORDER_COLOR.
                        if (stylerImpl() is MockupLine)
                            ShapeStyleAction.LINE_COLOR.createRecord(it)
                        else
                            ShapeStyleAction.BORDER_COLOR.createRecord(it)
                    }.recordSelf()
                }
            })
        }
    }
}
