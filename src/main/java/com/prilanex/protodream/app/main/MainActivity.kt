/*
 * Shows the saved projects in a paged list and lets the user create, open, rename and delete them.
 * Creation starts at the create button: the name is checked for uniqueness, the new project is
 * parked in pendingInsertProject, and a delayed insert runs either at once or after a rewarded
 * video ad, depending on the view model's project action count. Listener callbacks, the delayed
 * runnable and the back key all coordinate through the shared flags pendingInsertProject,
 * isRewardAdLoadCompleted, isHistoryLoaded and createProjectSectionVisible. The popup menu acts on
 * the pager's current page, and dialog results come back through DialogResultHandler, matched by
 * the tag each dialog was shown with.
 */
package com.prilanex.protodream.app.main

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.constraint.Group
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.CardView
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import com.github.ybq.android.spinkit.SpinKitView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.prilanex.protodream.R
import com.prilanex.protodream.app.SimpleRewardedVideoAdListener
import com.prilanex.protodream.app.dialog.AppDialogFragment
import com.prilanex.protodream.app.dialog.EditTextDialogFragment
import com.prilanex.protodream.app.dialog.FeedBackProposeDialogFragment
import com.prilanex.protodream.app.dialog.MessageDialogFragment
import com.prilanex.protodream.app.dialog.OnResultCallback
import com.prilanex.protodream.app.widget.menu.MenuItem
import com.prilanex.protodream.app.widget.menu.PopupWindowMenuBuilder
import com.prilanex.protodream.app.widget.menu.PopupWindowMenuItemClickListener
import com.prilanex.protodream.common.AppPreferenceManager
import com.prilanex.protodream.common.CommonValues
import com.prilanex.protodream.common.LogoSpan
import com.prilanex.protodream.common.PistolLogger
import com.prilanex.protodream.db.Callback
import com.prilanex.protodream.db.ProtoDreamViewModel
import com.prilanex.protodream.db.model.Project
import com.prilanex.protodream.db.model.ProjectThumbnailInfo
import com.prilanex.protodream.framework.mockup.ScreenThumbnailOperator

/**
 * Implements PopupWindowMenuItemClickListener so the menu built in makeProjectPopupWindowMenu
 * delivers its clicks to onMenuItemClick.
 */
class MainActivity : AppCompatActivity(), PopupWindowMenuItemClickListener {
    companion object {
        /**
         * Request code passed when MockupActivity is started; onActivityResult only handles
         * results carrying this code.
         */
        const val REQUEST_OPEN_PROJECT = 100
        /**
         * Used both as the fragment tag when showing the feedback dialog and as the tag
         * DialogResultHandler matches on.
         */
        const val FEEDBACK_PROPOSE_DIALOG = "feedback_propose_dialog"
        /**
         * Milliseconds createProjectRunnable waits after being posted, so the loading view stays
         * up at least this long before the insert.
         */
        const val INSERT_OP_DELAY = 1500L
    }

    /**
     * Lazy, so the view model is fetched on first use, after the activity exists.
     */
    internal val appViewModel by lazy { ViewModelProviders.of(this).get(ProtoDreamViewModel::class.java) }
    private val inputMethodManager by lazy { getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager }

    /**
     * True until the first global layout, which records the baseline bottom of the visible window
     * area.
     */
    private var isGlobalFirstLayout = true
    /**
     * Set when the frame has been shifted up for the keyboard, so the frame is reset only once
     * when the keyboard goes away.
     */
    private var keyboardVisible = false
    private var createProjectSectionVisible = false
    /**
     * Baseline bottom of the visible display frame, taken on the first layout and compared on
     * every later layout.
     */
    private var viewRootBottom = 0
    /**
     * Reused on every layout callback instead of allocating a new Rect.
     */
    private val viewRootVisibleRect = Rect()
    private var projectPopupWindowMenu: PopupWindow? = null

    /**
     * Becomes true once projectActionCount emits a non-null value; create clicks are ignored until
     * then.
     */
    internal var isHistoryLoaded = false

    private lateinit var projectRewardAd: RewardedVideoAd
    /**
     * Set by onRewarded and read, then cleared, when the ad closes; null at close means the user
     * earned no reward.
     */
    private var projectRewardItem: RewardItem? = null
    /**
     * False from loadRewardedVideoAd until the first loaded or failed callback of that load, so
     * only one outcome per load is acted on.
     */
    internal var isRewardAdLoadCompleted = false

