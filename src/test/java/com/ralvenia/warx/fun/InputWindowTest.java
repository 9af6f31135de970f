/*
 * Opens an InputWindow over the activity and checks its text, the field's input type chosen by the
 * third argument of showInputPanel, and the length cap set by the fourth. It also checks that
 * clicking the second view hides the window and reports completion exactly once.
 */
package com.ralvenia.warx.fun;

import static org.junit.Assert.*;

import android.text.InputType;
import android.widget.EditText;

import com.ralvenia.warx.AppTest;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

public class InputWindowTest extends AppTest {

    @Test
    public void showEditAndDone() {
        AtomicInteger edits = new AtomicInteger();
        AtomicInteger finished = new AtomicInteger();
        InputWindow window = new InputWindow(activity);
        // The two counters take the two callbacks: one counts edits, the other counts completions.
        window.setCallBack(edits::incrementAndGet, finished::incrementAndGet);

        window.showInputPanel("12.5", false, 3, 6);
        EditText field = window.findViewById(1057292289);
        assertTrue(window.isShowing());
        assertEquals("12.5", window.getText());
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, field.getInputType());
        int before = edits.get();
        // Nine characters with a cap of 6 leave 123456, and the edit callback fires exactly once.
        window.setText("123456789");
        assertEquals("123456", window.getText());
        assertEquals(before + 1, edits.get());

        window.showInputPanel("", false, 2, 0);
        // 2 gives plain numbers, without the decimal flag that 3 adds.
        assertEquals(InputType.TYPE_CLASS_NUMBER, field.getInputType());
        window.showInputPanel("secret", false, 7, 0);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, field.getInputType());

        // Clicking this view closes the window and fires the completion callback.
        window.findViewById(1057292290).performClick();
        assertFalse(window.isShowing());
        assertEquals(1, finished.get());
    }
}
