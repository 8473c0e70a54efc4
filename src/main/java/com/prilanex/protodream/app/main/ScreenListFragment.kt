/*
 * Shows a project's screens as a selectable list inside the mockup activity's drawer, and runs
 * add, insert, copy, rename, delete and export on them through ProtoDreamViewModel. The list is
 * built the first time the drawer opens and observes the view model's LiveData of screens. Each
 * later emission is matched against pendingTask to decide which rows to refresh and whether to
 * tell MockupActivity that the open screen changed. Screen-creating actions pass through
 * postMakeScreenTask, which may show an interstitial ad held by the activity first, parking the
 * action in pendingMakeScreenTask until the ad closes or fails to load. Dialog results come back
 * through one callback keyed by dialog tag, and most operations read the adapter's selected and
 * opened row indices.
 */
package com.prilanex.protodream.app.main

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Color
import android.media.MediaScannerConnection
import android.os.Bundle
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.constraint.Group
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.os.ConfigurationCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.github.ybq.android.spinkit.SpinKitView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.prilanex.protodream.R
import com.prilanex.protodream.app.GlideApp
import com.prilanex.protodream.app.dialog.AppDialogFragment
import com.prilanex.protodream.app.dialog.EditTextDialogFragment
import com.prilanex.protodream.app.dialog.ExportScreenDialog
import com.prilanex.protodream.app.dialog.MessageDialogFragment
import com.prilanex.protodream.app.dialog.OnResultCallback
import com.prilanex.protodream.app.dialog.SelectScreenAddTypeDialogFragment
import com.prilanex.protodream.app.widget.OptionIconImageView
import com.prilanex.protodream.app.widget.ScreenThumbnailImageView
import com.prilanex.protodream.common.CommonValues
import com.prilanex.protodream.common.PistolLogger.Companion.LOGE
import com.prilanex.protodream.common.model.ExportItem
import com.prilanex.protodream.common.model.ScreenSummary
import com.prilanex.protodream.db.ProtoDreamDatabase
import com.prilanex.protodream.db.ProtoDreamViewModel
import com.prilanex.protodream.db.model.Project
import com.prilanex.protodream.db.model.Screen
import com.prilanex.protodream.framework.mockup.ScreenAddType
import com.prilanex.protodream.framework.mockup.ScreenThumbnailOperator

import java.io.File
import java.util.ArrayList

/**
 * Expects to be hosted by MockupActivity: closeSelf, notifyScreenChanged and buildScreenList cast
 * the activity with a plain cast, so another host throws ClassCastException there.
 */
class ScreenListFragment : Fragment() {

