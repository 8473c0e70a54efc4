/*
 * Lets the user pick an icon from sets stored in the bundled "iconset.json" asset, and returns the
 * chosen drawable name to the caller as the activity result. onCreate sets up a four-column grid
 * and a tab listener, then starts LoadIconSetTask to read the asset off the main thread. When the
 * task finishes, onLoadComplete parses the text into iconSetData and adds one tab per set.
 * Selecting a tab refills the adapter with that set's elements. Tapping an item highlights it, and
 * tapping the highlighted item again sends its resName back and finishes the activity.
 */
package com.prilanex.protodream.app.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.prilanex.protodream.R
import com.prilanex.protodream.app.widget.IconItemSpacer
import com.prilanex.protodream.app.widget.SimpleTabSelectedListener
import com.prilanex.protodream.common.CommonValues
import com.prilanex.protodream.common.PistolLogger
import com.prilanex.protodream.common.model.IconItem
import kotlinx.android.synthetic.main.activity_mockup_icon_set.*
import java.io.InputStream
import java.lang.ref.WeakReference

class MockupIconSetActivity : AppCompatActivity() {

    private val iconSetTabSelectedListener by lazy { IconSetTabSelectedListener() }

    /**
     * Tag of the set now shown in the grid; it stays null until the first tab is selected.
     */
    private var currentTabTag: String? = null
    private val iconItemClickListener = object : IconSetListAdapter.OnIconItemSelectedListener {
        override fun onIconItemSelected(resName: String) {
            PistolLogger.LOGE("resName: $resName")
            // The extra holds the drawable's resource name rather than its id, so the caller must
            // resolve it by name.
            setResult(Activity.RESULT_OK, Intent().apply { putExtra(CommonValues.KEY_SELECTED_ICON, resName)})
            finish()
        }
    }

