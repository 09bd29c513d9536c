/*
 * Shows an avatar built from two stacked children in one inflated layout: an image view that loads
 * a URL and a text view for initials. Border colour, border width and initials text size are read
 * from XML attributes in init. Each property setter pushes its value straight onto a child view.
 * The render methods hide the initials, then either load the image or run a fallback that hides
 * the whole view or paints initials.
 */
package com.melvinia.beacon.internal.presentation.common.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.imageview.ShapeableImageView
import com.melvinia.beacon.core.di.koin.KoinAware
import com.melvinia.beacon.internal.presentation.common.BeaconColors
import com.melvinia.beacon.internal.presentation.extensions.view.dpToPx
import com.melvinia.beacon.internal.presentation.extensions.view.hide
import com.melvinia.beacon.internal.presentation.extensions.view.loadImage
import com.melvinia.beacon.internal.presentation.extensions.view.show
import com.melvinia.beacon.ui.R
import org.koin.core.inject

internal class AvatarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), KoinAware {

    /**
     * Injected lazily through Koin; supplies the background colour behind initials and the
     * initials text colour.
     */
    private val colors: BeaconColors by inject()

    /**
     * A declared default does not run the setter, so the stroke reaches the image only when init
     * assigns it.
     */
    private var borderColor: Int = DEFAULT_BORDER_COLOR
        set(value) {
            field = value

            findViewById<ShapeableImageView>(R.id.avatarImage)
                .strokeColor = ColorStateList.valueOf(value)
        }

    private var borderWidth: Int = DEFAULT_BORDER_WIDTH
        set(value) {
            field = value

            findViewById<ShapeableImageView>(R.id.avatarImage)
                .strokeWidth = value.toFloat()
        }

    /**
     * The size is passed as pixels (COMPLEX_UNIT_PX), so it is not scaled again as an sp value
     * would be.
     */
    private var initialsTextSize: Int = DEFAULT_INITIALS_TEXT_SIZE
        set(value) {
            field = value

            findViewById<AppCompatTextView>(R.id.avatarInitials)
                .setTextSize(TypedValue.COMPLEX_UNIT_PX, value.toFloat())
        }

    /**
     * Both children get the same elevation so neither is lifted above the other and their drawing
     * order stays as laid out.
     */
    var avatarElevation: Int = 0
        set(value) {
            field = value
            val elevationValue = value.toFloat()
            findViewById<ShapeableImageView>(R.id.avatarImage)
                .elevation = elevationValue
            findViewById<AppCompatTextView>(R.id.avatarInitials)
                .elevation = elevationValue
        }

    init {
        // Must come before the attribute block, because the setters it triggers look up
        // avatarImage and avatarInitials.
        inflate(context, R.layout.hs_beacon_view_avatar, this)

        context.obtainStyledAttributes(
            attrs,
            R.styleable.hs_beacon_AvatarView,
            defStyleAttr,
            0
        ).apply {
            borderColor = getColor(
                R.styleable.hs_beacon_AvatarView_hs_beacon_border_color,
                DEFAULT_BORDER_COLOR
            )
            borderWidth = getDimensionPixelSize(
                R.styleable.hs_beacon_AvatarView_hs_beacon_border_width,
                DEFAULT_BORDER_WIDTH
            )
            // When the attribute is absent, this falls back to the current field, which still
            // holds DEFAULT_INITIALS_TEXT_SIZE.
            initialsTextSize = getDimensionPixelSize(
                R.styleable.hs_beacon_AvatarView_hs_beacon_initials_text_size,
                initialsTextSize
            )
            recycle()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        clipToPadding = false
        // With clipping off, the image stroke and elevation shadow can draw past this frame's
        // bounds.
        clipChildren = false
        foregroundGravity = Gravity.CENTER
        setDefaultBackground()
    }

    private fun setDefaultBackground() {
        findViewById<ShapeableImageView>(R.id.avatarImage)
            .setImageDrawable(ColorDrawable(colors.backgroundColor))
    }

    fun renderAvatarOrHide(
        imageUrl: String?
    ) {
        // An earlier failed render hid this view; a new one starts shown, as a fresh view does.
        show()
        // With no usable URL, or when the load reports an error, the whole avatar is hidden
        // instead of showing initials.
        renderOr(imageUrl) { hide() }
    }

    /**
     * For example, initials "AB" with a blank URL go straight to renderInitials("AB"); with a URL,
     * the initials appear only if the load fails.
     */
    fun renderAvatarOrInitials(
        initials: String,
        imageUrl: String?
    ) = renderOr(imageUrl) { renderInitials(initials) }

    private fun renderOr(imageUrl: String?, fallback: () -> Unit) {
        // Clears initials from a previous render so they do not stay on top of a newly loaded
        // image.
        findViewById<AppCompatTextView>(R.id.avatarInitials).hide()

        // Null, empty and whitespace-only URLs skip loading entirely.
        if (imageUrl.isNullOrBlank()) {
            fallback()
        } else {
            loadImage(
                view = findViewById(R.id.avatarImage),
                imageUrl = imageUrl,
                callback = object : BeaconImageListener {
                    override fun onSuccess() {
                        findViewById<ShapeableImageView>(R.id.avatarImage).show()
                    }

                    override fun onError() {
                        fallback()
                    }
                }
            )
        }
    }

    fun renderInitials(initials: String) {
        // Replaces any previously loaded picture with the solid background so the initials sit on
        // a plain colour.
        setDefaultBackground()
        findViewById<AppCompatTextView>(R.id.avatarInitials)
            .apply {
                text = initials
                setTextColor(colors.primaryTextColor)
                show()
            }
    }

    companion object {
        private const val DEFAULT_BORDER_COLOR = Color.WHITE
        private const val DEFAULT_BORDER_WIDTH = 0
        private val DEFAULT_INITIALS_TEXT_SIZE = 11.dpToPx()
    }
}
