/*
 * Runs a color-picker dialog that builds an ARGB hex string from a grid of preset swatches, a hex
 * text field and an alpha seek bar. All three controls read and write the shared previewColorHex,
 * which the grid also uses to decide which swatch shows a check mark. isSeekBarTouchState is true
 * only while the user drags the seek bar, so the hex listener does not push progress back into the
 * bar in the middle of a drag. The OK path first checks the digit count, then returns the field's
 * text with opaque alpha added to six-digit input.
 */
package com.prilanex.protodream.app.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatSeekBar
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.Toast

import com.prilanex.protodream.R
import com.prilanex.protodream.app.widget.ColorHexEditText
import com.prilanex.protodream.app.widget.SelectedColorView
import com.prilanex.protodream.common.CommonValues
import com.prilanex.protodream.common.PistolLogger
import com.prilanex.protodream.framework.mockup.widget.style.MockupTextStyleable

/* this dialog uses a custom content layout */
class ColorPickerDialogFragment : AppDialogFragment() {

    /**
     * Each preset entry supplies one grid row, and its label is the prefix of ten color resource
     * names.
     */
    private val colorFrameDataSet = MockupTextStyleable.ColorPresetItem.values()
    /**
     * Set in onStartTrackingTouch and cleared in onStopTrackingTouch, so seek-bar changes made
     * from code do not rewrite the hex text.
     */
    private var isSeekBarTouchState = false

    private val hexColorListener: HexColorListener by lazy {
        HexColorListener()
    }

    /**
     * Current color as hex digits, alpha first; the default is opaque black.
     */
    var previewColorHex = "ff000000"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments!!

        PistolLogger.LOGE("hex: " + Integer.toHexString(bundle.getInt(CommonValues.KEY_PRESET_COLOR)))
        // "%08x" gives eight lowercase, zero-padded digits, with negative ints shown as their bit
        // pattern, so 0xFF000000 gives "ff000000". A missing key reads as 0, which gives
        // "00000000".
        previewColorHex = "%08x".format(bundle.getInt(CommonValues.KEY_PRESET_COLOR))
        PistolLogger.LOGE("previewColorHex: $previewColorHex")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Views are wired only while the fragment is attached to an activity.
        activity?.let { activity ->

            val contentLayout = contentView
            val recyclerView = contentLayout.findViewById<RecyclerView>(R.id.colorRecyclerView)
            val columnSize = 10
            recyclerView.setHasFixedSize(true)
            recyclerView.layoutManager = GridLayoutManager(activity, columnSize)

            val adapter = ColorListAdapter()
            recyclerView.adapter = adapter

            val editText = contentLayout.findViewById<ColorHexEditText>(R.id.hexEditText)
            editText.setText(previewColorHex)
            editText.setOnInputHexColorListener(hexColorListener)

            val selectedView = contentLayout.findViewById<SelectedColorView>(R.id.selectedColorFrame)
            // With eight digits, parseColor reads them as AARRGGBB.
            selectedView.setColor(Color.parseColor("#$previewColorHex"))
            selectedView.setBorderColor(Color.WHITE)

            val alphaSeekBar = contentLayout.findViewById<AppCompatSeekBar>(R.id.alphaSeekBar)
            alphaSeekBar.progressDrawable.setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN)

