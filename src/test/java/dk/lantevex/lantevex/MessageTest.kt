package dk.lantevex.lantevex

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.R as MaterialR
import com.melvinia.beacon.internal.presentation.ui.message.SendMessageActivity
import com.melvinia.beacon.ui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The message screen, reached from the home screen's get in touch. */
@RunWith(RobolectricTestRunner::class)
class MessageTest : ScreenTest() {

    private fun openMessageScreen(): SendMessageActivity {
        val intent = getInTouch("demo-beacon")
        // setup() takes the activity through create, start and resume; the idle lets work posted
        // at start finish before a test edits the form.
        return Robolectric.buildActivity(SendMessageActivity::class.java, intent).setup().get().also { Host.idle(1000) }
    }

    private fun SendMessageActivity.field(id: Int) = findViewById<EditText>(id)
    /**
     * The order field has no id, so it is looked up by tag inside the custom fields layout; this
     * gives null when no such tag exists.
     */
    private fun SendMessageActivity.order() = findViewById<LinearLayout>(R.id.hs_beacon_form_custom_fields).findViewWithTag<EditText>("order")
    private fun SendMessageActivity.send() = findViewById<View>(R.id.hs_beacon_composer_send)

    private fun SendMessageActivity.fill(subject: String, message: String, order: String) {
        field(R.id.hs_beacon_field_subject).setText(subject)
        field(R.id.hs_beacon_field_message).setText(message)
        order().setText(order)
        Host.idle()
    }

    private fun SendMessageActivity.attach(file: File) {
        findViewById<View>(R.id.hs_beacon_composer_attach).performClick()
        Host.idle()
        // The attach click started a picker for result; feeding that request a file Uri stands in
        // for the user picking it, and a missing picker fails here.
        val picker = shadowOf(this).nextStartedActivityForResult
        shadowOf(this).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        Host.idle(1000)
    }

    @Test
    fun sendingAFilledFormWithAnAttachmentStartsAConversationAndShowsTheSentView() {
        val screen = openMessageScreen()
        // The test expects the 2048-byte photo to be accepted and the 300,000-byte video refused
        // with a "too large" message, leaving one attachment row.
        screen.fill("Broken lid", "The lid came cracked.", "A-1001")
        screen.attach(File.createTempFile("photo", ".jpg").apply { writeBytes(ByteArray(2048)) })
        screen.attach(File.createTempFile("video", ".mp4").apply { writeBytes(ByteArray(300_000)) })
        assertTrue(screen.findViewById<TextView>(MaterialR.id.snackbar_text).text.contains("too large"))
        assertEquals(1, screen.findViewById<LinearLayout>(R.id.hs_beacon_form_attachments).childCount)

        screen.send().performClick()
        // Polls up to 3000 ms until the server has stored the conversation.
        Host.idle(3000) { server.conversations.isNotEmpty() }
        val conversation = server.conversations.single()
        // The email comes from identify in getInTouch, since this form's email field is never
        // filled.
        assertEquals("ann@lantevex.dk" to "A-1001", conversation.getString("email") to conversation.getJSONObject("customFields").getString("order"))
        // A size of 2048 shows that the stored attachment is the photo, not the refused video.
        assertEquals(2048, conversation.getJSONArray("threads").getJSONObject(0).getJSONArray("attachments").getJSONObject(0).getInt("size"))
        Host.idle(1000)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.messageSentView).visibility)
    }

    @Test
    fun missingFieldsKeepSendDisabledAndShowWhatIsMissing() {
        val screen = openMessageScreen()
        // "ann@" fails the email check, and fill leaves subject and order empty, giving three
        // errors.
        screen.field(R.id.hs_beacon_field_email).setText("ann@")
        screen.fill("", "Hello", "")
        // Calls each focus-change listener with false, as if focus left the field; the test
        // expects the errors to appear then.
        listOf(screen.field(R.id.hs_beacon_field_email), screen.field(R.id.hs_beacon_field_subject), screen.order())
            .forEach { it.onFocusChangeListener.onFocusChange(it, false) }
        Host.idle()
        assertFalse(screen.send().isEnabled)
        assertEquals(listOf("Enter a valid email address", "This field is required", "This field is required"),
            listOf(screen.field(R.id.hs_beacon_field_email).error, screen.field(R.id.hs_beacon_field_subject).error, screen.order().error).map { it.toString() })

        screen.field(R.id.hs_beacon_field_email).setText("ann@lantevex.dk")
        screen.fill("Lid", "Hello", "A-1")
        assertTrue(screen.send().isEnabled)
    }

    @Test
    fun failedSendShowsAnErrorWhoseRetrySendsAgain() {
        val screen = openMessageScreen()
        screen.fill("Lid", "Hello", "A-1")
        // While down is set, every request is answered 503.
        server.down = true
        screen.send().performClick()
        Host.idle(2000)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.errorView).visibility)

        server.down = false
        screen.findViewById<View>(R.id.errorViewAction).performClick()
        Host.idle(3000) { server.conversations.isNotEmpty() }
        // Gives the sent view time to appear after the conversation is stored.
        Host.idle(500)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.messageSentView).visibility)
    }
}