    /**
     * Scoped to this fragment through ViewModelProviders.of(this), and created on first access.
     */
    internal val appViewModel: ProtoDreamViewModel by lazy { ViewModelProviders.of(this).get(ProtoDreamViewModel::class.java) }
    /**
     * One builder is kept and asked for a new AdRequest on every load of either interstitial.
     */
    private val adRequestBuilder: AdRequest.Builder by lazy { AdRequest.Builder() }
    /**
     * Set from the activity in buildScreenList, so any method that reads it before the first
     * drawer open throws UninitializedPropertyAccessException.
     */
    private lateinit var project: Project
    /**
     * Created on the first non-null emission of the screen list. onDrawerClosed checks
     * isInitialized, but the option button handlers read it directly.
     */
    private lateinit var screenListAdapter: ScreenItemListAdapter
    /**
     * The screen-creating task waiting for an interstitial to load or close; handleMakeScreenTask
     * clears it once the task has run.
     */
    private var pendingMakeScreenTask: Task? = null
    /**
     * True once the current screen interstitial load has either succeeded or failed. Each new load
     * resets it, so the listener reacts to the first outcome alone.
     */
    private var isAdLoadComplete = false
    /**
     * Marks that the next screen-list emission is the first one, which builds the RecyclerView
     * instead of refreshing it.
     */
    private var isFirstLoaded = true
    /**
     * Names the change whose database write is in flight, so the next list emission refreshes the
     * matching rows; null means the cause is unknown.
     */
    private var pendingTask: Task? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_screeen_list, container, false)
    }

    /**
     * Wires the option buttons to one shared listener. Copy, delete and rename start disabled
     * because no row is selected yet; the selection callbacks and list emissions enable them
     * later.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        LOGE("${getScreenInterstitialAd()}")
        initAd()
        requireView().findViewById<ImageView>(R.id.addBtn).setOnClickListener(optionBtnClickListener)
        val copyBtn = requireView().findViewById<OptionIconImageView>(R.id.copyBtn)
        copyBtn.setOnClickListener(optionBtnClickListener)
        copyBtn.isEnabled = false
        val deleteBtn = requireView().findViewById<OptionIconImageView>(R.id.deleteBtn)
        deleteBtn.setOnClickListener(optionBtnClickListener)
        deleteBtn.isEnabled = false
        val editNameBtn = requireView().findViewById<OptionIconImageView>(R.id.editNameBtn)
        editNameBtn.setOnClickListener(optionBtnClickListener)
        editNameBtn.isEnabled = false
        requireView().findViewById<ImageView>(R.id.exportBtn).setOnClickListener(optionBtnClickListener)
        requireView().findViewById<ImageView>(R.id.infoBtn).setOnClickListener(optionBtnClickListener)
    }

    /**
     * Any result clears the activity's isNotUserLeave flag, including the one from the info screen
     * that the info button started with request code 100 after setting that flag.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        (activity as? MockupActivity)?.isNotUserLeave = false
    }

    /**
     * Builds the list only on the first drawer open, and only after LOADING_DEFAULT_TIME (1000 ms)
     * through a Handler on the calling thread. Later opens reuse the observers already registered.
     */
    fun onDrawerOpened(isFirstOpened: Boolean) {
        if (isFirstOpened) {
            Handler().postDelayed({
                buildScreenList()
            }, LOADING_DEFAULT_TIME)
        }
    }

    /**
     * Clears the selection frame when the drawer closes. The isInitialized check covers a close
     * that happens before the list was ever built.
     */
    fun onDrawerClosed() {
        if (::screenListAdapter.isInitialized) screenListAdapter.resetSelectedFrame()
    }

    /**
     * Lets other code name the cause of the next list emission; for example, UPDATE_THUMBNAIL
     * makes that emission redraw just the opened row.
     */
    internal fun setPendingTask(task: Task) {
        pendingTask = task
    }

    /**
     * Routes option button clicks by view id. The dialogs opened here report back to
     * dialogResultHandler under the tag they were shown with.
     */
    private val optionBtnClickListener = object : View.OnClickListener {
        override fun onClick(view: View?) {
            when (view?.id) {
                R.id.addBtn -> {
                    // Adding at the end needs no choice when nothing is selected or the last row
                    // is selected; otherwise the user picks between appending and inserting after
                    // the selection. With 4 screens, a selection at 1 opens the dialog, while a
                    // selection at 3 or -1 posts ADD_SCREEN directly.
                    val lastItemPosition = screenListAdapter.itemCount - 1
                    val pos = screenListAdapter.selectedItemPosition
                    if (pos < 0 || lastItemPosition <= pos) {
                        postMakeScreenTask(Task.ADD_SCREEN)
                    } else {
                        val dialog = SelectScreenAddTypeDialogFragment()
                        dialog.setResultCallback(dialogResultHandler)
                        dialog.show(childFragmentManager, SCREEN_ADD_TYPE_DIALOG)
                    }
                }
                // Copy passes through the same ad gate as add and insert.
                R.id.copyBtn -> postMakeScreenTask(Task.COPY_SCREEN)
                // Delete asks for confirmation first; the removal itself happens in the
                // DELETE_SCREEN_DIALOG branch.
                R.id.deleteBtn -> {
                    val dialog = MessageDialogFragment()
                    dialog.setResultCallback(dialogResultHandler)
                    val args = Bundle()
                    args.putSerializable(CommonValues.KEY_ALERT_MESSAGE_TYPE, MessageDialogFragment.AlertMessageType.DELETE_SCREEN)
                    dialog.arguments = args
                    dialog.show(childFragmentManager, DELETE_SCREEN_DIALOG)
                }
                R.id.editNameBtn -> {
                    val editScreenNameDialog = EditTextDialogFragment()
                    val args = Bundle()
                    val screen = getSelectedScreen()
                    // Prefills the dialog with the selected screen's name. The button is enabled
                    // just while a row is selected.
                    args.putString(CommonValues.KEY_PRESET_TEXT, screen?.name)
                    args.putSerializable(CommonValues.KEY_EDIT_TYPE, EditTextDialogFragment.EditType.SCREEN_NAME)
                    editScreenNameDialog.arguments = args
                    editScreenNameDialog.setResultCallback(dialogResultHandler)
                    editScreenNameDialog.show(childFragmentManager, EDIT_SCREEN_NAME_DIALOG)
                }
                R.id.exportBtn -> {
                    val exportScreenDialog = ExportScreenDialog()
                    exportScreenDialog.setResultCallback(dialogResultHandler)
                    exportScreenDialog.show(childFragmentManager, EXPORT_SCREEN_DIALOG)
                }
                R.id.infoBtn -> {
                    // Marks the activity before starting the info screen for a result;
                    // onActivityResult clears the flag again.
                    val activity = activity as? MockupActivity
                    activity?.apply {
                        isNotUserLeave = true
                        this@ScreenListFragment.startActivityForResult(Intent(this, AppInfoActivity::class.java), 100)
                    }
                }
            }
        }
    }

    /**
     * Force-unwraps the activity's ad. Both callers check that the ad is non-null and loaded
     * before calling.
     */
    private fun showScreenInterstitialAd() {
        getScreenInterstitialAd()!!.show()
    }

    /**
     * Attaches the listeners and starts loading both interstitials. Either step is skipped when
     * the activity is not MockupActivity or holds no such ad.
     */
    private fun initAd() {
        getScreenInterstitialAd()?.apply {
            adListener = screenInterstitialAdListener
            loadScreenInterstitialAd()
        }

        getExportInterstitialAd()?.apply {
            adListener = exportInterstitialAdListener
            loadExportInterstitialAd()
        }
    }

    /**
     * Resets isAdLoadComplete before loading, so the listener treats the next loaded or failed
     * callback as the outcome of this request.
     */
    private fun loadScreenInterstitialAd() {
        isAdLoadComplete = false
        getScreenInterstitialAd()?.loadAd(adRequestBuilder.build())
    }

    /**
     * Drives the ad gate. A pending screen task waits here until the ad loads, is shown and then
     * closed, or until loading fails, after which the task runs without an ad.
     */
    private val screenInterstitialAdListener = object : AdListener() {
        override fun onAdLoaded() {
            // The flag guard lets just the first outcome per load count. It also dismisses the
            // loading dialog that postMakeScreenTask may have shown while the ad was loading.
            if (!isAdLoadComplete) {
                isAdLoadComplete = true
                requestDismissLoadingDialog()
                if (pendingMakeScreenTask != null) {
                    val interstitialAd = getScreenInterstitialAd()
                    if (interstitialAd != null && interstitialAd.isLoaded) showScreenInterstitialAd()
                }
            }
        }

        // On failure the pending task runs at once, so the user is not left waiting for an ad.
        override fun onAdFailedToLoad(errorCode: Int) {
            if (!isAdLoadComplete) {
                isAdLoadComplete = true
                requestDismissLoadingDialog()
                if (pendingMakeScreenTask != null) {
                    requestDismissLoadingDialog()
                    handleMakeScreenTask(pendingMakeScreenTask!!)
                }
            }
        }

        // Runs the task the ad was shown for, then starts loading the next ad. Both places that
        // show this ad first ensure pendingMakeScreenTask is set, which the non-null assertion
        // depends on.
        override fun onAdClosed() {
            handleMakeScreenTask(pendingMakeScreenTask!!)

            loadScreenInterstitialAd()
        }
    }

    /**
     * Shown after an export finishes. It does nothing if the activity holds no export ad, and its
     * loaded state is not checked first.
     */
    internal fun showExportInterstitialAd() {
        getExportInterstitialAd()?.show()
    }

    private fun loadExportInterstitialAd() {
        getExportInterstitialAd()?.loadAd(adRequestBuilder.build())
    }

    /**
     * Both interstitials belong to MockupActivity rather than this fragment; the getters return
     * null when the fragment is detached or hosted elsewhere.
     */
    private fun getScreenInterstitialAd(): InterstitialAd? {
        return (activity as? MockupActivity)?.screenInterstitialAd
    }

    private fun getExportInterstitialAd(): InterstitialAd? {
        return (activity as? MockupActivity)?.exportInterstitialAd
    }

    /**
     * Reloads the export ad after each close so that one is ready for the next export.
     */
    private val exportInterstitialAdListener = object : AdListener() {
        override fun onAdClosed() {
            loadExportInterstitialAd()
        }
    }

    @Suppress("PrivatePropertyName")
    private val dialogResultHandler: OnResultCallback = object : OnResultCallback {
        override fun onResult(buttonType: Int, tag: String?, resultValue: Any?) {
            when (tag) {
                SCREEN_ADD_TYPE_DIALOG -> {
                    if (buttonType == AppDialogFragment.OK_BUTTON) {
                        // For this dialog resultValue is a ScreenAddType: ADD appends, and INSERT
                        // places the new screen after the selection.
                        when (resultValue as ScreenAddType) {
                            ScreenAddType.ADD -> postMakeScreenTask(Task.ADD_SCREEN)
                            ScreenAddType.INSERT -> postMakeScreenTask(Task.INSERT_SCREEN)
                        }
                    }
                }
                EDIT_SCREEN_NAME_DIALOG -> {
                    if (buttonType == AppDialogFragment.OK_BUTTON) {
                        val screen = getSelectedScreen()
                        if (screen != null) {
                            val newName = resultValue as String
                            // An unchanged name writes nothing, so no emission follows and
                            // pendingTask is left as it was.
                            if (screen.name != newName) {
                                // Set before the update, so the resulting list emission redraws
                                // just the selected row.
                                pendingTask = Task.EDIT_SCREEN_NAME
                                appViewModel.updateScreenName(screen.sid!!, newName)
                            }
                        }
                    }
                }
                DELETE_SCREEN_DIALOG -> {
                    if (buttonType == AppDialogFragment.OK_BUTTON) {
                        // Returns without deleting when the fragment has no activity.
                        val activity = activity ?: return
                        val pid = project.pid!!
                        // The positions and the last index are captured before the thumbnail
                        // deletion, because the row update runs later in the completion callback.
                        val selectedItemPosition = screenListAdapter.selectedItemPosition
                        val openedItemPosition = screenListAdapter.openedItemPosition
                        val lastIdx = appViewModel.getAllScreens(pid).value!!.lastIndex
                        val screen = appViewModel.getAllScreens(pid).value!![selectedItemPosition]
                        ScreenThumbnailOperator.delete(pid, screen.sid!!, activity.filesDir.path,
                                object : ScreenThumbnailOperator.OnScreenThumbnailOpCompleteListener {
                            override fun onComplete() {
                                // Keeps the opened index on a valid screen after the list shrinks:
                                // a removed row above it shifts it up by one, and removing the
                                // opened last row moves it to the new last row. With indices 0..3
                                // and opened 3, deleting 3 or 1 gives opened 2; deleting 3 while
                                // opened is 1 leaves it at 1.
                                if (selectedItemPosition < openedItemPosition
                                        || selectedItemPosition == openedItemPosition && openedItemPosition == lastIdx) {
                                    screenListAdapter.openedItemPosition--
                                }
                                // Clears the selection because the selected row is the one being
                                // removed. The DELETE_SCREEN emission then rebinds every row and
                                // reports the now-opened screen.
                                screenListAdapter.selectedItemPosition = -1
                                pendingTask = Task.DELETE_SCREEN
                                appViewModel.deleteScreen(screen)
                            }
                        })
                    }
                }
                EXPORT_SCREEN_DIALOG -> {
                    if (buttonType == AppDialogFragment.OK_BUTTON) {
                        // The loading dialog stays up until the export callback fires, then for
                        // 1500 ms more before being dismissed.
                        requestShowLoadingDialog()
                        // For this dialog resultValue is a Boolean, passed straight to
                        // exportScreens as isAllExport.
                        val isAllExport = resultValue as Boolean
                        val screens = appViewModel.getAllScreens(project.pid!!).value!!
                        val summaries = ArrayList<ScreenSummary>()
                        for (screen in screens) {
                            summaries.add(screen.summary())
                        }
                        // The export item carries the project id and name plus one summary per
                        // screen, in list order.
                        val item = ExportItem(project.pid!!, project.name, summaries)
                        val context = context!!
                        val rootFiles = context.filesDir
                        // The first locale of the current configuration is handed to the exporter.
                        val locale = ConfigurationCompat.getLocales(context.resources.configuration)[0]
                        ScreenThumbnailOperator.exportScreens(item, rootFiles.path, locale, isAllExport,
                                object : ScreenThumbnailOperator.OnScreenExportCompleteListener {
                            override fun onComplete(toZip: Boolean, exportFilePath: String) {
                                // The follow-up is delayed by 1500 ms, after which the loading
                                // dialog is dismissed and the export ad is shown.
                                Handler().postDelayed({
                                    requestDismissLoadingDialog()
                                    showExportInterstitialAd()
                                    LOGE("toZip: $toZip exportFilePath: $exportFilePath")
                                    // When the result is a folder rather than a zip, each file in
                                    // it is logged, and then all of their full paths are handed to
                                    // the media scanner with an empty completion callback.
                                    if (!toZip) {
                                        MediaScannerConnection.scanFile(context.applicationContext, File(exportFilePath).list().forEach { fileName ->
                                            LOGE("${File(exportFilePath, fileName)}") }
                                                .let { File(exportFilePath).list().map { fileName -> "$exportFilePath/$fileName" }.toTypedArray() },
                                                null) { _, _ -> }
                                    }
                                    // The snackbar is skipped when the fragment's view is gone. It
                                    // shows the exported_to text followed by the colored path,
                                    // stays until dismissed, and its OK action simply closes it.
                                    val view = this@ScreenListFragment.view
                                    if (view != null) {
                                        val spannable = SpannableStringBuilder()
                                        spannable.append(getString(R.string.exported_to)).append(" ")
                                        // end marks where the path starts, so the color span
                                        // covers exactly the appended path.
                                        val end = spannable.length
                                        spannable.append(exportFilePath)
                                        spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(view.context, R.color.project_name_input_layout_color)), end, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                        val snackbar = Snackbar.make(view, spannable, Snackbar.LENGTH_INDEFINITE)
                                        val snackbarActionBtn = snackbar.view.findViewById<TextView>(R.id.snackbar_action)
                                        snackbarActionBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
                                        snackbarActionBtn.setTextColor(ContextCompat.getColor(view.context, R.color.colorAccent2))
                                        val snackbarMessageText = snackbar.view.findViewById<TextView>(R.id.snackbar_text)
                                        snackbarMessageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F)
                                        snackbar.setAction(android.R.string.ok, { }).show()
                                    }
                                }, 1500)
                            }
                        }
                        )
                    }
                }
            }
        }
    }

    /**
     * Closes the activity's drawer from the start side; nothing happens when the fragment has no
     * activity.
     */
    private fun closeSelf() {
        val activity = activity
        if (activity != null) (activity as MockupActivity).findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(Gravity.START)
    }

    /**
     * Both loading-dialog helpers do nothing unless the host is MockupActivity.
     */
    internal fun requestShowLoadingDialog() {
        (activity as? MockupActivity)?.showLoadingDialog()
    }

    internal fun requestDismissLoadingDialog() {
        (activity as? MockupActivity)?.dismissLoadingDialog()
    }

    @Suppress("PrivatePropertyName")
    private val screenSelectedListener = object : ScreenItemListAdapter.OnScreenSelectedListener {
        override fun onItemSelected(position: Int) {
            LOGE("position: $position")
            // Delete also needs more than one screen, so the last remaining screen cannot be
            // removed. With 1 screen and position 0, rename and copy are enabled but delete stays
            // disabled.
            requireView().findViewById<OptionIconImageView>(R.id.editNameBtn).isEnabled = position > -1
            requireView().findViewById<OptionIconImageView>(R.id.copyBtn).isEnabled = position > -1
            requireView().findViewById<OptionIconImageView>(R.id.deleteBtn).isEnabled = screenListAdapter.itemCount > 1 && position > -1
        }

        // Opening a screen closes the drawer and passes the Screen at that position to the
        // activity.
        override fun onScreenSelected(position: Int) {
            LOGE("position: $position")
            closeSelf()
            notifyScreenChanged(appViewModel.getAllScreens(project.pid!!).value!![position])
        }
    }

    /**
     * Registers both observers on the fragment's lifecycle. The thumbnail size is computed once,
     * from the activity's container dimensions and the RecyclerView's current width, and stays
     * fixed for the adapter's lifetime.
     */
    private fun buildScreenList() {
        // Skips the build when the fragment is leaving, since the delayed post may run after
        // removal.
        if (isDetached || isRemoving) return

        val activity = activity ?: return
        val containersParentDimensions = (activity as MockupActivity).getContainersParentDimensions()
        val thumbnailSize = calculateThumbnailSize(containersParentDimensions.first, containersParentDimensions.second)
        LOGE("tw: ${thumbnailSize.first} th: ${thumbnailSize.second}")
        project = activity.project
        // This observer only logs the count; postMakeScreenTask reads getScreenActionCount's value
        // for the same project.
        appViewModel.getScreenActionCount(project.pid!!).observe(this, Observer { count ->
            LOGE("$count")
        })

        val allScreens = appViewModel.getAllScreens(project.pid!!)
        // Each emission after the first is handled as the result of one change. The adapter holds
        // this same LiveData, so the rows bind against the new list.
        allScreens.observe(this, Observer<List<Screen>> { screens ->
            if (screens != null) {
                LOGE("")
                // On the first emission the spinner is hidden, the content is shown, and the
                // adapter is created over the LiveData itself rather than over a copy of the list.
                if (isFirstLoaded) {
                    requireView().findViewById<SpinKitView>(R.id.screenListLoadingView).visibility = View.GONE
                    requireView().findViewById<Group>(R.id.contentGroup).visibility = View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.screenRecyclerView).let {
                        it.setHasFixedSize(false)
                        it.layoutManager = LinearLayoutManager(activity.applicationContext)
                        screenListAdapter = ScreenItemListAdapter(allScreens, thumbnailSize.first, thumbnailSize.second)
                        screenListAdapter.setOnScreenSelectedListener(screenSelectedListener)
                        it.adapter = screenListAdapter
                    }
                    isFirstLoaded = false
                    // Drops any task that was set before the list existed, because the full build
                    // already reflects it.
                    pendingTask = null
                } else {
                    // pendingTask names the change that caused this emission, so only the affected
                    // rows are refreshed; any emission without one (an added screen) falls back to a
                    // full rebind and refreshes the open screen's number. It is cleared afterwards so
                    // the next emission does not reuse it.
                    pendingTask?.apply {
                        // A rename redraws the selected row and updates the activity if that row
                        // is also open. A delete rebinds all rows and reports the opened screen,
                        // whose index the delete handler already shifted. A thumbnail update
                        // redraws the opened row.
                        when (pendingTask!!) {
                            Task.EDIT_SCREEN_NAME -> {
                                screenListAdapter.notifyItemChanged(screenListAdapter.selectedItemPosition)
                                if (screenListAdapter.selectedItemPosition == screenListAdapter.openedItemPosition)
                                    getSelectedScreen()?.apply { notifyScreenNameChanged(this) }
                            }
                            Task.DELETE_SCREEN -> {
                                screenListAdapter.notifyDataSetChanged()
                                notifyScreenChanged(getOpenedScreen())
                            }
                            Task.UPDATE_THUMBNAIL -> {
                                LOGE("${getOpenedScreen().hierarchyLastSaveMillis}")
                                screenListAdapter.notifyItemChanged(screenListAdapter.openedItemPosition)
                            }
                        }
                    } ?: screenListAdapter.notifyDataSetChanged().also { notifyScreenChanged(getOpenedScreen()) }

                    pendingTask = null
                }

                // Button states are recomputed after each emission because the screen count may
                // have changed; delete needs at least two screens.
                requireView().findViewById<OptionIconImageView>(R.id.editNameBtn).isEnabled = screenListAdapter.selectedItemPosition > -1
                requireView().findViewById<OptionIconImageView>(R.id.copyBtn).isEnabled = screenListAdapter.selectedItemPosition > -1
                requireView().findViewById<OptionIconImageView>(R.id.deleteBtn).isEnabled = screens.size > 1 && screenListAdapter.selectedItemPosition > -1
            }
        })
    }

    /**
     * The thumbnail is 60% of the list's width, and its height keeps the container's aspect ratio.
     * With a list 500 px wide and a container of 1080x1920, ew is 300.0 and eh is 1920*300/1080 =
     * 533.3, returned as (300, 533). A zero orgWidth makes eh infinite, which toInt clamps to
     * Int.MAX_VALUE.
     */
    private fun calculateThumbnailSize(orgWidth: Int, orgHeight: Int): Pair<Int, Int> {
        val ew = requireView().findViewById<RecyclerView>(R.id.screenRecyclerView).width * 0.6
        val eh = (orgHeight * ew) / orgWidth
        LOGE("ew: $ew eh: $eh")
        return Pair(ew.toInt(), eh.toInt())
    }

    /**
     * Forwards to MockupActivity; ignored when the fragment has no activity.
     */
    internal fun notifyScreenChanged(screen: Screen) {
        val activity = activity
        if (activity != null) (activity as MockupActivity).onScreenChanged(screen)
    }

    internal fun notifyScreenNameChanged(screen: Screen) {
        val activity = activity
        if (activity != null) (activity as MockupActivity).onScreenNameChanged(screen)
    }

    /**
     * Reads the current list at the adapter's opened index, and throws if the list has no value or
     * the index is out of range.
     */
    internal fun getOpenedScreen(): Screen {
        return appViewModel.getAllScreens(project.pid!!).value!![screenListAdapter.openedItemPosition]
    }

    /**
     * Returns null when nothing is selected, that is, at index -1.
     */
    internal fun getSelectedScreen(): Screen? {
        val pos = screenListAdapter.selectedItemPosition
        return if (pos > -1) appViewModel.getAllScreens(project.pid!!).value!![pos] else null
    }

    @Suppress("PrivatePropertyName")
    private fun insertScreenToNextOrder(isCopy: Boolean) {
        val selectedItem = getSelectedScreen()
        if (selectedItem != null) {
            val selectedPos = screenListAdapter.selectedItemPosition
            if (screenListAdapter.openedItemPosition > selectedPos)
                screenListAdapter.openedItemPosition++
            val pid = project.pid!!
            // The new order number is one past the selected screen's.
            val nextOrderNo = selectedItem.orderNumber + 1
            if (isCopy) {
                val activity = activity ?: return
                // The database's current screen sequence plus one is passed to the thumbnail copy
                // before the new row exists.
                val nextSeqNo = ProtoDreamDatabase.getDatabase(activity.applicationContext).getScreenSequence() + 1L
                val hierarchy = selectedItem.hierarchy
                // With a hierarchy, the thumbnail is copied first and the insert runs in the
                // copy's completion callback, keeping the hierarchy and last-save time. Without
                // one, the copy gets just the name and color.
                if (hierarchy != null) {
                    ScreenThumbnailOperator.copy(pid, selectedItem.sid!!, nextSeqNo, activity.filesDir.path,
                            object : ScreenThumbnailOperator.OnScreenThumbnailOpCompleteListener {
                        override fun onComplete() {
                            appViewModel.insertScreenToNextOrder(Screen(ownerId = pid, name = getString(R.string.copied_screen_pateern, selectedItem.name),
                                    orderNumber = nextOrderNo, screenColor = selectedItem.screenColor, hierarchy = hierarchy,
                                    hierarchyLastSaveMillis = selectedItem.hierarchyLastSaveMillis))
                        }
                    })
                } else
                    appViewModel.insertScreenToNextOrder(Screen(ownerId = pid, name = getString(R.string.copied_screen_pateern, selectedItem.name), orderNumber = nextOrderNo, screenColor = selectedItem.screenColor))
            } else
                appViewModel.insertScreenToNextOrder(Screen(ownerId = pid, name = Screen.NO_SCREEN_NAME, orderNumber = nextOrderNo, screenColor = Color.WHITE))
        }
    }

    /**
     * Entry point for add, insert and copy. It runs the task now, shows a loaded ad first, or
     * waits for the ad behind a loading dialog. A count of 4 gives 4 % 3 = 1 and runs at once; a
     * count of 6 gives 0 and goes through the ad.
     */
    internal fun postMakeScreenTask(task: Task) {
        val value = appViewModel.getScreenActionCount(project.pid!!).value!!
        // an interstitial ad comes before every third screen action
        if (value % 3 > 0) handleMakeScreenTask(task)
        else {
            // A finished load that left no ad ready, such as a failed one, lets the task run
            // without an ad.
            if (isAdLoadComplete) {
                val interstitialAd = getScreenInterstitialAd()
                if (interstitialAd != null && interstitialAd.isLoaded) {
                    pendingMakeScreenTask = task
                    showScreenInterstitialAd()
                } else
                    handleMakeScreenTask(task)
            } else {
                // Still loading: the ad listener shows the ad, or runs this task directly, once
                // loading finishes.
                pendingMakeScreenTask = task
                requestShowLoadingDialog()
            }
        }
    }

    /**
     * Runs an add-type task on the view model, clears the pending slot, and starts a reload when
     * the ad is not loaded. Any other Task value throws IllegalStateException.
     */
    private fun handleMakeScreenTask(task: Task) {
        when (task) {
            Task.ADD_SCREEN -> appViewModel.insertScreenToLastOrder(project.pid!!)
            Task.INSERT_SCREEN -> insertScreenToNextOrder(false)
            Task.COPY_SCREEN -> insertScreenToNextOrder(true)
            else -> throw IllegalStateException("could be handled only screen add task.")
        }

        if (pendingMakeScreenTask != null) pendingMakeScreenTask = null
        getScreenInterstitialAd()?.apply { if (!isLoaded) loadScreenInterstitialAd() }
    }

    companion object {
        /**
         * Delay in milliseconds before the first list build after the drawer first opens.
         */
        private const val LOADING_DEFAULT_TIME = 1000L

        /**
         * Dialog tags, also used to route results in dialogResultHandler.
         */
        private const val SCREEN_ADD_TYPE_DIALOG = "screen_add_type_dialog"
        private const val EDIT_SCREEN_NAME_DIALOG = "edit_screen_name_dialog"
        private const val DELETE_SCREEN_DIALOG = "delete_screen_dialog"
        private const val EXPORT_SCREEN_DIALOG = "export_screen_dialog"

        /**
         * Reads the view model's LiveData on each call instead of keeping a copy of the list, so
         * rows bind against whatever value it holds. The fragment calls the notify methods itself
         * after each change.
         */
        class ScreenItemListAdapter(private val dataSetWrapper: LiveData<List<Screen>>, private val thumbnailWidth: Int,
                                    private val thumbnailHeight: Int) :
                RecyclerView.Adapter<ScreenItemListAdapter.ScreenItemHolder>() {

            /**
             * -1 means no row is selected. Taps set it, and resetSelectedFrame or the delete
             * handler clears it.
             */
            var selectedItemPosition: Int = -1
            /**
             * Index of the opened screen, starting at the first row. The fragment shifts it when
             * rows are inserted or deleted around it.
             */
            var openedItemPosition = 0
            private var screenSelectedListener: OnScreenSelectedListener? = null

            interface OnScreenSelectedListener {
                fun onItemSelected(position: Int)
                fun onScreenSelected(position: Int)
            }

            fun setOnScreenSelectedListener(listener: OnScreenSelectedListener) {
                this.screenSelectedListener = listener
            }

            /**
             * Clears the selection frame and reports -1, so the fragment disables the selection
             * buttons.
             */
            fun resetSelectedFrame() {
                if (selectedItemPosition == -1) return

                val prevSelectedPosition = selectedItemPosition
                selectedItemPosition = -1
                notifyItemChanged(prevSelectedPosition)
                screenSelectedListener?.onItemSelected(-1)
            }

            private fun getScreen(position: Int): Screen? {
                return dataSetWrapper.value?.get(position)
            }

            override fun getItemCount(): Int {
                // Zero rows until the LiveData has a value.
                return dataSetWrapper.value?.size ?: 0
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScreenItemHolder {
                return ScreenItemHolder(LayoutInflater.from(parent.context)
                        .inflate(R.layout.screen_item_row, parent, false))
            }

            /**
             * Binds the order label, name and thumbnail, and shows the frame on the selected row
             * with text that depends on whether that row is also the opened one.
             */
            override fun onBindViewHolder(holder: ScreenItemHolder, position: Int) {
                val itemView = holder.itemView
                val screen = getScreen(position)
                if (screen != null) {
                    itemView.findViewById<TextView>(R.id.screenIdx).text = itemView.context.getString(R.string.order_idx, screen.orderNumber)
                    itemView.findViewById<TextView>(R.id.screenName).text = screen.name

                    val lastSaveMillis = screen.hierarchyLastSaveMillis
                    // The thumbnail path is built from the owner and screen ids, and the last-save
                    // time serves as the Glide signature, so a newer save bypasses the cached
                    // image. A screen with no last-save time gets no image.
                    if (lastSaveMillis != null) {
                        if (GlideApp.with(itemView.context)
                                        .applyDefaultRequestOptions(RequestOptions().error(R.drawable.empty_project_error_bg).override(itemView.findViewById<ScreenThumbnailImageView>(R.id.screenThumbnail).width, itemView.findViewById<ScreenThumbnailImageView>(R.id.screenThumbnail).height))
                                        .load(itemView.context.filesDir.path + "/" + itemView.context.getString(R.string.screen_image_file_pattern, screen.ownerId, screen.sid))
                                        .signature(ObjectKey(lastSaveMillis))
                                        .into(itemView.findViewById<ScreenThumbnailImageView>(R.id.screenThumbnail)) == null) {
                            itemView.findViewById<ScreenThumbnailImageView>(R.id.screenThumbnail).setImageResource(0)
                        }
                    } else
                        itemView.findViewById<ScreenThumbnailImageView>(R.id.screenThumbnail).setImageResource(0)

                    val isOpenedItem = position == openedItemPosition
                    val isSelectedItem = position == selectedItemPosition
                    itemView.findViewById<ConstraintLayout>(R.id.selectedFrame).visibility = if (isSelectedItem) View.VISIBLE else View.GONE
                    // The opened row is marked through the row layout's selected state, separate
                    // from the frame that marks the tapped row.
                    itemView.findViewById<ConstraintLayout>(R.id.row).isSelected = isOpenedItem
                    if (itemView.findViewById<ConstraintLayout>(R.id.selectedFrame).visibility == View.VISIBLE)
                        itemView.findViewById<TextView>(R.id.selectedFrameText).text = itemView.context.getString(if (isOpenedItem) R.string.opened_screen else R.string.tap_to_open)
                }
            }

            @Suppress("PrivatePropertyName", "RECEIVER_NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
            inner class ScreenItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
                /**
                 * Each holder sets its thumbnail view to the adapter's size before any binding.
                 */
                init {
                    itemView.findViewById<ScreenThumbnailImageView>(R.id.screenThumbnail).setThumbnailSize(thumbnailWidth, thumbnailHeight)
                    itemView.findViewById<ConstraintLayout>(R.id.row).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            // A first tap on a row moves the selection and redraws the old and new
                            // rows. A tap on the already selected row opens it, redrawing the
                            // previously opened row and the new one.
                            if (selectedItemPosition != adapterPosition) {
                                notifyItemChanged(adapterPosition)
                                if (selectedItemPosition > -1) notifyItemChanged(selectedItemPosition)
                                selectedItemPosition = adapterPosition
                                screenSelectedListener?.onItemSelected(selectedItemPosition)
                            } else {
                                val prevPosition = openedItemPosition
                                openedItemPosition = selectedItemPosition
                                notifyItemChanged(prevPosition)
                                notifyItemChanged(openedItemPosition)
                                screenSelectedListener?.onScreenSelected(openedItemPosition)
                            }
                        }

                    })
                }
            }
        }
    }
}