    /**
     * Non-null while a creation is in progress; it blocks the back key and is consumed by
     * createProjectRunnable or cleared by revertCreateProjectSection.
     */
    internal var pendingInsertProject: Project? = null

    private val dialogResultHandler by lazy { DialogResultHandler() }

    /**
     * Distance to slide the create section up so its bottom meets the frame's bottom. Read lazily
     * on first expand, so views must be laid out by then, and the value is cached afterwards.
     * Example: section height 400, frame bottom 1000, section top 800 gives 400 - (1000 - 800) =
     * 200; moving up 200 puts the section's bottom at 1000.
     */
    private val createProjectSectionYOffset by lazy {
        val sectionHeight = findViewById<View>(R.id.createProjectSection).height
        val frameHeight = findViewById<ConstraintLayout>(R.id.frame).bottom
        val topFromViewInSection = findViewById<View>(R.id.createProjectSection).top
        sectionHeight - (frameHeight - topFromViewInSection)
    }
    /**
     * Translation that moves the title's bottom to the frame's middle minus the logo gap. Example:
     * frame height 1600 gives 800, gap 40 gives 760; title top 100 and height 60 give bottom 160,
     * so the offset is 600.
     */
    private val titleViewYOffset by lazy {
        val yOffsetFromFrameMiddle = findViewById<ConstraintLayout>(R.id.frame).height.div(2) - resources.getDimension(R.dimen.logo_and_section_gap)
        yOffsetFromFrameMiddle - (findViewById<TextView>(R.id.titleView).top + findViewById<TextView>(R.id.titleView).height)
    }

    /**
     * Builds on titleViewYOffset: subtracts the icon-to-title gap, then the icon height. Example:
     * 600 - 20 - 80 = 500 for a 20 gap and an 80 tall icon.
     */
    private val appIconYOffset by lazy {
        val titleViewYOffset = titleViewYOffset - resources.getDimension(R.dimen.logo_icon_and_title_gap)
        titleViewYOffset - findViewById<ImageView>(R.id.appIcon).height
    }

