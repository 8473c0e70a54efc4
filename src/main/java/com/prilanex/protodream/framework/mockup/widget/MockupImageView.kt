/*
 * Shows a picture from a file path as a mockup widget. The caller sets imageFilePath and then
 * calls loadImage with the target size. Glide decodes the file off the UI thread, and the callback
 * swaps in a rounded or circular drawable built from the bitmap. generateDefaultAttribute gives
 * the starting attributes for the container the widget is dropped into.
 */
package com.prilanex.protodream.framework.mockup.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory
import android.support.v7.widget.AppCompatImageView
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.prilanex.protodream.common.PistolLogger
import com.prilanex.protodream.framework.mockup.AvailableMockupWidget
import com.prilanex.protodream.framework.mockup.widget.style.MockupImageStyleable
import com.prilanex.protodream.framework.widget.ViewAttribute
import com.prilanex.protodream.framework.widget.container.MockupFrameContainer

class MockupImageView(context: Context?)
    : AppCompatImageView(context), MockupImageStyleable
{
    // Only the image style section applies to this widget.
    override var styleableType: Array<MockupWidget.StyleableType> = arrayOf(MockupWidget.StyleableType.IMAGE_STYLE)

    override var parentTag: String? = null

    override var filteredColor: Int = 0

    // Read only when loadImage runs, so it must be set before that call; changing it later has no
    // effect until loadImage is called again.
    var imageFilePath: String = ""

    override fun getWidgetLabel(): String = AvailableMockupWidget.IMAGEVIEW.name

    init {
        // FIT_XY stretches the bitmap to the view bounds, ignoring its aspect ratio.
        scaleType = ImageView.ScaleType.FIT_XY
    }

    // cWidth and cHeight become a Glide size override, so the bitmap is decoded at that size
    // rather than at the file's own size. Omitting imageRoundLevel gives square corners.
    fun loadImage(cWidth: Int, cHeight: Int, imageRoundLevel: Int? = null, circular: Boolean? = null) {
        Glide.with(this)
                .applyDefaultRequestOptions(RequestOptions.overrideOf(cWidth, cHeight))
                .asBitmap()
                .load(imageFilePath)
                .into(object : BitmapImageViewTarget(this) {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        // The drawable is rebuilt for each load, so style changes take effect only
                        // by calling loadImage again.
                        val roundedBitmap = RoundedBitmapDrawableFactory.create(resources, resource)
                        roundedBitmap.cornerRadius = if(imageRoundLevel != null) styleLevelToPx(imageRoundLevel) else 0.0f
                        // Set after cornerRadius and only when true: the circle shape then wins
                        // over the round level, while setCircular(false) would reset it to 0.
                        if (circular == true) roundedBitmap.isCircular = true
                        setImageDrawable(roundedBitmap)
                    }
                })

    }

    // Two levels up from this class is ImageView, so this returns "ImageView".
    override fun getMockupWidgetName(): String = javaClass.superclass.superclass.simpleName

    override fun generateDefaultAttribute(container: ViewGroup, bundle: Bundle?): ViewAttribute
    {
        var viewAttribute = ViewAttribute()
        when(container)
        {
            is MockupFrameContainer ->
            {
                PistolLogger.LOGE("MockupFrameContainer")
                // Only a frame container gets a transparent filter color; any other container gets
                // a plain ViewAttribute.
                viewAttribute.imageFilteredColor = Color.TRANSPARENT
            }
            else ->
            {
                viewAttribute = ViewAttribute()
            }
        }
        return viewAttribute
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
    }
}
