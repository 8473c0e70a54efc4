/*
 * Wraps a platform radio button as a mockup widget with no style options, default attributes and a
 * fixed size.
 */
package com.prilanex.protodream.framework.mockup.widget

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.AppCompatRadioButton
import android.view.ViewGroup
import com.prilanex.protodream.framework.mockup.AvailableMockupWidget
import com.prilanex.protodream.framework.mockup.widget.style.MockupNoStyleable
import com.prilanex.protodream.framework.widget.ViewAttribute

class MockupRadioButton(context: Context)
    : AppCompatRadioButton(context), MockupNoStyleable
{
    // The compound-button style type is listed even though the class uses the no-styleable
    // interface.
    override var styleableType: Array<MockupWidget.StyleableType> = arrayOf(MockupWidget.StyleableType.COMPOUND_BUTTON_STYLE)
    override var parentTag: String? = null
    override fun getWidgetLabel(): String = AvailableMockupWidget.RADIOBUTTON.name
    // Two levels up from this class is RadioButton, so this returns "RadioButton".
    override fun getMockupWidgetName(): String = javaClass.superclass.superclass.simpleName
    override fun generateDefaultAttribute(container: ViewGroup, bundle: Bundle?): ViewAttribute = ViewAttribute()
    // The widget keeps its own size and cannot be resized.
    override fun getResizableType(): MockupWidget.ResizableType = MockupWidget.ResizableType.NO_RESIZABLE
}
