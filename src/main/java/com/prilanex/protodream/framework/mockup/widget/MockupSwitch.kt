/*
 * Exposes the support switch as a mockup widget with a localised name, the compound-button style
 * type, plain default attributes and no resizing.
 */
package com.prilanex.protodream.framework.mockup.widget

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.SwitchCompat
import android.view.ViewGroup

import com.prilanex.protodream.R
import com.prilanex.protodream.framework.mockup.AvailableMockupWidget
import com.prilanex.protodream.framework.mockup.widget.style.MockupNoStyleable
import com.prilanex.protodream.framework.widget.ViewAttribute

class MockupSwitch(context: Context): SwitchCompat(context), MockupNoStyleable {

    override fun getWidgetLabel(): String {
        return AvailableMockupWidget.SWITCH.name
    }

    override var parentTag: String? = null
    override var styleableType: Array<MockupWidget.StyleableType> = arrayOf(MockupWidget.StyleableType.COMPOUND_BUTTON_STYLE)

    override fun getMockupWidgetName(): String {
        return context.getString(R.string.widget_switch)
    }

    override fun generateDefaultAttribute(container: ViewGroup, bundle: Bundle?): ViewAttribute {
        // Container and bundle are ignored, so every container gets plain defaults.
        return ViewAttribute()
    }

    override fun getResizableType(): MockupWidget.ResizableType {
        // Unlike MockupSeekBar, which allows width changes, the switch reports no resizable
        // dimension.
        return MockupWidget.ResizableType.NO_RESIZABLE
    }
}