    /**
     * Routes dialog results by the tag the dialog was shown with; every branch acts only on the OK
     * button.
     */
    inner class DialogResultHandler : OnResultCallback {
        override fun onResult(buttonType: Int, tag: String?, resultValue: Any?) {
            tag?.run {
                if (tag == MenuItem.MenuItemTag.EDIT_PROJECT_NAME.name) {
                    if (buttonType == AppDialogFragment.OK_BUTTON) {
                        PistolLogger.LOGE("$tag :: any: $resultValue")
                        // Works on whichever project sits at the pager's current page when the
                        // result arrives; a null project from getProject skips the update.
                        findViewById<ViewPager>(R.id.projectPager)
                                .let { appViewModel.getProject(it.currentItem) }?.run {
                                    // The edit dialog's result is cast to String, and the
                                    // project's pid must already be set.
                                    appViewModel.updateProjectName(pid!!, resultValue as String)
                                }
                    }
                } else if (tag == MenuItem.MenuItemTag.DELETE_PROJECT.name) {
                    if (buttonType == AppDialogFragment.OK_BUTTON) {
                        PistolLogger.LOGE(tag)
                        findViewById<ViewPager>(R.id.projectPager)
                                .let { appViewModel.getProject(it.currentItem) }?.also { project ->
                                    val pid = project.pid!!
                                    appViewModel.deleteProject(project)
                                    ScreenThumbnailOperator.deleteAll(pid, filesDir.path)
                                }
                    }
                } else if (tag == FEEDBACK_PROPOSE_DIALOG) {
                    if (buttonType == AppDialogFragment.OK_BUTTON) {
                        PistolLogger.LOGE("value: $resultValue")
                        resultValue?.run {
                            // The result is matched against the ratings label; any other non-null
                            // value opens AppInfoActivity.
                            if (equals(getString(R.string.ratings))) {
                                Intent(Intent.ACTION_VIEW).also {
                                    // Opens the app's store page with an ACTION_VIEW intent.
                                    it.data = Uri.parse("market://details?id=com.prilanex.protodream")
                                }.run { startActivity(this) }
                            } else {
                                startActivity(Intent(this@MainActivity, AppInfoActivity::class.java))
                            }
                        }
                    }
                }
            }
        }
    }
    private val createBtnClickListener = View.OnClickListener {
        PistolLogger.LOGE("isLoaded: ${projectRewardAd.isLoaded}")
        // Clicks are ignored until the action-count observer has delivered a count.
        if (!isHistoryLoaded) return@OnClickListener

        val pendingProjectName = findViewById<EditText>(R.id.inputProjectName).text.toString()
        // An empty name shows the empty-name message and does no lookup.
        if (pendingProjectName.isNotEmpty()) {
            if (findViewById<TextView>(R.id.inputProjectNameErrorMsg).visibility == View.VISIBLE) {
                findViewById<TextView>(R.id.inputProjectNameErrorMsg).also { it.visibility = View.INVISIBLE }
            }
            // Uniqueness is checked asynchronously; only a null result continues creation, and an
            // existing name shows the duplicate message.
            appViewModel.findProjectByName(pendingProjectName, object : Callback<Project> {
                override fun onComplete(result: Project?) {
                    if (result == null) {
                        // hide keyboard
                        inputMethodManager.hideSoftInputFromWindow(findViewById<EditText>(R.id.inputProjectName).windowToken, 0)

                        // The form stays hidden and the spinner stays visible until
                        // createProjectRunnable or revertCreateProjectSection swaps them back.
                        findViewById<Group>(R.id.inputFormSection).also { it.visibility = View.GONE }
                        findViewById<SpinKitView>(R.id.loadingView).also { it.visibility = View.VISIBLE }

                        // Stored so the delayed runnable and the ad listener can pick the project
                        // up later.
                        pendingInsertProject = Project(null, pendingProjectName, 1)

                        // The non-null assertion relies on the isHistoryLoaded guard, which is set
                        // only after a non-null count was observed.
                        val projectActionCount = appViewModel.projectActionCount.value!!
                        // create without showing a reward ad
                        if (projectActionCount <= 0) {
                            doCreateProjectRunnable()
                        } else if(isRewardAdLoadCompleted) {
                            PistolLogger.LOGE("isLoaded: ${projectRewardAd.isLoaded}")
                            if (projectRewardAd.isLoaded) {
                                showRewardedVideoAd()
                            } else {
                                doCreateProjectRunnable()
                            }
                        }
                    } else {
                        findViewById<TextView>(R.id.inputProjectNameErrorMsg).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.inputProjectNameErrorMsg).also {
                            it.text = getString(R.string.already_exist_project_name)
                        }
                    }
                }
            })
        } else {
            findViewById<TextView>(R.id.inputProjectNameErrorMsg).visibility = View.VISIBLE
            findViewById<TextView>(R.id.inputProjectNameErrorMsg).also {
                it.setText(R.string.project_name_empty_msg)
            }
        }
    }

    private val projectRewardAdListener = object : SimpleRewardedVideoAdListener() {
        override fun onRewarded(rewardItem: RewardItem?) {
            PistolLogger.LOGE("")
            // Kept until the ad closes, where its type decides whether to create.
            projectRewardItem = rewardItem
        }

        override fun onRewardedVideoAdOpened() {
            PistolLogger.LOGE("")
        }

        override fun onRewardedVideoAdClosed() {
            PistolLogger.LOGE("")
            // A reward of either the test or project type triggers the delayed create. A null
            // reward means the ad was closed without earning it, so the form is restored and the
            // pending project dropped.
            projectRewardItem?.run {
                if (type == getString(R.string.test_reward) || type == getString(R.string.project_reward)) {
                    doCreateProjectRunnable()
                }
                projectRewardItem = null
            } ?: revertCreateProjectSection()
        }

        override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
            PistolLogger.LOGE("reason: $errorCode")
            // Only the first outcome of a load counts; a failure with a project waiting creates it
            // without an ad.
            if (!isRewardAdLoadCompleted) {
                isRewardAdLoadCompleted = true
                pendingInsertProject?.run {
                    doCreateProjectRunnable()
                }
            }
        }

        override fun onRewardedVideoAdLoaded() {
            PistolLogger.LOGE("")
            if (!isRewardAdLoadCompleted) {
                isRewardAdLoadCompleted = true
                // A project is waiting for this load, so the ad is shown at once.
                if (pendingInsertProject != null && projectRewardAd.isLoaded) {
                    showRewardedVideoAd()
                }
            }
        }
    }

    private val createProjectSectionClickListener = View.OnClickListener {
        if (!createProjectSectionVisible) {
            expandCreateProjectSection()
        }
    }

    /**
     * Detects the soft keyboard by comparing the visible frame's bottom with the baseline.
     * Example: baseline 1920, visible bottom 1100 with the section open, so the frame is
     * translated by -820. When the bottom returns to the baseline, the frame goes back to 0.
     */
    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        window.decorView.getWindowVisibleDisplayFrame(viewRootVisibleRect)
        if (isGlobalFirstLayout) {
            isGlobalFirstLayout = false
            viewRootBottom = viewRootVisibleRect.bottom
            PistolLogger.LOGE("cb: $viewRootBottom")
        } else {
            if (viewRootBottom != viewRootVisibleRect.bottom) {
                // The frame is shifted only while the create section is expanded; keyboards opened
                // elsewhere leave it in place.
                if (createProjectSectionVisible) {
                    PistolLogger.LOGE("cb: $viewRootBottom cb2: ${viewRootVisibleRect.bottom}")
                    PistolLogger.LOGE("y: ${findViewById<View>(R.id.createProjectSection).y} degree: ${viewRootBottom - viewRootVisibleRect.bottom}")
                    findViewById<ConstraintLayout>(R.id.frame).apply {
                        animate()
                                .translationY(-(viewRootBottom - viewRootVisibleRect.bottom).toFloat())
                                .withLayer()
                    }
                    keyboardVisible = true
                }
            } else {
                if (keyboardVisible) {
                    findViewById<ConstraintLayout>(R.id.frame).apply {
                        animate()
                                .translationY(0f)
                                .withLayer()
                    }
                    keyboardVisible = false
                }
            }
        }
    }

    /**
     * Runs on the main looper after INSERT_OP_DELAY. It clears the input, collapses the section,
     * inserts the project, restores the form and clears the pending project. The ad is reloaded if
     * none is ready so the next creation can use it; that reload also happens when no project was
     * pending.
     */
    private val createProjectRunnable = Runnable {
        pendingInsertProject?.run {
            findViewById<EditText>(R.id.inputProjectName).also { it.setText("") }
            contractCreateProjectSection()

            appViewModel.createNewProject(this)

            findViewById<SpinKitView>(R.id.loadingView).also { it.visibility = View.GONE }
            findViewById<Group>(R.id.inputFormSection).also { it.visibility = View.VISIBLE }

            pendingInsertProject = null
        }
        if (!projectRewardAd.isLoaded) {
            loadRewardedVideoAd()
        }
    }

    /**
     * Pages are built from the view model's current project list rather than a copy.
     */
    inner class ProjectPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        // -1 when no page is waiting to be recreated
        private var targetChangePosition = -1

        override fun getCount(): Int {
            // Zero until the project list LiveData has a value.
            return appViewModel.getAllProjects().value?.size ?: 0
        }

        override fun getItem(position: Int): Fragment {
            val fragment = ProjectItemFragment()
            fragment.arguments = Bundle().also {
                it.putInt(CommonValues.KEY_PROJECT_PAGE_IDX, position)
                // The non-null assertion holds only while position is below getCount.
                it.putSerializable(CommonValues.KEY_PROJECT_DETAIL, appViewModel.getProject(position)!!)
            }
            return fragment
        }

        // forces the page at the given position to be recreated on the next notify
        fun fakeNotifyItemChanged(position: Int) {
            targetChangePosition = position
            notifyDataSetChanged()
        }

        /**
         * Called for each live fragment during notifyDataSetChanged. Example: list [A,B,C], B
         * deleted: C's fragment has pageIdx 2 but dataIdx 1, so it is rebuilt. B's fragment gets
         * indexOf -1, so it is dropped. A stays unchanged.
         */
        override fun getItemPosition(fragment: Any): Int {
            if (fragment !is ProjectItemFragment) throw IllegalStateException("you might added invalid fragment")
            // The adapter is only created inside the projects observer after a non-null list, so
            // the value is present here.
            val projectList = appViewModel.getAllProjects().value!!
            val dataIdx = projectList.indexOf(fragment.bindingProjectItem)
            val pageIdx = fragment.pageIdx
            PistolLogger.LOGE("project: ${fragment.bindingProjectItem}")
            // The forced target is consumed by the first fragment that matches, then reset.
            if (pageIdx == targetChangePosition) {
                targetChangePosition = -1
                return PagerAdapter.POSITION_NONE
            }
            return (if (dataIdx != pageIdx) PagerAdapter.POSITION_NONE else PagerAdapter.POSITION_UNCHANGED).also { newPos ->
                PistolLogger.LOGE("dataIdx: $dataIdx pageIdx: $pageIdx newPos: $newPos")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        PistolLogger.LOGE("")
        // The listener is attached before the first load so no callback of that load is missed.
        projectRewardAd = MobileAds.getRewardedVideoAdInstance(this)
        projectRewardAd.rewardedVideoAdListener = projectRewardAdListener
        loadRewardedVideoAd()

        init()
        loadContent()
    }

    private fun init() {
        findViewById<TextView>(R.id.titleView)
                .also { it.text = LogoSpan.apply(this, LogoSpan.SpanType.MAIN) }
        findViewById<ImageView>(R.id.sectionBg)
                .also { it.setColorFilter(Color.parseColor("#b3000000")) }
        findViewById<ImageView>(R.id.inputProjectNameIcon)
                .also { it.setColorFilter(Color.parseColor("#757575")) }
        // With clipToPadding off, the side padding lets neighbouring pages show at the edges, and
        // pageMargin spaces them apart.
        findViewById<ViewPager>(R.id.projectPager).also { pagerView ->
            pagerView.clipToPadding = false
            val side = pagerView.resources.getDimension(R.dimen.main_sections_side_margin).toInt()
            pagerView.setPadding(side, 0, side, 0)
            pagerView.pageMargin = pagerView.resources.getDimension(R.dimen.project_pager_margin).toInt()
        }

        // Registered once here and removed in onDestroy.
        window.decorView.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)

        findViewById<View>(R.id.createProjectSection)
                .also { it.setOnClickListener(createProjectSectionClickListener) }
        findViewById<CardView>(R.id.createBtn)
                .also { it.setOnClickListener(createBtnClickListener) }
    }

    private fun loadContent() {
        // A null count makes the view model create a history; the next non-null emission marks
        // history as loaded.
        appViewModel.projectActionCount.observe(this, Observer<Int> {
            PistolLogger.LOGE("c: $it")
            if (it == null) {
                appViewModel.createNewHistory()
            } else if (!isHistoryLoaded) {
                isHistoryLoaded = true
            }
        })
        appViewModel.getAllProjects().observe(this, Observer<List<Project>> {
            it?.apply {
                PistolLogger.LOGE("size: $size")
                // With no projects, the section is expanded in a posted runnable, after layout, so
                // the lazy offsets read laid-out sizes.
                if (size <= 0) {
                    findViewById<ConstraintLayout>(R.id.frame).run {
                        post(object : Runnable {
                            override fun run() {
                                expandCreateProjectSection()
                            }
                        })
                    }
                }

                findViewById<TextView>(R.id.projectCountView).also {
                    it.text = getString(R.string.project_count, size)
                }
                findViewById<ConstraintLayout>(R.id.projectPagerSectionFrame).also {
                    it.visibility =
                            if (size <= 0)
                                View.GONE
                            else
                                View.VISIBLE
                }
                // The first non-null list creates the adapter; later emissions only notify it.
                if (findViewById<ViewPager>(R.id.projectPager).adapter != null) {
                    findViewById<ViewPager>(R.id.projectPager).also { it.adapter?.notifyDataSetChanged() }
                } else {
                    findViewById<ViewPager>(R.id.projectPager).also { it.adapter = ProjectPagerAdapter(supportFragmentManager) }
                }
            }
        })
    }

    private fun loadRewardedVideoAd() {
        // Resets the flag so the listener treats the next callback as the outcome of this load.
        isRewardAdLoadCompleted = false
        val requestInstance = AdRequest.Builder()
                .build()
        projectRewardAd.loadAd(getString(R.string.project_reward_ad_unit_id), requestInstance)
    }

    internal fun showRewardedVideoAd() {
        projectRewardAd.show()
    }

    internal fun doCreateProjectRunnable() {
        // A new Handler on the calling thread's looper; each call posts another run of the same
        // runnable.
        Handler().postDelayed(createProjectRunnable, INSERT_OP_DELAY)
    }

    /**
     * Restores the form and drops the pending project without inserting or collapsing the section.
     */
    private fun revertCreateProjectSection() {
        findViewById<SpinKitView>(R.id.loadingView).also { it.visibility = View.GONE }
        findViewById<Group>(R.id.inputFormSection).also { it.visibility = View.VISIBLE }

        pendingInsertProject = null

        if (!projectRewardAd.isLoaded) {
            loadRewardedVideoAd()
        }
    }

    /**
     * Hides the title section, shows the info messages, fades the pager out, and slides the
     * section, title and icon to their lazy offsets over 300 ms. The flag is set right away, not
     * when the animations end.
     */
    internal fun expandCreateProjectSection() {
        findViewById<ConstraintLayout>(R.id.titleSection).also { it.visibility = View.GONE }
        findViewById<Group>(R.id.infoMsgGroup).also { it.visibility = View.VISIBLE }

        findViewById<ConstraintLayout>(R.id.projectPagerSectionFrame).apply {
            if (this.visibility == View.VISIBLE) {
                animate()
                        .alpha(0f)
                        .apply {
                            duration = 300
                        }
            }
        }
        PistolLogger.LOGE("createProjectSectionYOffset: $createProjectSectionYOffset")
        findViewById<View>(R.id.createProjectSection).apply {
            animate()
                    .translationY(-createProjectSectionYOffset.toFloat())
                    .withLayer()
                    .apply {
                        duration = 300
                    }
        }
        findViewById<TextView>(R.id.titleView).apply {
            animate()
                    .translationY(titleViewYOffset)
                    .withLayer()
                    .apply {
                        duration = 300
                    }
        }

        findViewById<ImageView>(R.id.appIcon).apply {
            animate()
                    .alpha(1f)
                    .translationY(appIconYOffset)
                    .withLayer()
                    .apply {
                        duration = 300
                    }
        }

        createProjectSectionVisible = true
    }

    /**
     * Reverses expandCreateProjectSection: all translations return to 0, the icon fades out, the
     * pager fades back in, and a visible error message is hidden.
     */
    private fun contractCreateProjectSection() {
        findViewById<ConstraintLayout>(R.id.titleSection).also { it.visibility = View.VISIBLE }
        findViewById<Group>(R.id.infoMsgGroup).also { it.visibility = View.GONE }
        if (findViewById<TextView>(R.id.inputProjectNameErrorMsg).visibility == View.VISIBLE) {
            findViewById<TextView>(R.id.inputProjectNameErrorMsg).also { it.visibility = View.INVISIBLE }
        }

        findViewById<ConstraintLayout>(R.id.projectPagerSectionFrame).apply {
            if (this.visibility == View.VISIBLE) {
                animate()
                        .alpha(1f)
                        .apply {
                            duration = 300
                        }
            }
        }
        findViewById<View>(R.id.createProjectSection).apply {
            animate()
                    .translationY(0f)
                    .withLayer()
                    .apply {
                        duration = 300
                    }
        }
        findViewById<TextView>(R.id.titleView).apply {
            animate()
                    .translationY(0f)
                    .withLayer()
                    .apply {
                        duration = 300
                    }
        }

        findViewById<ImageView>(R.id.appIcon).apply {
            animate()
                    .alpha(0f)
                    .translationY(0f)
                    .withLayer()
                    .apply {
                        duration = 300
                    }
        }

        createProjectSectionVisible = false
    }

    /**
     * Open, rename and delete entries, with clicks sent to onMenuItemClick.
     */
    private fun makeProjectPopupWindowMenu(): PopupWindow {
        return PopupWindowMenuBuilder()
                .add(this, MenuItem.MENU_OPEN_PROJECT)
                .add(this, MenuItem.MENU_EDIT_PROJECT_NAME)
                .add(this, MenuItem.MENU_DELETE_PROJECT)
                .setMenuItemClickListener(this)
                .makePopupWindow(this)
    }

    /**
     * Builds the menu on first use and caches it; later calls reuse the same PopupWindow.
     */
    fun showProjectPopupWindowMenu(anchor: View) {
        projectPopupWindowMenu?.apply {
            showAsDropDown(anchor)
        } ?: makeProjectPopupWindowMenu()
                .apply { showAsDropDown(anchor) }
                .run { projectPopupWindowMenu = this }
    }

    fun getProjectThumbnailInfo(pid: Long, callback: Callback<ProjectThumbnailInfo>) {
        appViewModel.getProjectThumbnailInfo(pid, callback)
    }

    override fun onMenuItemClick(menuTag: String) {
        projectPopupWindowMenu?.run {
            dismiss()
        }
        // Every menu action applies to the project on the pager's current page.
        val currentItemIdx = findViewById<ViewPager>(R.id.projectPager).currentItem
        if (menuTag == MenuItem.MenuItemTag.OPEN_PROJECT.name) {
            val detailIntent = Intent(this@MainActivity, MockupActivity::class.java).also {
                val project = appViewModel.getProject(currentItemIdx)!!
                it.putExtra(CommonValues.KEY_PROJECT_DETAIL, project)
            }
            // The returned pid is handled in onActivityResult under REQUEST_OPEN_PROJECT.
            startActivityForResult(detailIntent, REQUEST_OPEN_PROJECT)
        } else if (menuTag == MenuItem.MenuItemTag.EDIT_PROJECT_NAME.name) {
            EditTextDialogFragment().also {
                it.arguments = Bundle().also {
                    val project = appViewModel.getProject(currentItemIdx)!!
                    it.putString(CommonValues.KEY_PRESET_TEXT, project.name)
                    it.putSerializable(CommonValues.KEY_EDIT_TYPE, EditTextDialogFragment.EditType.PROJECT_NAME)
                }
            }
                .run {
                    setResultCallback(dialogResultHandler)
                    // The menu tag is the dialog tag, which DialogResultHandler matches against
                    // the MenuItemTag names.
                    show(supportFragmentManager, menuTag)
                }
        } else if (menuTag == MenuItem.MenuItemTag.DELETE_PROJECT.name) {
            MessageDialogFragment().also {
                it.arguments = Bundle().also {
                    it.putSerializable(CommonValues.KEY_ALERT_MESSAGE_TYPE, MessageDialogFragment.AlertMessageType.DELETE_PROJECT)
                }
                it.setResultCallback(dialogResultHandler)
            }.run {
                show(supportFragmentManager, menuTag)
            }
        }
    }

    /**
     * A touch-down anywhere while the popup is showing only dismisses it; the event is consumed so
     * it doesn't reach the views beneath.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        ev?.let { motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_DOWN
                    && projectPopupWindowMenu?.isShowing == true) {
                projectPopupWindowMenu?.dismiss()
                return true
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onBackPressed() {
        // project creation is in progress
        if (pendingInsertProject != null) return

        // An open popup is closed first and consumes the back press.
        projectPopupWindowMenu?.run {
            if (isShowing) {
                dismiss()
                return
            }
        }
        // Back acts only once the project list has a value. An expanded section with at least one
        // project is collapsed; otherwise the default back handling runs.
        appViewModel.getAllProjects().value?.run {
            if (createProjectSectionVisible && this.size > 0) {
                contractCreateProjectSection()
            } else {
                super.onBackPressed()
            }
            return
        }
    }

    override fun onResume() {
        super.onResume()
        PistolLogger.LOGE("onResume")
        projectRewardAd.resume(this)
    }

    override fun onPause() {
        super.onPause()
        // The popup is dismissed whenever the activity pauses.
        projectPopupWindowMenu?.run {
            if (this.isShowing) {
                dismiss()
            }
        }
        // The rewarded ad is paused and resumed along with the activity.
        projectRewardAd.pause(this)
    }

    override fun onDestroy() {
        // The layout listener is removed before teardown, matching its registration in init.
        window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
        super.onDestroy()
        projectRewardAd.destroy(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_OPEN_PROJECT -> {
                PistolLogger.LOGE("resultCode: $resultCode")
                if (resultCode == RESULT_OK && data != null) {
                    // The pid returned by MockupActivity is mapped to its pager position, and that
                    // page is rebuilt to show changes.
                    val pid = data.extras.getLong(CommonValues.KEY_PID)
                    val pos = appViewModel.getProjectItemPositionByPid(pid)
                    findViewById<ViewPager>(R.id.projectPager).also {
                        (it.adapter as? ProjectPagerAdapter)?.fakeNotifyItemChanged(pos)
                    }
                }

                // Shown after any return from a project, whatever the result: when the use count
                // is 1 or a multiple of 5, e.g. 1, 5, 10, 15.
                val useCount = AppPreferenceManager.getUseCount(this)
                if (useCount == 1 || useCount % 5 == 0) {
                    FeedBackProposeDialogFragment().also {
                        it.setResultCallback(dialogResultHandler)
                    }.run {
                        show(supportFragmentManager, FEEDBACK_PROPOSE_DIALOG)
                    }
                }
            }
        }
    }
}
