/*
 * Checks that the no-enter text field consumes the Enter key without changing its text, while
 * other keys still type.
 */
package it.dt.cirulla.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomEditTextNoEnterKeyTest {

    @Test
    public void enterIsSwallowedAndOtherKeysType() {
        CustomEditTextNoEnterKey field = new CustomEditTextNoEnterKey(RuntimeEnvironment.getApplication());
        field.setText("ab");
        // The cursor goes to the end, after "ab", so the typed key appends and the final text
        // shows whether Enter added anything.
        field.setSelection(2);
        assertTrue(field.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
        field.onKeyDown(KeyEvent.KEYCODE_C, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_C));
        assertEquals("abc", field.getText().toString());
    }
}
