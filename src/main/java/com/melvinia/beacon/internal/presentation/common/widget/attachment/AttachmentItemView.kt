/*
 * Shows one attachment as a row: the row layout is inflated into this view once, and each bind
 * fills in the file name, formatted size and type icon, then routes delete and row taps to the
 * caller's callbacks.
 */
package com.melvinia.beacon.internal.presentation.common.widget.attachment

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.melvinia.beacon.core.common.format.FileSizes
import com.melvinia.beacon.core.domain.model.attachment.Attachment
import com.melvinia.beacon.ui.R

class AttachmentItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Set only by bind, so reading it before the first bind throws.
     */
    lateinit var attachment: Attachment

    init {
        // Attaching to this lets the findViewById lookups in bind find the row's children.
        View.inflate(context, R.layout.hs_beacon_view_attachment_item, this)
    }

    private fun setupMediaTypeIcon(attachment: Attachment) {
        val icon =
            when {
                attachment.isImage() -> R.drawable.hs_beacon_ic_attachment_type_image
                attachment.isVideo() -> R.drawable.hs_beacon_ic_attachment_type_video
                else -> R.drawable.hs_beacon_ic_attachment_type_generic
            }
        findViewById<ImageView>(R.id.attachmentItemIcon).setImageResource(icon)
    }

    fun bind(
        attachment: Attachment,
        deleteClick: (String) -> Unit,
        itemClick: (Attachment) -> Unit
    ) {
        this.attachment = attachment

        findViewById<AppCompatTextView>(R.id.attachmentFileName).text = attachment.fileName()

        findViewById<AppCompatTextView>(R.id.attachmentItemFileSize).text =
            FileSizes.formatSize(attachment.fileData().size())

        // Delete reports only the file name, so the caller must find the attachment by name; each
        // bind replaces both click listeners.
        findViewById<FrameLayout>(R.id.attachmentsItemDelete).setOnClickListener {
            deleteClick(attachment.fileName())
        }

        setOnClickListener { itemClick(attachment) }

        setupMediaTypeIcon(attachment)
    }
}
