/*
 * Types text into a fresh EmailAutoCompleteTextView and reads back the completions its adapter
 * then holds. It checks that the part after '@' filters the domains, that text without '@' is
 * offered every domain, and that a complete address is offered nothing.
 */
package com.pelnotra.icodestar.zandouji.widget.customUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;

import com.pelnotra.icodestar.zandouji.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The email field of the login and register screens completes the mail domain. */
@RunWith(RobolectricTestRunner.class)
public class EmailAutoCompleteTextViewTest {

    /** Types the text into a new field and answers the completions it then offers. */
    private static List<String> offeredFor(String typed) {
        EmailAutoCompleteTextView field = new EmailAutoCompleteTextView(RuntimeEnvironment.getApplication());
        field.setText(typed);
        ListAdapter adapter = field.getAdapter();
        // Filtering finishes after setText returns, so the helper settles in 0.1 steps until the
        // adapter has items or 20 steps have passed. An adapter still empty after that counts as
        // offering nothing.
        for (int i = 0; i < 20 && adapter.getCount() == 0; i++) {
            Screens.settle(0.1);
        }
        // One more settle lets a filter pass that ended just after the first items appeared finish
        // before the list is read.
        Screens.settle(0.1);
        List<String> offered = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            offered.add((String) adapter.getItem(i));
        }
        return offered;
    }

    @Test
    public void theTypedStartOfTheDomainPicksTheCompletions() {
        List<String> offered = offeredFor("abc@1");
        assertTrue(offered.toString(), offered.contains("abc@163.com"));
        assertTrue(offered.contains("abc@126.com"));
        assertFalse(offered.contains("abc@qq.com"));
        // Every offered address must keep exactly what was typed as its start, not only the
        // domain's first letter.
        for (String address : offered) {
            assertTrue(address, address.startsWith("abc@1"));
        }

        List<String> all = offeredFor("abc");
        assertTrue(all.contains("abc@qq.com"));
        assertTrue(all.contains("abc@163.com"));

        // A finished address offers nothing, so here the helper's wait runs its full 20 steps.
        assertEquals(new ArrayList<String>(), offeredFor("abc@163.com"));
    }
}
