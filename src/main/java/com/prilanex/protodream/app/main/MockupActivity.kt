/*
 * Hosts the mockup editor for one project: it reads the Project from the launching intent,
 * observes that project's screens through the view model, and on the first delivery loads the
 * first screen into masterContainer and records its sid and last save time. Toolbar buttons drive
 * undo, redo and save, and ActionManager's recoverable-state callback enables the save button,
 * whose enabled state is read back as the unsaved flag by back, home and leave handling. Tapping
 * the mockup background or selecting a widget swaps two bottom toolbar fragments and slides the
 * app bar, while the size-helper and multi-select popups are inflated from view stubs on first
 * use. On finishing, the first screen is compared with the recorded info to return RESULT_OK with
 * the pid or RESULT_CANCELED.
 */
package com.prilanex.protodream.app.main

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatCheckBox
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.PopupWindow

import com.google.android.gms.ads.InterstitialAd
import com.prilanex.protodream.R
import com.prilanex.protodream.app.dialog.AppDialogFragment
import com.prilanex.protodream.app.dialog.MessageDialogFragment
import com.prilanex.protodream.app.dialog.OnResultCallback
import com.prilanex.protodream.app.dialog.ToolbarTipDialogFragment
import com.prilanex.protodream.app.widget.SelectWidgetInfoPopup
import com.prilanex.protodream.app.widget.SizeHelperPopup
import com.prilanex.protodream.common.AppPreferenceManager
import com.prilanex.protodream.common.CommonValues
import com.prilanex.protodream.common.PistolLogger
import com.prilanex.protodream.db.ProtoDreamViewModel
import com.prilanex.protodream.db.model.Project
import com.prilanex.protodream.db.model.Screen
import com.prilanex.protodream.framework.action.ActionManager
import com.prilanex.protodream.framework.mockup.ScreenThumbnailOperator
import com.prilanex.protodream.framework.widget.container.MockupFlexibleContainer

import kotlinx.android.synthetic.main.activity_mockup.*

class MockupActivity : AppCompatActivity(), ActionManager.OnActionRecoverableChangedListener {

    // Fragment-manager tags for the two dialogs this activity shows.
    companion object {
        const val TOOLBAR_TIP_DIALOG = "toolbar_tip_dialog"
        const val UNSAVE_STOP_EDIT_DIALOG = "unsave_stop_edit_dialog"
    }

    // Set by handleScreenData on first load or by the screen-change callbacks; save and
    // onScreenChanged read its sid, so they need it assigned first.
    private lateinit var currentScreen: Screen

    // Created with its own ad unit id in initAd during onCreate, so it is only usable once
    // onCreate has passed that call.
    lateinit var exportInterstitialAd: InterstitialAd

    // sid and last hierarchy save time of the first screen when it was loaded
    private var firstScreenInfo: Pair<Long, Long?>? = null

    // When true, onUserLeaveHint skips its automatic save.
    var isNotUserLeave = false

    // Set when onCreate sees saved state and returns early; onDestroy and onUserLeaveHint then
    // skip their work, because the views, listeners and ActionManager were never set up in that
    // instance.
    private var isRestart = false

    // Read from the intent extras in onCreate; its pid is assumed non-null wherever it is used.
    lateinit var project: Project
        private set

    // Created in initAd with its own ad unit id, alongside exportInterstitialAd.
    lateinit var screenInterstitialAd: InterstitialAd

    // Null until the first multi-select request inflates it from its view stub; afterwards it is
    // only shown and hidden through visibility.
    private var selectWidgetInfoPopup: SelectWidgetInfoPopup? = null

    // Built on the first expand-menu click and reused for every later click.
    private var topToolWindowPopupMenu: PopupWindow? = null

    // Inflated from its view stub on the first showSizeHelperPopup call, then toggled by
    // visibility.
    private var widgetSizeHelperPopup: SizeHelperPopup? = null

    // Makes expandWidgetTools and contractWidgetTools no-ops when repeated.
    private var widgetToolsVisible = false

    // Starts true because onCreate adds the screen toolbar fragment visible and the app bar is in
    // place.
    private var mockupToolsVisible = true

    // Limits the observer to the first emission; later changes to the screen list do not reload
    // the mockup here.
    private var screenFirstLoaded = true

    // True only until the drawer has opened once, so ScreenListFragment receives true on exactly
    // that first open.
    private var isDrawerFirstOpened = true

