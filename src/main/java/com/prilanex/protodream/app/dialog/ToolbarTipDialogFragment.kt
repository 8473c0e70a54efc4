/*
 * Shows a usage-tip dialog whose checkbox shows and saves the stored flag for hiding the toolbar
 * tip. onActivityCreated loads the saved flag into the checkbox before it attaches the listener,
 * so setting the starting state writes nothing back, and each later toggle is saved at once.
 */
package com.prilanex.protodream.app.dialog

import android.os.Bundle
import android.support.v7.widget.AppCompatCheckBox
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import com.prilanex.protodream.R
import com.prilanex.protodream.common.AppPreferenceManager

class ToolbarTipDialogFragment : AppDialogFragment() {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val activity = this.activity
        // Returns without binding the checkbox when the fragment has no activity, so the
        // preference is neither read nor written.
        if (activity == null) {
            return
        }
        val cb = contentView.findViewById<AppCompatCheckBox>(R.id.dontShowAgainCb)

        cb.apply {
            isChecked = AppPreferenceManager.getDontShowToolbarTip(activity.applicationContext)
            setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    // Saves on every toggle, so there is no separate save step.
                    AppPreferenceManager.updateDontShowToolbarTip(
                        activity.applicationContext, isChecked
                    )
                }
            })
        }

    }

    override fun getDialogContentView(container: ViewGroup): View{
        return activity!!.layoutInflater.inflate(
            R.layout.toolbar_tips_dialog_content_view, container, false)
    }


    override fun getTitle() = getString(R.string.usage_tip_title)

    override fun isCancelButtonVisible() = false

}
