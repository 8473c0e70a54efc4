package com.prilanex.protodream.app.dialog

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.prilanex.protodream.R
import com.prilanex.protodream.common.CommonValues
import com.prilanex.protodream.framework.mockup.widget.MockupWidget

/**
 * Lists the order options; tapping an enabled row reports that option through the callback and
 * closes the dialog.
 */
class SelectOrderOptionsDialogFragment : AppDialogFragment() {

    /**
     * First is whether forward ordering is allowed, second whether backward is; read once in
     * onCreate.
     */
    private lateinit var orderableFlags : Pair<Boolean, Boolean>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are required; a missing bundle throws here, and an absent key reads as false,
        // disabling that row.
        val arguments = this.arguments!!
        orderableFlags = Pair(
            arguments.getBoolean(CommonValues.KEY_ORDER_FORWARD_ENABLE),
            arguments.getBoolean(CommonValues.KEY_ORDER_BACKWARD_ENABLE)
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val activity = this.activity ?: return
        val listView : RecyclerView =
            contentView.findViewById(R.id.recyclerView)
        listView.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(activity)
            adapter = OrderOptionListAdapter()
        }
    }

    inner class OrderOptionListAdapter :
        RecyclerView.Adapter<OrderOptionListAdapter.OrderOptionItemHolder>() {

        /**
         * Row positions follow this list's order, so the clicked row's position indexes straight
         * into it.
         */
        private val dataset = MockupWidget.OrderOption.availableValues()

        /**
         * Provides a reference to the views for each data item.
         * Complex data labels may need more than one view per item, and
         * you provide access to all the views for a data item in a view holder.
         */
        inner class OrderOptionItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            // Set once per holder rather than in onBindViewHolder; adapterPosition is read at
            // click time, so a recycled holder reports its current row.
            init {
                val titleView = itemView.findViewById<TextView>(R.id.title)
                titleView.setOnClickListener(
                    object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            callback?.apply {
                                onResult(
                                    OK_BUTTON,
                                    this@SelectOrderOptionsDialogFragment.tag,
                                    dataset[adapterPosition]
                                )
                            }
                            // Dismisses even when no callback is set.
                            dismiss()
                        }
                    }
                )
            }
        }

        // Create new views (invoked by the layout manager)
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): OrderOptionItemHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.simple_list_row, parent, false)

            return OrderOptionItemHolder(
                view
            )
        }

        // Replace the contents of a view (invoked by the layout manager)
        override fun onBindViewHolder(holder: OrderOptionItemHolder, position: Int) {
            // Get element from your dataset at this position and replace the
            // contents of the view with that element
            val titleView = holder.itemView.findViewById<TextView>(R.id.title)

            titleView.apply {
                text = context.getString(dataset[position].menuTitleResId)

                // Every type other than FORWARD is governed by the backward flag; a disabled row
                // does not fire its click listener.
                val (forward, backward) = orderableFlags
                isEnabled = if (dataset[position].type == MockupWidget.OrderOption.Type.FORWARD)
                    forward else backward
            }
        }

        // Return the size of your dataset (invoked by the layout manager)
        override fun getItemCount() = dataset.size

    }

    override fun getTitle() = getString(R.string.order_option_title)

    override fun getDialogContentView(container: ViewGroup) =
        LayoutInflater.from(activity!!)
            .inflate(R.layout.simple_list_dialog_content_layout, container, false)

    override fun isCancelButtonVisible() = true

    override fun isOkButtonVisible() = false


}
