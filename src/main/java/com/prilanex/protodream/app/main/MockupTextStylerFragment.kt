/*
 * Edits the text style of the mockup widget this page is bound to: bold, italic, underline, six
 * alignment buttons, typeface, text size, text content and text color. Each control applies its
 * change through stylerImpl(), updates the selected state of its button, and records a
 * TextStyleAction whose content carries the widget tag and the new state, or the old and new
 * values. Typeface, size and text edits open dialogs on childFragmentManager under the tag
 * constants below, and their results come back through one shared DialogResultHandler that
 * branches on the tag. updateStyleInfo reads the widget's current style back into every control.
 */
package com.prilanex.protodream.app.main

import android.graphics.Color
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.prilanex.protodream.R
import com.prilanex.protodream.app.dialog.AppDialogFragment
import com.prilanex.protodream.app.dialog.EditTextDialogFragment
import com.prilanex.protodream.app.dialog.OnResultCallback
import com.prilanex.protodream.app.dialog.SelectFontDialogFragment
import com.prilanex.protodream.app.dialog.SelectFontSizeDialogFragment
import com.prilanex.protodream.app.widget.ColorPickerButton
import com.prilanex.protodream.common.CommonValues
import com.prilanex.protodream.common.PistolLogger
import com.prilanex.protodream.framework.action.TextStyleAction
import com.prilanex.protodream.framework.action.record.ActionValuePair
import com.prilanex.protodream.framework.action.record.TextStyleActionContent
import com.prilanex.protodream.framework.mockup.widget.MockupWidget
import com.prilanex.protodream.framework.mockup.widget.style.MockupTextStyleable

/**
 * Acts as the click listener itself, so a single onClick serves all twelve buttons registered in
 * onActivityCreated by matching the clicked view's id.
 */