    // The same instance is added once in onCreate and afterwards only shown or hidden.
    private val screenToolbarFragment by lazy { MockupScreenToolbarFragment() }

    private val widgetDetailToolbarFragment by lazy { MockupWidgetDetailToolbarFragment() }

    // Scoped to this activity, so the screen list observed here is the one later read back in
    // handleScreenData and finishWithCheckResult.
    private val appViewModel: ProtoDreamViewModel by lazy {
        ViewModelProviders.of(this).get(ProtoDreamViewModel::class.java)
    }

    // Not cancelable, so a user save blocks input until save completes and dismisses it.
    private val loadingDialog: AlertDialog by lazy {
        AlertDialog.Builder(this, R.style.LoadingDialogTheme).setCancelable(false)
                .setView(R.layout.loading_dialog_view).create()
    }

    // Built once on first use and reused for every back press with unsaved edits.
    private val stopEditDialogFragment: MessageDialogFragment by lazy {
        MessageDialogFragment().apply {
            setResultCallback(object : OnResultCallback {
                override fun onResult(buttonType: Int, tag: String?, resultValue: Any?) {
                    // Only the OK button leaves, and the unsaved edits are discarded.
                    if (buttonType == AppDialogFragment.OK_BUTTON) {
                        finishWithCheckResult()
                    }
                }
            })
            // The message type argument selects which alert text MessageDialogFragment shows.
            arguments = Bundle().apply {
                putSerializable(CommonValues.KEY_ALERT_MESSAGE_TYPE,
                        MessageDialogFragment.AlertMessageType.UNSAVE_STOP_EDIT)
            }
        }
    }

    // Ignores the delivered list and lets handleScreenData read the first screen from the view
    // model's current value; the flag is cleared after loading so this runs once per activity.
    private val observer = object : Observer<List<Screen>> {
        override fun onChanged(t: List<Screen>?) {
            if (screenFirstLoaded) {
                handleScreenData(true, true)
                screenFirstLoaded = false

                // The toolbar tip is shown after the first load unless the user opted out in
                // preferences.
                if (!AppPreferenceManager.getDontShowToolbarTip(applicationContext)) {
                    ToolbarTipDialogFragment().show(supportFragmentManager, TOOLBAR_TIP_DIALOG)
                }
            }
        }
    }

    // showAsDropDown returns Unit, which is non-null, so the elvis branch runs only when no popup
    // exists yet; it builds, shows and caches one.
    private val topToolsClickListener = View.OnClickListener { v ->
        when (v.id) {
            R.id.toolExpandMenu -> topToolWindowPopupMenu?.showAsDropDown(toolExpandMenu)
                    ?: makeTopToolWindowPopupMenu().run {
                        showAsDropDown(toolExpandMenu)
                        topToolWindowPopupMenu = this
                    }

            R.id.toolRedo -> ActionManager.get().redo()

            // A user save shows the loading dialog; auto saves do not.
            R.id.toolSave -> save(SaveOp.USER)

            R.id.toolUndo -> ActionManager.get().undo()
        }
    }

    // Forwards drawer events to the ScreenListFragment in the navigation drawer.
    private val drawerListener = object : DrawerLayout.SimpleDrawerListener() {
        override fun onDrawerOpened(drawerView: View) {
            (supportFragmentManager.findFragmentById(R.id.screenNavListFragment) as ScreenListFragment)
                    .onDrawerOpened(isDrawerFirstOpened)
            // Cleared after the first forwarded open so later opens pass false.
            if (isDrawerFirstOpened) {
                isDrawerFirstOpened = false
            }
        }

        override fun onDrawerClosed(drawerView: View) {
            (supportFragmentManager.findFragmentById(R.id.screenNavListFragment) as ScreenListFragment)
                    .onDrawerClosed()
        }
    }

    // Order matters: the content view must be set before the synthetic views are touched, and the
    // project must be read before observing its screens.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // a recreated activity restarts the app from the splash screen
        if (savedInstanceState != null) {
            isRestart = true
            val intent = Intent(this, SplashActivity::class.java)
            // CLEAR_TASK together with NEW_TASK removes the existing task so the splash screen
            // starts fresh.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
            return
        }

        // Counted only for a fresh creation, since the restart branch returns before this.
        AppPreferenceManager.incrementUseCount(this)

        setContentView(R.layout.activity_mockup)

        initAd()