    /**
     * Icon sets keyed by tab name; each one holds an "itemCount" and an "elements" array
     * of {"displayName", "resName"} objects.
     */
    private lateinit var iconSetData: JsonObject

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mockup_icon_set)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val context = this
        // Gap size in pixels that IconItemSpacer places between grid cells.
        val gridGap = iconRecyclerView.resources.getDimensionPixelSize(R.dimen.icon_grid_gap)
        iconRecyclerView.run {
            setHasFixedSize(false)
            layoutManager = GridLayoutManager(context, 4)
            addItemDecoration(IconItemSpacer(gridGap))
            // The adapter starts with an empty mutable list; later loads clear and refill this
            // same list in place rather than replacing it.
            adapter = IconSetListAdapter(mutableListOf()).apply { setOnIconItemSelectedListener(iconItemClickListener) }
        }

        iconTabLayout.addOnTabSelectedListener(iconSetTabSelectedListener)

        // The activity is passed as the task's context and is reached again only through a weak
        // reference.
        LoadIconSetTask(this).execute()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    private fun setupIconSetTab() {
        // Tabs are added in the JsonObject's key order, and each tab carries its key as its tag,
        // which is how the listener finds the set again.
        for (keyTag in iconSetData.keySet()) {
            val element = (iconSetData[keyTag]).asJsonObject

            // The count in the title comes from the set's "itemCount" field, not from the length
            // of "elements", so the two can differ; a key "Arrows" with itemCount 12 formats
            // icon_set_tab_title with ("Arrows", 12).
            iconTabLayout.addTab(iconTabLayout.newTab()
                    .setText(getString(R.string.icon_set_tab_title, keyTag, element["itemCount"].asInt))
                    .setTag(keyTag))
        }
    }

    fun onLoadComplete(jsonString: String) {
        val parser = JsonParser()
        // iconSetData must be assigned before tabs are added: adding the first tab to an empty
        // TabLayout selects it, and that callback reads iconSetData to fill the grid.
        iconSetData = parser.parse(jsonString).asJsonObject

        setupIconSetTab()
    }

    override fun onDestroy() {
        // Detaches the listener that was added in onCreate before the activity is torn down.
        iconTabLayout.removeOnTabSelectedListener(iconSetTabSelectedListener)

        super.onDestroy()
    }

    inner class IconSetTabSelectedListener : SimpleTabSelectedListener() {
        override fun onTabSelected(tab: TabLayout.Tab?) {
            if (tab != null) {
                // Skips rebuilding the list when the tapped tab already shows the current set.
                if (currentTabTag != tab.tag) {
                    currentTabTag = tab.tag as String

                    val adapter = iconRecyclerView.adapter as IconSetListAdapter
                    // Only the set's "elements" array is passed; the adapter turns each entry into
                    // an IconItem.
                    adapter.notifyIconDataSetChanged(iconSetData[tab.tag as String]
                            .asJsonObject["elements"].asJsonArray
                    )
                }
            }
        }
    }

    companion object {
        class LoadIconSetTask(context: Context) : AsyncTask<Void, Void, String?>() {
            private val contextRef = WeakReference<Context>(context)

            override fun doInBackground(vararg params: Void): String? {
                // If the activity has already been collected, the reference is null, nothing is
                // read, and null is returned.
                val context: Context? = contextRef.get()
                var fileContent: String? = null

                context?.let {
                    val inputStream: InputStream = context.assets.open("iconset.json")
                    // Reads the whole asset into one buffer sized from available() and decodes it
                    // as UTF-8 text.
                    val buffer = ByteArray(inputStream.available())
                    inputStream.read(buffer)
                    inputStream.close()

                    fileContent = String(buffer)
                }

                return fileContent
            }

            override fun onPostExecute(fileContent: String?) {
                super.onPostExecute(fileContent)
                // Runs on the main thread, and delivers the text only when the text is non-null
                // and the context is still a MockupIconSetActivity; the reference is cleared
                // afterwards in every case.
                fileContent?.let {
                    contextRef.get()?.let { it as? MockupIconSetActivity }
                            ?.onLoadComplete(fileContent)
                }
                contextRef.clear()
            }
        }

        class IconSetListAdapter constructor(private val iconDataSet: MutableList<IconItem>)
            : RecyclerView.Adapter<IconSetListAdapter.IconItemViewHolder>() {
            /**
             * Position of the highlighted item; -1 means no item is highlighted.
             */
            private var selectedItemPosition: Int = -1
            private var itemSelectedListener: OnIconItemSelectedListener? = null

            /**
             * Replaces the whole list for a newly chosen set, resets the selection, and then
             * redraws every row with a single notifyDataSetChanged.
             */
            fun notifyIconDataSetChanged(iconItemElements: JsonArray) {
                selectedItemPosition = -1
                iconDataSet.removeAll { true }
                iconItemElements.forEach {
                    it.asJsonObject.run {
                        iconDataSet.add(IconItem(get("displayName").asString, get("resName").asString))
                    }
                }

                PistolLogger.LOGE("iconDataSet: ${iconDataSet.size}")
                notifyDataSetChanged()
            }

            fun setOnIconItemSelectedListener(listener: OnIconItemSelectedListener) {
                itemSelectedListener = listener
            }

            interface OnIconItemSelectedListener {
                fun onIconItemSelected(resName: String)
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IconItemViewHolder {
                // Inflating with a null parent drops any layout params set on the row's root view.
                val view = LayoutInflater.from(parent.context).inflate(R.layout.icon_item_row, null)

                return IconItemViewHolder(view)
            }

            override fun onBindViewHolder(holder: IconItemViewHolder, position: Int) {
                holder.itemView.let { itemView ->
                    itemView.findViewById<TextView>(R.id.name).text = getIconDisplayName(position)
                    // The drawable id is looked up at runtime from the item's resource name within
                    // the app's own package.
                    itemView.findViewById<ImageView>(R.id.icon).setImageResource(itemView.resources.getIdentifier(
                            getIconResourceName(position), "drawable", itemView.context.packageName))
                    // The add icon is shown and tinted only on the selected row; the other branch
                    // hides it and clears the tint, so recycled rows do not keep an old highlight.
                    itemView.findViewById<ImageView>(R.id.addWidgetIcon).also { widgetIcon ->
                        val isSelectedItem = isSelectedItem(position)
                        if (isSelectedItem) {
                            widgetIcon.run {
                                visibility = View.VISIBLE
                                setColorFilter(ContextCompat.getColor(context, R.color.align_line_color))
                            }
                        } else if (!isSelectedItem) {
                            widgetIcon.run {
                                visibility = View.GONE
                                clearColorFilter()
                            }
                        }
                    }
                }
            }

            override fun getItemCount(): Int = iconDataSet.size

            private fun isSelectedItem(position: Int) = iconDataSet[position].isSelected

            private fun getIconDisplayName(position: Int): String = iconDataSet[position].displayName

            private fun getIconResourceName(position: Int): String = iconDataSet[position].resourceName

            inner class IconItemViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
                init {
                    // First tap selects an item, a second tap on the selected item reports it
                    itemView.setOnClickListener(object: View.OnClickListener {
                        override fun onClick(view: View?) {
                            PistolLogger.LOGE("p: $adapterPosition")
                            // Example: with item 1 highlighted, a tap on item 3 marks 3, unmarks
                            // 1, redraws both rows, and stores 3; a second tap on item 3 reports
                            // its resourceName.
                            if (iconDataSet[adapterPosition].isSelected) {
                                PistolLogger.LOGE("select: ${iconDataSet[adapterPosition]}")
                                itemSelectedListener?.onIconItemSelected(iconDataSet[adapterPosition].resourceName)
                            }
                            else {
                                iconDataSet[adapterPosition].isSelected = true
                                notifyItemChanged(adapterPosition)

                                // The new item is marked before the old one is cleared, and any
                                // earlier selection is unmarked by its stored position.
                                if (selectedItemPosition > -1) {
                                    iconDataSet[selectedItemPosition].isSelected = false
                                    notifyItemChanged(selectedItemPosition)
                                }
                                selectedItemPosition = adapterPosition
                            }
                        }
                    })

                }

                /**
                 * Goes through the parent RecyclerView's adapter, so the row must be attached to
                 * the RecyclerView when this is called.
                 */
                fun notifyItemChanged(position: Int) {
                    val recyclerView = itemView.parent as RecyclerView
                    recyclerView.adapter!!.notifyItemChanged(position)
                }
            }
        }
    }
}
