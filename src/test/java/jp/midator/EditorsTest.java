/*
 * Drives the name and message editor activities directly from a launch intent and checks, through
 * Robolectric's activity shadows, the limits their text fields enforce, the result each returns,
 * and the launch counter in the default shared preferences that brings up the rating popup. Each
 * editor is started with a "from" number that it echoes back in its result beside the edited text.
 */
package jp.midator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The name and message editors, and the rating counter they keep. */
@RunWith(RobolectricTestRunner.class)
public class EditorsTest {

    /**
     * Builds a string of times copies of s; 0 gives an empty string.
     */
    private static String repeat(String s, int times) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < times; i++) {
            b.append(s);
        }
        return b.toString();
    }

    /**
     * The launch intent both editors read: "from" as an int and the starting text under the given
     * key, "name" for the name editor and "text" for the message editor.
     */
    private static Intent editor(Class<? extends Activity> type, int from, String key, String text) {
        return new Intent(AppTest.app(), type).putExtra("from", from).putExtra(key, text);
    }

    @Test
    public void nameLimitIs24Or12AndDoneReturnsTheName() {
        NameWriterAc writer = Robolectric.buildActivity(NameWriterAc.class,
                editor(NameWriterAc.class, 3, "name", "Yumi")).setup().get();
        EditText edit = (EditText) writer.findViewById(R.id.name_edit);
        TextView done = (TextView) writer.findViewById(R.id.name_done);
        View warning = writer.findViewById(R.id.warning);
        // The header joins the from number to the heading text.
        assertEquals("3 " + writer.getString(R.string.name_edit_head),
                ((TextView) writer.findViewById(R.id.headerText)).getText().toString());

        // The limits read as 24 single-width characters or 12 of あ, as if each あ counted twice: 25
        // a shows the warning and disables done, 24 enables it, 13 あ disables it again and 12
        // hides the warning.
        edit.setText(repeat("a", 25));
        assertEquals(View.VISIBLE, warning.getVisibility());
        assertFalse(done.isEnabled());
        edit.setText(repeat("a", 24));
        assertTrue(done.isEnabled());
        edit.setText(repeat("あ", 13));
        assertFalse(done.isEnabled());
        edit.setText(repeat("あ", 12));
        assertEquals(View.INVISIBLE, warning.getVisibility());

        // Done returns the text and the from number with RESULT_OK and closes the editor.
        done.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(writer).getResultCode());
        assertEquals(repeat("あ", 12), shadowOf(writer).getResultIntent().getStringExtra("text"));
        assertEquals(3, shadowOf(writer).getResultIntent().getIntExtra("from", 0));
        assertTrue(writer.isFinishing());
    }

    @Test
    public void nameEnterSubmitsAndCancelReturnsNothing() {
        NameWriterAc writer = Robolectric.buildActivity(NameWriterAc.class,
                editor(NameWriterAc.class, 1, "name", "Ken")).setup().get();
        EditText edit = (EditText) writer.findViewById(R.id.name_edit);
        // The keyboard's done action submits like the done button, returning the starting text
        // unchanged.
        edit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertEquals("Ken", shadowOf(writer).getResultIntent().getStringExtra("text"));

        // A fresh editor, since the first has already finished.
        NameWriterAc cancelled = Robolectric.buildActivity(NameWriterAc.class,
                editor(NameWriterAc.class, 1, "name", "Ken")).setup().get();
        cancelled.findViewById(R.id.name_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void messageKeepsTwoLinesOfTwentyOrTen() {
        MessageEdit message = Robolectric.buildActivity(MessageEdit.class,
                editor(MessageEdit.class, 2, "text", "Hi")).setup().get();
        EditText edit = (EditText) message.findViewById(R.id.edit_edit);
        TextView done = (TextView) message.findViewById(R.id.edit_done);
        TextView error = (TextView) message.findViewById(R.id.edit_error);

        // Text under the limit is kept as typed.
        edit.setText("Hi!");
        assertEquals("Hi!", edit.getText().toString());
        edit.setText(repeat("b", 18));
        assertEquals(repeat("b", 18), edit.getText().toString());

        // A single unbroken line of 25 is split by the editor after its tenth character rather
        // than refused, and no error is shown.
        edit.setText(repeat("c", 25));
        assertEquals(repeat("c", 10) + "\n" + repeat("c", 15), edit.getText().toString());
        assertEquals("", error.getText().toString());

        // Each line has its own check: a first line of 21 shows the first-line error, a second
        // line of 11 あ the second-line one, and both together the combined one.
        edit.setText(repeat("d", 21) + "\nok");
        assertEquals(message.getString(R.string.onest_line_error), error.getText().toString());
        edit.setText("ok\n" + repeat("あ", 11));
        assertEquals(message.getString(R.string.secst_line_error), error.getText().toString());
        edit.setText(repeat("あ", 11) + "\n" + repeat("e", 11));
        assertEquals(message.getString(R.string.onesecst_line_error), error.getText().toString());
        // A third line leaves done disabled.
        edit.setText("one\ntwo\nthree");
        assertFalse(done.isEnabled());

        edit.setText("Happy\nday");
        done.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(message).getResultCode());
        assertEquals("Happy\nday", shadowOf(message).getResultIntent().getStringExtra("text"));
        assertEquals(2, shadowOf(message).getResultIntent().getIntExtra("from", 0));
    }

    @Test
    public void nameModeBreaksALongMultiByteLineAtItsLimit() {
        MessageEdit name = Robolectric.buildActivity(MessageEdit.class,
                editor(MessageEdit.class, 1, "text", "")).setup().get();
        EditText edit = (EditText) name.findViewById(R.id.edit_edit);
        // With from 1 the same editor keeps the tighter name limit, breaking 8 あ after the
        // seventh.
        edit.setText(repeat("あ", 8));
        assertEquals(repeat("あ", 7) + "\nあ", edit.getText().toString());
    }

    @Test
    public void messageCancelReturnsNothing() {
        MessageEdit message = Robolectric.buildActivity(MessageEdit.class,
                editor(MessageEdit.class, 2, "text", "Hi")).setup().get();
        message.findViewById(R.id.message_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(message).getResultCode());
        assertTrue(message.isFinishing());
    }

    @Test
    public void thirdRestartOfAnEditorAsksForARating() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppTest.app());
        // Setup counts as one start.
        ActivityController<MessageEdit> controller = Robolectric.buildActivity(MessageEdit.class,
                editor(MessageEdit.class, 2, "text", "Hi")).setup();
        controller.pause().stop().restart().start().resume();
        controller.pause().stop().restart().start().resume();
        // The counter reads 3 after setup and two restarts.
        assertEquals(3, sp.getInt("count", 0));
        controller.pause().stop().restart().start().resume();
        // The third restart wraps the counter back to 1 and shows the rating popup, found by its
        // rate button.
        assertEquals(1, sp.getInt("count", 0));
        assertNotNull(AppTest.popup().getContentView().findViewById(R.id.rate_rate));
    }
}
