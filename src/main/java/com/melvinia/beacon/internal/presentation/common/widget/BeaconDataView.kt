/*
 * Hosts a list, a loading indicator and an error view in one frame and switches between them as
 * screen states. Each show method first makes the frame visible, then shows one of the three
 * children and hides the other two. After inflation the list gets a vertical layout manager and
 * the theme colours, and bindAdapter attaches an adapter and moves straight to the list state.
 * Empty results and errors both reuse the error view, each with a different error type.
 */
package com.melvinia.beacon.internal.presentation.common.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.core.di.koin.KoinAware
import com.melvinia.beacon.internal.presentation.common.BeaconColors
import com.melvinia.beacon.internal.presentation.extensions.view.applyColors
import com.melvinia.beacon.internal.presentation.extensions.view.hide
import com.melvinia.beacon.internal.presentation.extensions.view.show
import com.melvinia.beacon.internal.presentation.mvi.legacy.LegacyViewState
import com.melvinia.beacon.ui.R
import org.koin.core.inject
import timber.log.Timber

internal class BeaconDataView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), KoinAware {

    private val beaconColors: BeaconColors by inject()

    init {
        inflate(context, R.layout.hs_beacon_view_data_view, this)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            // A RecyclerView lays out no items without a layout manager; LinearLayoutManager is
            // vertical by default.
            layoutManager = LinearLayoutManager(this@BeaconDataView.context)
        }

        findViewById<RecyclerView>(R.id.recyclerView)
            .applyColors(beaconColors)
    }

    /**
     * Attaching an adapter also clears any loading or error state that is on screen.
     */
    fun <VH : RecyclerView.ViewHolder> bindAdapter(adapter: RecyclerView.Adapter<VH>) {
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            this.adapter = adapter
            showList()
        }
    }

    fun canScroll(): Boolean {
        // A direction of -1 asks about scrolling up, so this is true whenever the list is not at
        // its top.
        return findViewById<RecyclerView>(R.id.recyclerView)
            .canScrollVertically(-1)
    }

    fun showEmpty(title: String, description: String) {
        show()
        findViewById<BeaconErrorView>(R.id.errorView)
            .setErrorType(BeaconErrorView.ErrorType.NoResults(title, description))
            .show()
        findViewById<BeaconLoadingView>(R.id.loadingView).hide()
        findViewById<RecyclerView>(R.id.recyclerView).hide()
    }

    fun showError(
        errorState: LegacyViewState.ErrorState,
        errorCallback: (() -> Unit)?
    ) {
        show()
        findViewById<BeaconLoadingView>(R.id.loadingView).hide()
        findViewById<RecyclerView>(R.id.recyclerView).hide()
        findViewById<BeaconErrorView>(R.id.errorView)
            .setErrorType(
                BeaconErrorView.ErrorType.BeaconViewStateError(
                    errorState.throwable,
                    errorCallback?.let { callback -> BeaconErrorView.ErrorAction { callback() } }
                )
            )
            .show()

        // The throwable is logged as a warning only when Beacon logs are enabled; the screen
        // update above happens either way.
        if (Beacon.logsEnabled()) {
            Timber.w(errorState.throwable, "Beacon errorState: ${errorState.throwable.message}")
        }
    }

    fun showList() {
        show()
        findViewById<BeaconLoadingView>(R.id.loadingView).hide()
        findViewById<BeaconErrorView>(R.id.errorView).hide()
        findViewById<RecyclerView>(R.id.recyclerView).show()
    }

    fun showLoading() {
        show()
        findViewById<BeaconLoadingView>(R.id.loadingView).show()
        findViewById<BeaconErrorView>(R.id.errorView).hide()
        findViewById<RecyclerView>(R.id.recyclerView).hide()
    }
}
