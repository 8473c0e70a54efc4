/*
 * Wraps the support seek bar as a mockup widget with a red-tinted progress track, the
 * compound-button style type and width-only resizing. Its starting width share depends on the
 * container it is placed in.
 */
package com.prilanex.protodream.framework.mockup.widget

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v7.widget.AppCompatSeekBar
import android.view.ViewGroup

import com.prilanex.protodream.framework.mockup.AvailableMockupWidget
import com.prilanex.protodream.framework.mockup.widget.style.MockupNoStyleable
import com.prilanex.protodream.framework.widget.ViewAttribute
import com.prilanex.protodream.framework.widget.container.MockupFrameContainer
import com.prilanex.protodream.framework.widget.container.MockupItemFrameContainer

class MockupSeekBar(context: Context): AppCompatSeekBar(context), MockupNoStyleable {

    override fun getWidgetLabel(): String {
        return AvailableMockupWidget.SEEKBAR.name
    }

    override var parentTag: String? = null
    override var styleableType: Array<MockupWidget.StyleableType> = arrayOf(MockupWidget.StyleableType.COMPOUND_BUTTON_STYLE)

    init {
        // SRC_IN keeps the drawable's shape and replaces its colours with red.
        progressDrawable.setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN)
    }

    override fun getMockupWidgetName(): String {
        // Walks two levels up the class chain, from MockupSeekBar to AppCompatSeekBar to SeekBar,
        // so the name returned is "SeekBar".
        return this::class.java.superclass.superclass.simpleName
    }

    override fun generateDefaultAttribute(container: ViewGroup, bundle: Bundle?): ViewAttribute {
        return ViewAttribute().apply {
            // Frame containers start at a 0.6 width share and item frame containers at 0.7. Other
            // containers keep the defaults.
            when (container) {
                is MockupFrameContainer -> widthPercent = 0.6f
                is MockupItemFrameContainer -> widthPercent = 0.7f
            }
        }
    }

    override fun getResizableType(): MockupWidget.ResizableType {
        return MockupWidget.ResizableType.WIDTH_RESIZABLE
    }
}
