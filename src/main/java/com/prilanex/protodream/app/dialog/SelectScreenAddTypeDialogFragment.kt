package com.prilanex.protodream.app.dialog

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.prilanex.protodream.R
import com.prilanex.protodream.framework.mockup.ScreenAddType

/**
 * Offers each ScreenAddType as a row; tapping one sends it to the callback with result code 0 and
 * this fragment's tag, then closes.
 */
class SelectScreenAddTypeDialogFragment : AppDialogFragment() {


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val activity = this.activity ?: return
        val listView : RecyclerView =
            contentView.findViewById(R.id.recyclerView)
        listView.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(activity)
            adapter = TypeListAdapter()
        }
    }

    inner class TypeListAdapter : RecyclerView.Adapter<TypeListAdapter.TypeItemHolder>() {

        /**
         * One row per enum constant, in declaration order.
         */
        private val dataset = ScreenAddType.values()

        /**
         * Provides a reference to the views for each data item.
         * Complex data labels may need more than one view per item, and
         * you provide access to all the views for a data item in a view holder.
         */
        inner class TypeItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            // The listener is attached once per holder; adapterPosition resolves the row at click
            // time, after recycling.
            init {
                val titleView = itemView.findViewById<TextView>(R.id.title)
                titleView.setOnClickListener(
                    object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            callback?.apply {
                                onResult(
                                    OK_BUTTON,
                                    this@SelectScreenAddTypeDialogFragment.tag,
                                    dataset[adapterPosition]
                                )
                            }
                            // Runs whether or not a callback is set, so the dialog always closes
                            // on a tap.
                            dismiss()
                        }
                    }
                )
            }
        }

        // Create new views (invoked by the layout manager)
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TypeItemHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.simple_list_row, parent, false)

            return TypeItemHolder(view)
        }

        // Replace the contents of a view (invoked by the layout manager)
        override fun onBindViewHolder(holder: TypeItemHolder, position: Int) {
            // Get element from your dataset at this position and replace the
            // contents of the view with that element
            val titleView = holder.itemView.findViewById<TextView>(R.id.title)
            titleView.text = holder.itemView.context.getString(dataset[position].typeTitleResId)
        }

        // Return the size of your dataset (invoked by the layout manager)
        override fun getItemCount() = dataset.size

    }

    override fun getTitle() = getString(R.string.new_screen)

    /**
     * Needs an attached activity; called without one, the !! throws.
     */
    override fun getDialogContentView(container: ViewGroup) =
        LayoutInflater.from(activity!!)
            .inflate(R.layout.simple_list_dialog_content_layout, container, false)

    override fun isCancelButtonVisible() = true

    /**
     * No OK button: choosing a row is the only way to confirm.
     */
    override fun isOkButtonVisible() = false


}