            // The alpha byte becomes the progress, so "80ff0000" gives 128. The listener is
            // attached only after this, so the first set does not reach it.
            alphaSeekBar.progress = Integer.parseInt(previewColorHex.substring(0, 2), 16)
            alphaSeekBar.setOnSeekBarChangeListener(alphaSeekbarListener)
        }
    }

    override fun isCancelButtonVisible() = true

    override fun performOkButtonClick(): Boolean {
        val editText = contentView.findViewById<ColorHexEditText>(R.id.hexEditText)

        // Only the digit count is checked here; any other length shows the error toast and returns
        // false.
        if (editText.length() != 6 && editText.length() != 8) {
            Toast.makeText(editText.context, R.string.incorrectly_color, Toast.LENGTH_LONG).show()
            return false
        }

        return true
    }

    override fun performCancelButtonClick(): Boolean {
        hideSoftKeyboard()
        // simply dismiss
        return true
    }

    // hide soft keyboard when dismissed
    private fun hideSoftKeyboard() {
        // Returns early when the hex field cannot be found, because the keyboard hide below needs
        // its window token.
        if (contentView.findViewById<ColorHexEditText>(R.id.hexEditText) == null) {
            return
        }
        val activity = activity
        if (activity != null) {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(contentView.findViewById<ColorHexEditText>(R.id.hexEditText).windowToken, 0)
        }
    }

    override fun getDialogContentView(container: ViewGroup): View {
        return LayoutInflater.from(activity!!).inflate(R.layout.color_picker_dialog_content_layout, container, false)
    }

    override fun getTitle(): String {
        return getString(R.string.color_picker)
    }

    override fun getOkResult(): Any? {
        val editText = contentView.findViewById<ColorHexEditText>(R.id.hexEditText)
        // A six-digit entry gets "ff" prepended, so "00ff00" becomes "ff00ff00"; any other text is
        // returned as typed.
        return if (editText.text.toString().length == 6) {
            "ff" + editText.text.toString() // no alpha digits given, treat as opaque
        } else {
            editText.text.toString()
        }
    }

    inner class ColorListAdapter : RecyclerView.Adapter<ColorListAdapter.ColorItemHolder>() {

        inner class ColorItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            init {
                val constraintLayout = itemView.findViewById<ConstraintLayout>(R.id.colorItemFrame)
                constraintLayout.setOnClickListener(object:View.OnClickListener{
                    override fun onClick(v: View) {
                        //apply the clicked preset color to the dialog
                        val colorDrawable = itemView.findViewById<View>(R.id.colorHolderView).background as ColorDrawable
                        val colorInt = colorDrawable.color

                        previewColorHex = String.format("%08x", colorInt)
                        contentView.findViewById<ColorHexEditText>(R.id.hexEditText)
                                .setText(previewColorHex)

                        contentView.findViewById<SelectedColorView>(R.id.selectedColorFrame)
                                .setColor(colorInt)

                        val alphaSeekBar = contentView.findViewById<AppCompatSeekBar>(R.id.alphaSeekBar)
                        // Set while isSeekBarTouchState is false, so the seek-bar listener leaves
                        // the hex text untouched.
                        alphaSeekBar.progress = 255

                        //refresh holders so the selection mark follows the new color
                        notifyDataSetChanged()
                    }
                })
            }
        }

        override fun getItemCount(): Int {
            // The grid has 10 swatches per row and one row per preset entry.
            return 10 * colorFrameDataSet.size // 10 columns * one row per colorFrameDataSet entry
        }

        override fun onBindViewHolder(holder: ColorItemHolder, position: Int) {
            val itemView = holder.itemView
            val context = itemView.context
            val resources = context.resources
            val packageName = context.packageName

            val columnSize = 10
            // Splits the flat position into row and column: position 23 gives row 2, column 3,
            // which reads resource "<label>_4".
            val numRow = position / columnSize
            val numColumn = position - numRow * columnSize

            val labelName = colorFrameDataSet[numRow].label + "_" + (numColumn + 1)
            // Every label needs color resources _1 through _10; a missing name yields identifier
            // 0, and getColor throws for that.
            val identifier = resources.getIdentifier(labelName, "color", packageName)
            val colorInt = ContextCompat.getColor(context, identifier)
            holder.itemView.findViewById<View>(R.id.colorHolderView).setBackgroundColor(colorInt)

            val imageView = holder.itemView.findViewById<ImageView>(R.id.colorSelectedOverlayView)
            // The mark appears only when previewColorHex is exactly the eight-digit form of this
            // swatch, so a six-digit typed entry marks no swatch.
            if (previewColorHex == String.format("%08x", colorInt)) {
                imageView.visibility = View.VISIBLE
                // The first three columns get a black check mark and the rest a white one.
                val checkMarkColor = if (numColumn < 3) {
                    android.R.color.black
                } else {
                    android.R.color.white
                }
                imageView.setColorFilter(ContextCompat.getColor(context, checkMarkColor))
            } else {
                imageView.visibility = View.GONE
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorItemHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.color_item_row, parent, false)
            return ColorItemHolder(view)
        }
    }

    //updates the preview and alpha bar as hex input changes
    inner class HexColorListener : ColorHexEditText.OnInputHexColorListener {
        /**
         * Updates the preview and the shared hex on every input. The seek bar and grid are synced
         * only when no drag is in progress; during a drag, onStopTrackingTouch refreshes the grid
         * instead.
         */
        override fun onInputHexColor(hex: String) {
            with(contentView!!) {
                findViewById<SelectedColorView>(R.id.selectedColorFrame).setColor(Color.parseColor("#$hex"))
                previewColorHex = hex

                if (!isSeekBarTouchState) {
                    val alphaSeekBar = findViewById<AppCompatSeekBar>(R.id.alphaSeekBar)

                    if (hex.length == 8) {
                        // The leading byte sets the bar, so "40123456" gives 64; shorter input is
                        // treated as opaque, 255.
                        alphaSeekBar.progress = Integer.parseInt(hex.substring(0, 2), 16)
                    } else {
                        alphaSeekBar.progress = 255
                    }

                    val recyclerView = findViewById<RecyclerView>(R.id.colorRecyclerView)
                    recyclerView.adapter!!.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Feeds alpha changes back into the hex field, which then goes through HexColorListener.
     */
    private val alphaSeekbarListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onStartTrackingTouch(seekBar: SeekBar?) {
            isSeekBarTouchState = true
        }

        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            PistolLogger.LOGE("progress: $progress hex: " + Integer.toHexString(progress))

            // Progress set from code, outside a drag, is ignored here.
            if (isSeekBarTouchState) {
                val editText = contentView.findViewById<ColorHexEditText>(R.id.hexEditText)
                // Progress 128 becomes "80"; zero-padding keeps it at two digits.
                val progressToHex = "%02x".format((progress))

                // A 6-digit entry gets the alpha prepended, e.g. "ff0000" becomes "80ff0000"; an
                // 8-digit one has its first two digits replaced in place, and a partial entry is
                // left as typed.
                if (editText.text.toString().length == 6) {
                    editText.setText(progressToHex + editText.text.toString())
                }
                else if (editText.text.toString().length == 8) {
                    // Replaces the first two digits, so "ff00ff00" at progress 128 becomes
                    // "8000ff00".
                    editText.setText(editText.text.toString().replaceRange(0, 2, progressToHex))
                }
            }
        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            isSeekBarTouchState = false

            val recyclerView = contentView.findViewById<RecyclerView>(R.id.colorRecyclerView)
            // The grid is refreshed once at the end of the drag so the check marks follow the
            // final alpha.
            recyclerView.adapter!!.notifyDataSetChanged()
        }
    }
}
