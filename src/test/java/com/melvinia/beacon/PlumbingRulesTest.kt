/*
 * Pins the rules of small UI helpers by driving each one directly: the scroll listener that asks
 * for more pages, the click debouncer, file size formatting and the app bar offset listener.
 * Robolectric supplies the context, the shadow clock and real views.
 */
package com.melvinia.beacon

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.melvinia.beacon.core.common.format.FileSizes
import com.melvinia.beacon.internal.presentation.common.ClickDebouncer
import com.melvinia.beacon.internal.presentation.common.recyclerview.MoreItemsScrollListener
import com.melvinia.beacon.internal.presentation.ui.message.SendMessageActivity.OffsetChangeListener
import com.melvinia.beacon.internal.presentation.ui.message.SendMessageActivity.OffsetChangeListener.OffsetState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlumbingRulesTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun pagingAsksOnceForTheNextPageWhenTheLastRowIsWithinFiveOfTheEnd() {
        // The last visible position the layout reports; changing it between scrolls moves the list
        // without any real rows.
        var last = 4
        val layout = object : LinearLayoutManager(context) {
            override fun findLastVisibleItemPosition() = last
            override fun getItemCount() = 10
        }
        val pages = mutableListOf<Int>()
        val listener = object : MoreItemsScrollListener(layout) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) { pages += page }
        }
        val recycler = RecyclerView(context)
        val scroll = { listener.onScrolled(recycler, 0, 10) }

        // With 10 items, position 4 asks for nothing and position 5 asks for page 2; the repeated
        // scroll while still loading asks for nothing more.
        scroll()
        last = 5
        scroll(); scroll()
        assertEquals(listOf(2), pages)
        // Clearing loading lets the next scroll ask for page 3, but after setNoMoreItems no page
        // is asked for even once loading is cleared.
        listener.setLoading(false); scroll()
        listener.setNoMoreItems(); listener.setLoading(false); scroll()
        assertEquals(listOf(2, 3), pages)
        // reset() starts the count again, so the next request is page 2.
        listener.reset(); scroll()
        assertEquals(listOf(2, 3, 2), pages)
    }

    @Test
    fun clickDebouncerDropsTapsWithinItsWindow() {
        val debouncer = ClickDebouncer(1000L)
        var taps = 0
        debouncer.debounce { taps++ }
        debouncer.debounce { taps++ }
        // The second tap at 0 ms and the one at 999 ms are dropped, while the tap at exactly 1000
        // ms passes, so dropped taps do not extend the window.
        ShadowSystemClock.advanceBy(Duration.ofMillis(999))
        debouncer.debounce { taps++ }
        assertEquals(1, taps)
        ShadowSystemClock.advanceBy(Duration.ofMillis(1))
        debouncer.debounce { taps++ }
        assertEquals(2, taps)
    }

    @Test
    fun fileSizesAreShownInTheLargestWholeUnit() {
        // Units step by 1024 with one decimal above bytes: 1023 stays in bytes, 1536 / 1024 gives
        // 1.5 KB, 5 shl 20 is 5 MB and 2 shl 30 is 2 GB.
        assertEquals(listOf("0 B", "1023 B", "1.0 KB", "1.5 KB", "5.0 MB", "2.0 GB"),
            listOf(0L, 1023L, 1024L, 1536L, 5L shl 20, 2L shl 30).map { FileSizes.formatSize(it) })
    }

    @Test
    fun appBarOffsetsReportOnlyChangesOfState() {
        val activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()
        // Gives the activity a Material theme before the AppBarLayout is built from it.
        activity.setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        val appBar = AppBarLayout(activity)
        // One 300 px scrolling child gives the bar a total scroll range of 300, so offset 0 is
        // fully expanded and -300 fully collapsed.
        appBar.addView(View(activity), AppBarLayout.LayoutParams(-1, 300).apply { scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL })
        appBar.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        appBar.layout(0, 0, 500, 300)
        val states = mutableListOf<OffsetState>()
        val listener = object : OffsetChangeListener() {
            override fun onOffsetStateChanged(appBarLayout: AppBarLayout, state: OffsetState) { states += state }
        }

        listOf(-150, 0, 0, -150, -300, -300, -150).forEach { listener.onOffsetChanged(appBar, it) }
        // The first -150 adds nothing, so the listener starts in IDLE, and each repeated 0 or -300
        // adds nothing either.
        assertEquals(listOf(OffsetState.EXPANDED, OffsetState.IDLE, OffsetState.COLLAPSED, OffsetState.IDLE), states)
    }
}