class MockupTextStylerFragment : MockupWidgetStylerFragment<MockupTextStyleable>(),
        View.OnClickListener {

    /**
     * The first three tags are passed to show() and come back as the tag argument of
     * DialogResultHandler.onResult, which uses them to tell the dialogs apart.
     */
    companion object {
        const val TEXT_EDIT_DIALOG = "text_edit_dialog"
        const val SELECT_FONT_SIZE_DIALOG = "select_font_size_dialog"
        const val SELECT_FONT_DIALOG = "select_font_dialog"
        const val TEXT_COLOR_PICKER_DIALOG = "text_color_picker_dialog"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_text_style, container, false)
    }

    /**
     * Listeners are wired here rather than in onCreateView because requireView() only returns the
     * view after onCreateView has returned it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<ImageView>(R.id.boldBtn).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.italicBtn).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.underlineBtn).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.leftAlignBtn).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.chAlignBtn).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.rightAlignBtn).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.topAlignBtn).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.cvAlignBtn).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.bottomAlignBtn).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.typefaceBtn).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.textSizeBtn).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.textEditBtn).setOnClickListener(this)

        // The picker button is given childFragmentManager so that its picker dialog is hosted by
        // this fragment.
        requireView().findViewById<ColorPickerButton>(R.id.textColorBtn).apply {
            setFragmentManager(childFragmentManager)
            setOnColorChangeListener(object : ColorPickerButton.OnColorChangeListener {
                override fun onColorChange(colorHex: String) {
                    val oldTextColor = stylerImpl().getWidgetTextColor()
                    // colorHex is expected without a leading hash, so one is added before parsing;
                    // for example "FF0000" parses to opaque red, 0xFFFF0000. The color is applied
                    // and recorded only when it differs from the current one, so picking the same
                    // color adds no record.
                    val textColor = Color.parseColor("#$colorHex")
                    if (oldTextColor != textColor) {
                        stylerImpl().applyTextColor(textColor)
                        TextStyleAction.TEXT_COLOR.createRecord(
                                TextStyleActionContent(
                                        bindingContainer!!.tag,
                                        textColorPair = ActionValuePair(oldTextColor, textColor)
                                )
                        ).recordSelf()
                    }
                }
            })
        }
    }

    /**
     * Refreshes every control from the widget's current style. Each alignment button is selected
     * by equality with its gravity constant, so on each axis at most one of the three buttons ends
     * up selected.
     */
    override fun updateStyleInfo() {
        stylerImpl().apply {
            requireView().findViewById<ImageView>(R.id.boldBtn).isSelected = isBold()
            requireView().findViewById<ImageView>(R.id.italicBtn).isSelected = isItalic()
            requireView().findViewById<ImageView>(R.id.underlineBtn).isSelected = isUnderlined()
            // The size label shows the plain integer, and the size dialog later reads this same
            // text back as its preset.
            requireView().findViewById<TextView>(R.id.textSizeInfo).text =
                    getWidgetTextSize().toString()
            requireView().findViewById<ColorPickerButton>(R.id.textColorBtn)
                    .setColor(getWidgetTextColor())

            val horizontalGravity = getHorizontalGravity()
            val verticalGravity = getVerticalGravity()
            requireView().findViewById<ImageView>(R.id.leftAlignBtn).isSelected =
                    horizontalGravity == Gravity.LEFT
            requireView().findViewById<ImageView>(R.id.chAlignBtn).isSelected =
                    horizontalGravity == Gravity.CENTER_HORIZONTAL
            requireView().findViewById<ImageView>(R.id.rightAlignBtn).isSelected =
                    horizontalGravity == Gravity.RIGHT
            requireView().findViewById<ImageView>(R.id.topAlignBtn).isSelected =
                    verticalGravity == Gravity.TOP
            requireView().findViewById<ImageView>(R.id.cvAlignBtn).isSelected =
                    verticalGravity == Gravity.CENTER_VERTICAL
            requireView().findViewById<ImageView>(R.id.bottomAlignBtn).isSelected =
                    verticalGravity == Gravity.BOTTOM

            PistolLogger.LOGE("hg: ${getHorizontalGravity()} vg: ${getVerticalGravity()}")

            requireView().findViewById<TextView>(R.id.typefaceInfo).apply {
                setText(getWidgetTypefaceType().fontNameResId)
            }
        }
    }

    /**
     * The tag is read once, before the branches, because the three style toggles put it in their
     * records. A null view returns through the elvis operator before any branch runs.
     */
    override fun onClick(v: View?) {
        val tag = bindingContainer?.tag
        when (v?.id ?: return) {
            R.id.boldBtn -> {
                // applyBold returns the state after toggling, and that one value drives both the
                // button's selection and the record's styleApplied flag. Italic and underline
                // follow the same pattern.
                val isBold = stylerImpl().applyBold()
                requireView().findViewById<ImageView>(R.id.boldBtn).isSelected = isBold
                TextStyleAction.BOLD.createRecord(
                        TextStyleActionContent(tag, styleApplied = isBold)
                ).recordSelf()
            }

            R.id.italicBtn -> {
                val isItalic = stylerImpl().applyItalic()
                requireView().findViewById<ImageView>(R.id.italicBtn).isSelected = isItalic
                TextStyleAction.ITALIC.createRecord(
                        TextStyleActionContent(tag, styleApplied = isItalic)
                ).recordSelf()
            }

            R.id.underlineBtn -> {
                val isUnderlined = stylerImpl().applyUnderline()
                requireView().findViewById<ImageView>(R.id.underlineBtn).isSelected = isUnderlined
                TextStyleAction.UNDERLINE.createRecord(
                        TextStyleActionContent(tag, styleApplied = isUnderlined)
                ).recordSelf()
            }

            // The six alignment buttons all go through applyGravity, which ignores a click on the
            // gravity that is already active.
            R.id.leftAlignBtn -> applyGravity(Gravity.LEFT)
            R.id.chAlignBtn -> applyGravity(Gravity.CENTER_HORIZONTAL)
            R.id.rightAlignBtn -> applyGravity(Gravity.RIGHT)
            R.id.topAlignBtn -> applyGravity(Gravity.TOP)
            R.id.cvAlignBtn -> applyGravity(Gravity.CENTER_VERTICAL)
            R.id.bottomAlignBtn -> applyGravity(Gravity.BOTTOM)

            // No preset is passed here. The chosen font comes back in onResult as an index into
            // TypefaceType.values().
            R.id.typefaceBtn -> {
                val f = SelectFontDialogFragment()
                f.setResultCallback(dialogResultHandler)
                f.show(childFragmentManager, SELECT_FONT_DIALOG)
            }

            R.id.textSizeBtn -> {
                // The preset is the size text currently shown in textSizeInfo, not a fresh read
                // from the widget. updateStyleInfo and the size-dialog result both keep that label
                // in step with the widget.
                val f = SelectFontSizeDialogFragment().apply {
                    arguments = Bundle().apply {
                        putString(
                                CommonValues.KEY_PRESET_TEXT,
                                this@MockupTextStylerFragment.requireView().findViewById<TextView>(R.id.textSizeInfo).text.toString()
                        )
                    }
                }
                f.setResultCallback(dialogResultHandler)
                f.show(childFragmentManager, SELECT_FONT_SIZE_DIALOG)
            }

            R.id.textEditBtn -> {
                showWidgetTextEditDialog()
            }
        }
    }

    /**
     * Opens the expanded text editor, preset with the widget's current text and marked with the
     * WIDGET_TEXT edit type. The result is handled in the TEXT_EDIT_DIALOG branch of
     * DialogResultHandler.
     */
    private fun showWidgetTextEditDialog() {
        val f = EditTextDialogFragment().apply {
            arguments = Bundle().apply {
                putBoolean(CommonValues.KEY_IS_EXPANDED_EDITTEXT, true)
                putString(CommonValues.KEY_PRESET_TEXT, stylerImpl().getWidgetText())
                putSerializable(CommonValues.KEY_EDIT_TYPE, EditTextDialogFragment.EditType.WIDGET_TEXT)
            }
        }
        f.setResultCallback(dialogResultHandler)
        f.show(childFragmentManager, TEXT_EDIT_DIALOG)
    }

    /**
     * Gravity.isHorizontal decides which axis the new value is compared against: LEFT,
     * CENTER_HORIZONTAL and RIGHT are checked against the horizontal gravity, while TOP,
     * CENTER_VERTICAL and BOTTOM are checked against the vertical one. Returning early when the
     * value is unchanged avoids recording an action that changes nothing.
     */
    private fun applyGravity(gravity: Int) {
        if (Gravity.isHorizontal(gravity)) {
            if (gravity == stylerImpl().getHorizontalGravity()) {
                return
            }
        } else {
            if (gravity == stylerImpl().getVerticalGravity()) {
                return
            }
        }
        // applyGravity returns the gravity that was replaced on the same axis
        val oldGravity = stylerImpl().applyGravity(gravity)
        // Worked example: with LEFT active, a click on RIGHT passes the check, and applyGravity
        // returns LEFT. RIGHT's button is then selected, LEFT's is cleared, and the record stores
        // the pair (LEFT, RIGHT).
        changeAlignBtnSelectState(gravity, true)
        changeAlignBtnSelectState(oldGravity, false)
        TextStyleAction.ALIGN.createRecord(
                TextStyleActionContent(
                        bindingContainer!!.tag,
                        gravityPair = ActionValuePair(oldGravity, gravity)
                )
        ).recordSelf()
    }

    /**
     * Maps a single gravity constant to its button. Any value outside the six constants matches no
     * branch and leaves every button unchanged.
     */
    private fun changeAlignBtnSelectState(gravity: Int, isSelect: Boolean) {
        when (gravity) {
            Gravity.LEFT -> {
                requireView().findViewById<ImageView>(R.id.leftAlignBtn).isSelected = isSelect
            }
            Gravity.CENTER_HORIZONTAL -> {
                requireView().findViewById<ImageView>(R.id.chAlignBtn).isSelected = isSelect
            }
            Gravity.RIGHT -> {
                requireView().findViewById<ImageView>(R.id.rightAlignBtn).isSelected = isSelect
            }
            Gravity.TOP -> {
                requireView().findViewById<ImageView>(R.id.topAlignBtn).isSelected = isSelect
            }
            Gravity.CENTER_VERTICAL -> {
                requireView().findViewById<ImageView>(R.id.cvAlignBtn).isSelected = isSelect
            }
            Gravity.BOTTOM -> {
                requireView().findViewById<ImageView>(R.id.bottomAlignBtn).isSelected = isSelect
            }
        }
    }

    /**
     * Declared inner so that it can reach stylerImpl(), requireView() and bindingContainer of the
     * enclosing fragment. Results from buttons other than OK are ignored, and each branch applies
     * and records only when the result differs from the widget's current value.
     */
    inner class DialogResultHandler : OnResultCallback {
        override fun onResult(buttonType: Int, tag: String?, resultValue: Any?) {
            if (tag == null) return
            PistolLogger.LOGE("$tag :: any: $resultValue")
            when (tag) {
                TEXT_EDIT_DIALOG -> {
                    if (buttonType == AppDialogFragment.OK_BUTTON) {
                        val oldText = stylerImpl().getWidgetText()
                        // For the text dialog, resultValue is cast to String. The smart cast lets
                        // the same value be passed directly to applyWidgetText and into the
                        // record.
                        if (oldText != resultValue as String) {
                            stylerImpl().applyWidgetText(resultValue)
                            TextStyleAction.TEXT.createRecord(
                                    TextStyleActionContent(
                                            bindingContainer!!.tag,
                                            textPair = ActionValuePair(
                                                    oldText, resultValue
                                            )
                                    )
                            ).recordSelf()
                        }
                    }
                }
                SELECT_FONT_SIZE_DIALOG -> {
                    if (buttonType == AppDialogFragment.OK_BUTTON) {
                        val oldTextSize = stylerImpl().getWidgetTextSize()
                        // For the size dialog, resultValue is cast to Int. The label is updated
                        // before the size is applied, so it matches what the size dialog will
                        // receive as its preset next time.
                        if (oldTextSize != resultValue as Int) {
                            requireView().findViewById<TextView>(R.id.textSizeInfo).text =
                                    resultValue.toString()
                            stylerImpl().applyTextSize(resultValue)
                            TextStyleAction.TEXT_SIZE.createRecord(
                                    TextStyleActionContent(
                                            bindingContainer!!.tag,
                                            textSizePair = ActionValuePair(
                                                    oldTextSize, resultValue
                                            )
                                    )
                            ).recordSelf()
                        }
                    }
                }
                SELECT_FONT_DIALOG -> {
                    if (buttonType == AppDialogFragment.OK_BUTTON) {
                        // Typefaces are compared and recorded by enum name, while the dialog
                        // returns an ordinal. For example, a result of 0 selects
                        // TypefaceType.values()[0], and that entry's name becomes the new value in
                        // the record.
                        val oldType =
                                stylerImpl().getWidgetTypefaceType().name
                        val newType = MockupTextStyleable
                                .TypefaceType.values()[resultValue as Int].name
                        if (oldType != newType) {
                            requireView().findViewById<TextView>(R.id.typefaceInfo).run {
                                setText(
                                        MockupTextStyleable.TypefaceType
                                                .values()[resultValue].fontNameResId
                                )
                            }
                            // applyTypeface receives the ordinal as its second argument, with null
                            // as its first.
                            stylerImpl().applyTypeface(null, resultValue)
                            TextStyleAction.TYPEFACE.createRecord(
                                    TextStyleActionContent(
                                            bindingContainer!!.tag,
                                            typefaceNamePair = ActionValuePair(oldType, newType)
                                    )
                            ).recordSelf()
                        }
                    }
                }
            }
        }
    }
    /**
     * Created lazily on first use, so all three dialogs share one handler instance bound to this
     * fragment.
     */
    private val dialogResultHandler: DialogResultHandler by lazy { DialogResultHandler() }

    /**
     * The page title comes from the TEXT_STYLE entry of MockupWidget.StyleableType.
     */
    override fun getPageTitleResId(): Int = MockupWidget.StyleableType.TEXT_STYLE.titleResId

}
