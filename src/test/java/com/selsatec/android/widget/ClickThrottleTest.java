/*
 * Checks the clear button of SearchInputView through its text field. A first click empties the
 * field, a second one inside the throttle window leaves it unchanged, and one after another 600 ms
 * pause empties it again.
 */
package com.selsatec.android.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.renvovan.rainbowchat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The click throttle: a second click inside the window is dropped, one after it goes through. */
@RunWith(RobolectricTestRunner.class)
public class ClickThrottleTest {
    @Test
    public void secondClearInsideTheWindowIsDropped() throws InterruptedException {
        SearchInputView search = new SearchInputView(RuntimeEnvironment.getApplication(), null);
        EditText edit = search.findViewById(R.id.search_input_view_editText);
        View clear = search.findViewById(R.id.search_input_view_cancel_search);
        Thread.sleep(600);

        edit.setText("abc");
        clear.performClick();
        assertEquals("", edit.getText().toString());

        // The text is refilled at once, so a dropped click shows up as "abc" still being there.
        edit.setText("abc");
        clear.performClick();
        assertEquals("abc", edit.getText().toString());

        // 600 ms is taken to exceed the window; the field still holds "abc" from the dropped
        // click.
        Thread.sleep(600);
        clear.performClick();
        assertEquals("", edit.getText().toString());
    }
}
