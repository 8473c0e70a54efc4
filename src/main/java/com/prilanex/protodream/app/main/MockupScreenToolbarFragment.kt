/*
 * Hosts a bottom toolbar: it inflates its layout, then, once the activity exists, fills a
 * DisplayMetrics from the default display, sets the styled logo text, styles the tab strip and
 * attaches a four-page pager adapter. Pages 0 and 1 are the same chooser fragment, told by an
 * argument whether to list widgets or shapes; page 2 picks resources and page 3 shows screen info.
 * refreshScreenInfo rebuilds only the screen-info page. It and getDisplayMetrics give meaningful
 * results only after onActivityCreated has run.
 */
package com.prilanex.protodream.app.main

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerTabStrip
import android.support.v4.view.ViewPager
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.prilanex.protodream.R
import com.prilanex.protodream.common.CommonValues
import com.prilanex.protodream.common.LogoSpan
import com.prilanex.protodream.framework.mockup.Mockupable

class MockupScreenToolbarFragment : Fragment() {

    /**
     * Filled in place by getMetrics in onActivityCreated; until then it holds the values of a
     * freshly built DisplayMetrics.
     */
    private val metrics = DisplayMetrics()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mockup_screen_toolbar, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        activity?.run {
            windowManager?.defaultDisplay?.getMetrics(metrics)

            // view is non-null here because onCreateView returns the inflated layout before
            // onActivityCreated is called.
            view!!.findViewById<TextView>(R.id.logo).text =
                LogoSpan.apply(this, LogoSpan.SpanType.BOTTOM_TOOLBAR)

            view!!.findViewById<PagerTabStrip>(R.id.toolbarPagerTitleStrip).apply {
                drawFullUnderline = false
                setTabIndicatorColorResource(R.color.colorAccent2)
                setTextColor(ContextCompat.getColor(this@run, android.R.color.white))
                // getDimension already returns pixels scaled for the device, so the size is passed
                // as COMPLEX_UNIT_PX to avoid scaling it a second time.
                setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimension(R.dimen.bottom_toolbar_pager_tab_textsize)
                )
            }
            view!!.findViewById<ViewPager>(R.id.toolbarPager).adapter =
                BottomToolbarPagerAdapter(childFragmentManager)
        }
    }

    /**
     * Returns the same instance that onActivityCreated writes into, so callers see the filled
     * values only after that step.
     */
    fun getDisplayMetrics() = metrics

    fun refreshScreenInfo() {
        // Requires the view to exist. If no adapter has been set yet, the safe call makes this do
        // nothing. Otherwise the pager asks getItemPosition about each live page.
        view!!.findViewById<ViewPager>(R.id.toolbarPager).adapter?.notifyDataSetChanged()
    }

    /**
     * Declared inner so the page titles can use the enclosing fragment's getString.
     */
    inner class BottomToolbarPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        /**
         * Both counts are read once, when the adapter is built, and appear in the first two tab
         * titles.
         */
        private val availableMockupWidgetCount = Mockupable.WIDGET.mockup.size
        private val availableMockupShapeCount = Mockupable.SHAPE.mockup.size

        /**
         * POSITION_NONE makes the pager drop and recreate the screen-info page after
         * notifyDataSetChanged, so it is rebuilt with fresh data; the other pages keep the
         * superclass answer.
         */
        override fun getItemPosition(fragment: Any): Int {
            if (fragment is MockupScreenInfoFragment) {
                return POSITION_NONE
            }
            return super.getItemPosition(fragment)
        }

        override fun getItem(position: Int): Fragment =
            when (position) {
                // Both positions build the same fragment type, and KEY_WIDGET_TYPE carries the
                // enum name that tells them apart; position 1, for example, yields
                // Mockupable.SHAPE.name.
                0, 1 -> {
                    MockupWidgetChooseFragment().apply {
                        arguments = Bundle().apply {
                            putString(
                                    CommonValues.KEY_WIDGET_TYPE,
                                    when(position) {
                                        0 ->  Mockupable.WIDGET.name
                                        1 ->  Mockupable.SHAPE.name
                                        else ->  Mockupable.SHAPE.name
                                    }
                            )
                        }
                    }
                }
                2 -> MockupResourceChooseFragment()
                3 -> MockupScreenInfoFragment()
                else -> throw IndexOutOfBoundsException("wrong index. index: $position of count: $count")
            }

        /**
         * Must match the positions handled in getItem and getPageTitle; a position of 4 would
         * throw in getItem.
         */
        override fun getCount() = 4

        override fun getPageTitle(position: Int) = when(position) {
            0 -> getString(R.string.widget_list_title, availableMockupWidgetCount)
            1 -> getString(R.string.shape_list_title, availableMockupShapeCount)
            2 -> getString(R.string.resource)
            3 -> getString(R.string.screen)
            else -> getString(R.string.screen)
        }
    }
}
