/*
 * Base for the SDK's screens. Subclasses supply a legacy presenter, state rendering and event
 * handling, and call bindPresenter to attach themselves to it. Strings and colors come lazily from
 * the Koin graph. In the toolbar menu, the quit item finishes the screen and the home arrow acts
 * as back.
 */
package com.melvinia.beacon.internal.presentation.common

import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.melvinia.beacon.core.di.koin.KoinAware
import com.melvinia.beacon.internal.presentation.mvi.legacy.LegacyPresenter
import com.melvinia.beacon.internal.presentation.mvi.legacy.LegacyViewState
import com.melvinia.beacon.internal.presentation.mvi.legacy.ViewEvent
import com.melvinia.beacon.ui.R
import org.koin.core.inject

abstract class BaseBeaconActivity : AppCompatActivity(), KoinAware {

    abstract val presenter: LegacyPresenter

    /**
     * inject() resolves on first access, so the Koin graph must be started before then. Colors are
     * a factory, so each activity gets colors that reflect the settings loaded at that moment.
     */
    internal val stringResolver: StringResolver by inject()
    internal val beaconColors: BeaconColors by inject()
    internal val navigationConfig = NavigationConfig()

    abstract fun renderState(state: LegacyViewState)

    abstract fun handleEvent(event: ViewEvent)

    fun bindPresenter() = presenter.attach(this)

    open fun applyTheme() = Unit

    open fun bindTitles() = Unit

    open fun updateButtonLabels() = Unit

    fun hideHomeButton() {
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(false)
            setHomeButtonEnabled(false)
        }
    }

    fun toolbarView(): Toolbar? = findViewById(R.id.toolbar)

    fun snackbarView(): View = findViewById(android.R.id.content)

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        R.id.hs_beacon_quit_item -> {
            finish()
            true
        }
        android.R.id.home -> {
            onBackPressed()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }
}
