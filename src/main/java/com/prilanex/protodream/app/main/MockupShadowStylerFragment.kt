/*
 * Edits a shape's shadow offsets through two seekbars, one per axis. Each seekbar's progress is
 * shifted by SHADOW_LEVEL_OFFSET to give a signed level. Every move updates that axis title and
 * applies the level to the styler at once, while lifting the finger records one ShapeStyleAction
 * holding the levels before and after the drag. updateStyleInfo works the other way, pushing the
 * styler's current levels into the titles and seekbars. stylerImpl, bindingContainer and the start
 * and stop progress values come from the superclasses.
 */
package com.prilanex.protodream.app.main

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v7.widget.AppCompatSeekBar
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView

import com.prilanex.protodream.R
import com.prilanex.protodream.app.widget.SimpleSeekBarChangeListener
import com.prilanex.protodream.framework.action.ShapeStyleAction
import com.prilanex.protodream.framework.action.record.ActionValuePair
import com.prilanex.protodream.framework.action.record.ShapeStyleActionContent
import com.prilanex.protodream.framework.mockup.widget.MockupWidget
import com.prilanex.protodream.framework.mockup.widget.style.MockupShapeStyleable

class MockupShadowStylerFragment : MockupWidgetStylerFragment<MockupShapeStyleable>() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
            = inflater.inflate(R.layout.fragment_shadow_style, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Tints the progress drawable red via SRC_IN.
        view!!.findViewById<AppCompatSeekBar>(R.id.shadowSeekbarX).run {
            progressDrawable.setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN)
            setOnSeekBarChangeListener(object : SimpleSeekBarChangeListener() {

                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // Seekbar progress is never negative, so subtracting the offset is what lets
                    // levels go below zero: a progress equal to SHADOW_LEVEL_OFFSET gives level 0,
                    // and one step less gives -1.
                    progress.minus(MockupShapeStyleable.SHADOW_LEVEL_OFFSET).apply {
                        updateShadowLevelInfo(shadowXLevel = this)
                        stylerImpl().applyShadowXLevel(this)
                    }
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    super.onStopTrackingTouch(seekBar)

                    // A record is made only when the drag ends at a different progress, and at
                    // most one per drag, since onProgressChanged records nothing. A drag that
                    // returns to its starting point leaves no record.
                    if (startProgress != stopProgress) {
                        val originalLevel = startProgress - MockupShapeStyleable.SHADOW_LEVEL_OFFSET
                        val destinationLevel = stopProgress - MockupShapeStyleable.SHADOW_LEVEL_OFFSET
                        // The record stores the binding container's tag with the original and
                        // destination levels, so bindingContainer must be set by the time a drag
                        // ends.
                        ShapeStyleAction.SHADOW_X.createRecord(ShapeStyleActionContent(
                            bindingContainer!!.tag, shadowLevelPair = ActionValuePair(originalLevel, destinationLevel)))
                            .recordSelf()
                    }
                }
            })
        }

        // Works the same way as the X seekbar, but with the Y level, the Y title and the SHADOW_Y
        // action.
        view!!.findViewById<AppCompatSeekBar>(R.id.shadowSeekbarY).run {
            progressDrawable.setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN)
            setOnSeekBarChangeListener(object : SimpleSeekBarChangeListener() {

                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    progress.minus(MockupShapeStyleable.SHADOW_LEVEL_OFFSET).apply {
                        updateShadowLevelInfo(shadowYLevel = this)
                        stylerImpl().applyShadowYLevel(this)
                    }
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    super.onStopTrackingTouch(seekBar)

                    if (startProgress != stopProgress) {
                        val originalLevel = startProgress - MockupShapeStyleable.SHADOW_LEVEL_OFFSET
                        val destinationLevel = stopProgress - MockupShapeStyleable.SHADOW_LEVEL_OFFSET
                        ShapeStyleAction.SHADOW_Y.createRecord(ShapeStyleActionContent(
                            bindingContainer!!.tag, shadowLevelPair = ActionValuePair(originalLevel, destinationLevel)))
                            .recordSelf()
                    }
                }
            })
        }
    }

    /**
     * Either argument may be omitted; a null one leaves its title unchanged, so each listener
     * refreshes only its own axis title.
     */
    private fun updateShadowLevelInfo(shadowXLevel: Int? = null, shadowYLevel: Int? = null) {
        shadowXLevel?.apply {
            view!!.findViewById<TextView>(R.id.shadowTitleX).text = getString(R.string.shadow_x, this)
        }
        shadowYLevel?.apply {
            view!!.findViewById<TextView>(R.id.shadowTitleY).text = getString(R.string.shadow_y, this)
        }
    }

    /**
     * Titles get the raw levels, while the seekbars get the offset values. Setting the progress to
     * a new value fires the listeners above with fromUser false, which applies the same level
     * again. onStopTrackingTouch does not run, so nothing is recorded.
     */
    override fun updateStyleInfo() {
        stylerImpl().run {
            updateShadowLevelInfo(shadowXLevel, shadowYLevel)
            this@MockupShadowStylerFragment.view!!.findViewById<AppCompatSeekBar>(R.id.shadowSeekbarX).progress = shadowXLevelOffset
            this@MockupShadowStylerFragment.view!!.findViewById<AppCompatSeekBar>(R.id.shadowSeekbarY).progress = shadowYLevelOffset
        }
    }

    /**
     * The tab title comes from the SHADOW_STYLE entry of StyleableType.
     */
    override fun getPageTitleResId() = MockupWidget.StyleableType.SHADOW_STYLE.titleResId
}