        // The home button shows a menu icon; onOptionsItemSelected decides whether it saves first
        // or opens the drawer.
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp)
        }

        toolUndo.setOnClickListener(topToolsClickListener)

        toolRedo.setOnClickListener(topToolsClickListener)

        toolExpandMenu.setOnClickListener(topToolsClickListener)

        toolSave.setOnClickListener(topToolsClickListener)

        project = intent.extras.getSerializable(CommonValues.KEY_PROJECT_DETAIL) as Project
        // Bound to this activity's lifecycle; the first callback triggers the initial screen load.
        appViewModel.getAllScreens(project.pid!!).observe(this, observer)

        // Background taps act in order: ignored while the multi-select popup is visible, otherwise
        // they deselect a selected widget and close its tools, otherwise they toggle the mockup
        // tools.
        masterContainer.run {
            setOnClickListener {
                PistolLogger.LOGE("is: ${isWidgetSelected}")
                if (isSelectWidgetInfoPopupShowing()) {
                    return@setOnClickListener
                }

                if (isWidgetSelected) {
                    containersParent.unSelectWidget()
                    contractWidgetTools()
                    hideSizeHelperPopup()
                } else if (mockupToolsVisible) {
                    contractMockupTools()
                } else {
                    expandMockupTools()
                }
            }
        }

        // Both fragments share bottomToolbarFrame; the widget one starts hidden, so later code
        // only needs show and hide transactions.
        supportFragmentManager.beginTransaction().apply {
            add(R.id.bottomToolbarFrame, widgetDetailToolbarFragment)
            hide(widgetDetailToolbarFragment)
            add(R.id.bottomToolbarFrame, screenToolbarFragment)
            commit()
        }

        // Nothing is undoable, redoable or unsaved until ActionManager reports a change.
        toolUndo.isEnabled = false
        toolRedo.isEnabled = false
        changeSaveEnableState(false)

        drawerLayout.addDrawerListener(drawerListener)
    }

    override fun onResume() {
        super.onResume()

        // Installed on every resume with the mockup container; onDestroy tears it down.
        ActionManager.install(masterContainer)
    }

    override fun onPause() {
        // Dismissing the loading dialog here also means a pending save completion sees it not
        // showing, so a forced save will not open the drawer after a pause.
        topToolWindowPopupMenu?.apply {
            if (isShowing) {
                dismiss()
            }
        }

        dismissLoadingDialog()

        super.onPause()
    }

    override fun onDestroy() {
        // Teardown is skipped for the restart instance, which set up none of these.
        if (!isRestart) {
            ActionManager.destroy()
            drawerLayout.removeDrawerListener(drawerListener)
            // Resets the view model's screen data when the editor closes.
            appViewModel.initAllScreens()
        }

        super.onDestroy()
    }

    // Back closes the topmost layer first: cancel multi-select, then the popup menu, then the
    // drawer; only then does it ask about unsaved edits or finish.
    override fun onBackPressed() {
        selectWidgetInfoPopup?.apply {
            if (visibility == View.VISIBLE) {
                onGeneralOptionCanceled()
                return
            }
        }

        topToolWindowPopupMenu?.apply {
            if (isShowing) {
                dismiss()
                return
            }
        }

        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
            return
        }

        if (isEnableSave()) {
            stopEditDialogFragment.show(supportFragmentManager, UNSAVE_STOP_EDIT_DIALOG)
        } else {
            finishWithCheckResult()
        }
    }

    // A touch-down while the popup menu is open only dismisses it and is consumed, so the tap does
    // not also reach the mockup.
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            topToolWindowPopupMenu?.apply {
                if (isShowing) {
                    dismiss()
                    return true
                }
            }
        }

        return super.dispatchTouchEvent(ev)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                // With unsaved edits, home queues a thumbnail update on the screen list and
                // force-saves; save's completion opens the drawer after the loading dialog closes.
                if (isEnableSave()) {
                    (supportFragmentManager.findFragmentById(R.id.screenNavListFragment) as ScreenListFragment)
                            .setPendingTask(Task.UPDATE_THUMBNAIL)
                    save(SaveOp.FORCE)
                } else {
                    drawerLayout.openDrawer(GravityCompat.START)
                }
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    // Every change report marks the screen unsaved, even when both flags are false, for example
    // after undoing back to the start.
    override fun onRecoverableStateChanged(undoAble: Boolean, redoAble: Boolean) {
        PistolLogger.LOGE("undoAble: $undoAble redoAble: $redoAble")
        changeSaveEnableState(true)
        toolUndo.isEnabled = undoAble
        toolRedo.isEnabled = redoAble
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // Leaving the app with unsaved edits saves silently, without the loading dialog.
        if (!isRestart && !isNotUserLeave && isEnableSave()) {
            save(SaveOp.AUTO)
        }
    }

    private fun initAd() {
        screenInterstitialAd = InterstitialAd(this)
        screenInterstitialAd.adUnitId = getString(R.string.screen_full_ad_unit_id)
        exportInterstitialAd = InterstitialAd(this)
        exportInterstitialAd.adUnitId = getString(R.string.screen_export_full_ad_unit_id)
    }

    // The hierarchy JSON is captured at call time, before the thumbnail is written; when the
    // thumbnail completes, that JSON and the current background color are stored for currentScreen
    // and the unsaved flag is cleared.
    private fun save(op: SaveOp) {
        if (op != SaveOp.AUTO) {
            showLoadingDialog()
        }

        val hierarchyJson = masterContainer.convertHierarchyJson()

        ScreenThumbnailOperator.save(masterContainer.containersParent, project.pid!!,
                currentScreen.sid!!, filesDir.path,
                object : ScreenThumbnailOperator.OnScreenThumbnailOpCompleteListener {
                    override fun onComplete() {
                        PistolLogger.LOGE("")
                        appViewModel.updateScreen(currentScreen.sid!!,
                                masterContainer.containersParent.getBackgroundColor(), hierarchyJson)
                        changeSaveEnableState(false)

                        // The dialog closes 500 ms later, and only a FORCE save then opens the
                        // drawer; an AUTO save shows no dialog, so it skips this.
                        if (loadingDialog.isShowing) {
                            Handler().postDelayed({
                                loadingDialog.dismiss()
                                if (op == SaveOp.FORCE) {
                                    drawerLayout.openDrawer(GravityCompat.START)
                                }
                            }, 500)
                        }
                    }
                })
    }

    // reports the project as changed when the first screen differs from the one loaded at start
    private fun finishWithCheckResult() {
        // Example: the first screen loaded with sid 3 and time 100; after a save its time is 250,
        // so RESULT_OK carries the pid. A different first sid has the same effect. If the list has
        // no value, no result is set before finishing.
        appViewModel.getAllScreens(project.pid!!).value?.get(0)?.let { screen ->
            PistolLogger.LOGE("fPid: ${firstScreenInfo?.first} fMillis: ${firstScreenInfo?.second}" +
                    " lPid: ${screen.sid} lMillis: ${screen.hierarchyLastSaveMillis}")

            if (screen.sid != firstScreenInfo?.first
                    || screen.hierarchyLastSaveMillis != firstScreenInfo?.second) {
                val intent = Intent()
                intent.putExtra(CommonValues.KEY_PID, project.pid!!)
                setResult(Activity.RESULT_OK, intent)
            } else {
                setResult(Activity.RESULT_CANCELED)
            }
        }

        finish()
    }

    // Show and hide use the same animation pair, so whichever animation applies to entering or
    // leaving stays consistent.
    private fun showToolbarFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().apply {
            setCustomAnimations(R.anim.bottom_tool_show_animation,
                    R.anim.bottom_tool_hide_animation)
            show(fragment)
            commit()
        }
    }

    private fun hideToolbarFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().apply {
            setCustomAnimations(R.anim.bottom_tool_show_animation,
                    R.anim.bottom_tool_hide_animation)
            hide(fragment)
            commit()
        }
    }

    // Reverses contractMockupTools: with the app bar's top at 0 and height 56, contraction leaves
    // y at -56, so y + height gives a target of 0.
    private fun expandMockupTools() {
        if (mockupToolsVisible) {
            return
        }

        bottomToolbarFrame.translateForContainer()

        appbar.animate().translationY(appbar.y + appbar.height).withLayer().setDuration(200)

        showToolbarFragment(screenToolbarFragment)

        mockupToolsVisible = true
    }

    // The save button's enabled state doubles as the unsaved flag, and the symbol mirrors it.
    private fun changeSaveEnableState(enable: Boolean) {
        toolSave.isEnabled = enable

        saveStateSymbol.visibility = if (enable) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private fun isEnableSave(): Boolean {
        return toolSave.isEnabled
    }

    // Guarded so repeated calls do not show the dialog twice.
    fun showLoadingDialog() {
        if (!loadingDialog.isShowing) {
            loadingDialog.show()
        }
    }

    fun dismissLoadingDialog() {
        if (loadingDialog.isShowing) {
            loadingDialog.dismiss()
        }
    }

    // Slides the app bar up by its own height and hides the screen toolbar.
    fun contractMockupTools() {
        if (!mockupToolsVisible) {
            return
        }

        appbar.animate().translationY(-appbar.height.toFloat()).withLayer().setDuration(200)

        hideToolbarFragment(screenToolbarFragment)

        mockupToolsVisible = false
    }

    fun expandWidgetTools(selectedView: MockupFlexibleContainer) {
        if (widgetToolsVisible) {
            return
        }

        bottomToolbarFrame.translateForContainer(selectedView.isNoStyleableContainer())

        // A positive layout height is a fixed size; otherwise, such as for match or wrap, the
        // measured height is used.
        val selectedHeight = if (selectedView.layoutParams.height > 0) {
            selectedView.layoutParams.height
        } else {
            selectedView.height
        }
        val selectedY = selectedView.y
        val height = selectedHeight.toFloat()
        val toolbarTopMargin = mockupFrame.height * 0.05
        val heightRatio = height / mockupFrame.height
        val selectedBottom = (selectedY + height).toDouble()

        // move the mockup up when the selected widget would be covered by the bottom toolbar
        if (selectedBottom > bottomToolbarFrame.y - toolbarTopMargin) {
            val translateY = if (heightRatio > 0.55) {
                selectedView.y
            } else {
                (selectedBottom - (bottomToolbarFrame.y - toolbarTopMargin)).toFloat()
            }
            masterContainer.animate().translationY(-translateY).withLayer().setDuration(200)
        }

        // The fragment is bound to the selection before it is shown.
        widgetDetailToolbarFragment.bindContainer(selectedView)
        showToolbarFragment(widgetDetailToolbarFragment)

        widgetToolsVisible = true
    }

    fun contractWidgetTools() {
        if (!widgetToolsVisible) {
            return
        }

        // Undoes only an upward shift made by expandWidgetTools.
        if (masterContainer.y < 0.0f) {
            masterContainer.animate().translationY(0.0f).withLayer().setDuration(200)
        }

        hideToolbarFragment(widgetDetailToolbarFragment)

        widgetToolsVisible = false
    }

    private fun onWidgetAlignmentEnableStateChanged(enabled: Boolean) {
        masterContainer.onWidgetAlignmentEnableStateChanged(enabled)
    }

    private fun isSelectWidgetInfoPopupShowing(): Boolean {
        return selectWidgetInfoPopup?.visibility == View.VISIBLE
    }

    // The checkbox starts from the stored preference; each change writes the preference and
    // forwards the new state to the mockup container.
    private fun makeTopToolWindowPopupMenu(): PopupWindow {
        val frame = layoutInflater
                .inflate(R.layout.mockup_expandmenu_layout, null) as ConstraintLayout

        val isEnabledWidgetAlignment = AppPreferenceManager.getEnableWidgetAlignment(
                applicationContext)
        val widgetAlignmentCheckBox = frame
                .findViewById<AppCompatCheckBox>(R.id.widgetAlignmentCheckBox)
        widgetAlignmentCheckBox.isChecked = isEnabledWidgetAlignment

        frame.findViewById<AppCompatCheckBox>(R.id.widgetAlignmentCheckBox)
                .setOnCheckedChangeListener { _, isChecked ->
                    PistolLogger.LOGE("isChecked: $isChecked")
                    AppPreferenceManager.updateEnableWidgetAlignment(applicationContext,
                            isChecked)

                    onWidgetAlignmentEnableStateChanged(isChecked)
                }

        // Elevation is set only on API 21 and above, where views support it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            frame.elevation = resources.getDimension(R.dimen.window_popup_elevation)
        }

        return PopupWindow(frame, ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            // Outside touches are handled in dispatchTouchEvent instead.
            isOutsideTouchable = false
        }
    }

    // The view stub is inflated once and cached, since inflating replaces the stub in the layout.
    // Without a container the previously selected one is kept, as onGeneralOptionCanceled relies
    // on.
    fun showSizeHelperPopup(container: MockupFlexibleContainer? = null) {
        widgetSizeHelperPopup?.apply {
            visibility = View.VISIBLE
        } ?: run {
            widgetSizeHelperPopup = findViewById<ViewStub>(R.id.sizeHelperViewStub).inflate()
                    as SizeHelperPopup
        }

        container?.let { widgetSizeHelperPopup?.setSelectedContainer(it) }

        updateSizeHelperPopup()
    }

    fun hideSizeHelperPopup() {
        widgetSizeHelperPopup?.apply {
            visibility = View.GONE
        }
    }

    fun updateSizeHelperPopup() {
        widgetSizeHelperPopup?.updateContainerInfo()
    }

    // Inflates its stub on first use like the size helper, then sets which general option the
    // popup describes.
    private fun showMultiSelectWidgetInfoPopup(option: MockupWidgetDetailToolbarFragment.GeneralOptions) {
        selectWidgetInfoPopup?.apply {
            visibility = View.VISIBLE
        } ?: run {
            selectWidgetInfoPopup = findViewById<ViewStub>(R.id.selectWidgetViewStub).inflate()
                    as SelectWidgetInfoPopup
        }

        selectWidgetInfoPopup?.setOptionType(option)
    }

    private fun hideMultiSelectWidgetInfoPopup() {
        selectWidgetInfoPopup?.visibility = View.GONE
    }

    fun updateMultiSelectedWidgetInfo(count: Int) {
        selectWidgetInfoPopup?.updateMultiSelectedWidgetInfo(count)
    }

    // Entering multi-select hides the widget toolbar, shows the info popup and switches the
    // container into multi-select mode.
    fun onGeneralOptionsItemSelected(option: MockupWidgetDetailToolbarFragment.GeneralOptions) {
        contractWidgetTools()
        showMultiSelectWidgetInfoPopup(option)
        masterContainer.activeWidgetMultiSelectMode()
    }

    // Hides the widget tools, applies the option with its optional detail value, then hides the
    // info popup.
    fun onGeneralOptionApplied(option: MockupWidgetDetailToolbarFragment.GeneralOptions,
                               detailOption: Any? = null) {
        contractWidgetTools()
        masterContainer.applyGeneralOption(option, detailOption)
        hideMultiSelectWidgetInfoPopup()
    }

    // Leaves multi-select mode and brings back the size helper for the current selection.
    fun onGeneralOptionCanceled() {
        masterContainer.inactiveWidgetMultiSelectMode()
        hideMultiSelectWidgetInfoPopup()
        showSizeHelperPopup()
    }

    fun getContainersParentDimensions(): Pair<Int, Int> {
        return masterContainer.getContainersParentDimensions()
    }

    fun onScreenChanged(screen: Screen) {
        // Reselecting the current screen does not reload its hierarchy; only its row and titles are refreshed.
        if (screen.sid == currentScreen.sid) {
            return onScreenNameChanged(screen)
        }

        // A different screen replaces currentScreen and reloads its hierarchy into the mockup.
        currentScreen = screen
        handleScreenData(hierarchyRefresh = true)
    }

    // Used for renames: currentScreen is replaced but the mockup content is left as is.
    fun onScreenNameChanged(screen: Screen) {
        currentScreen = screen
        handleScreenData(hierarchyRefresh = false)
    }

    fun requestRefreshScreenColorInfo() {
        screenToolbarFragment.refreshScreenInfo()
    }

    // On first load it takes element 0 of the view model's current screen list, which must be
    // non-empty, and records its sid and last save time for finishWithCheckResult. The titles
    // always refresh; the mockup reloads only when hierarchyRefresh is true.
    private fun handleScreenData(firstLoaded: Boolean = false, hierarchyRefresh: Boolean) {
        if (firstLoaded) {
            currentScreen = appViewModel.getAllScreens(project.pid!!).value!![0]
            PistolLogger.LOGE("firstLoad sid: ${currentScreen.sid} millis: ${currentScreen.hierarchyLastSaveMillis}")
            firstScreenInfo = Pair(currentScreen.sid!!, currentScreen.hierarchyLastSaveMillis)
        }

        val screen = currentScreen
        // The title is formatted from the screen's order number.
        val toolbarText = getString(R.string.project_screen_title, screen.orderNumber)
        projectScreenTitle.text = toolbarText
        projectScreenName.text = screen.name

        if (hierarchyRefresh) {
            masterContainer.onScreenChanged(firstLoaded, screen)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
}
