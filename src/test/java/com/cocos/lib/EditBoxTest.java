/*
 * Opens the edit box activity with a chosen input type and fakes the keyboard by shrinking the
 * display and running a global layout pass by hand. Each test then checks the window's
 * keyboardShown, whether the activity finishes, and the toasts. open must run first, since
 * keyboard reads the box and window it sets.
 */
package com.cocos.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The edit box closes when the keyboard goes away, and tips while a safe input keeps it away. */
@RunWith(RobolectricTestRunner.class)
public class EditBoxTest {
    private CocosEditBoxActivity box;
    private CocosEditBoxActivity.EditBoxWindow window;

    private void open(int inputType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CocosEditBoxActivity.class).putExtra("inputType", inputType);
        box = Robolectric.buildActivity(CocosEditBoxActivity.class, intent).setup().get();
        window = (CocosEditBoxActivity.EditBoxWindow) box.<ViewGroup>findViewById(android.R.id.content).getChildAt(0);
    }

    /** The window manager's part: the keyboard takes this much of the display, then a layout pass. */
    private void keyboard(int keyboardHeight) {
        WindowManager windowManager = (WindowManager) box.getSystemService(Context.WINDOW_SERVICE);
        // The display is set to the root view's height minus the keyboard: with a root of 800,
        // keyboard(300) leaves 500, and keyboard(0) means no keyboard.
        shadowOf(windowManager.getDefaultDisplay()).setHeight(window.getRootView().getHeight() - keyboardHeight);
        // The window's layout listener sees the new display size only through this explicit pass.
        window.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    @Test
    public void boxClosesWhenTheKeyboardGoesAway() {
        open(InputType.TYPE_CLASS_TEXT);
        // With no keyboard shown yet, the box stays open; it closes only once a keyboard that was
        // shown goes away.
        keyboard(0);
        assertFalse(box.isFinishing());
        keyboard(window.height / 2);
        assertTrue(window.keyboardShown);
        assertFalse(box.isFinishing());
        keyboard(0);
        assertFalse(window.keyboardShown);
        assertTrue(box.isFinishing());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void safeInputTipsWhileNoKeyboardHasShown() {
        open(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        keyboard(0);
        assertEquals("Turn off the keyboard's safe input to type in this field", ShadowToast.getTextOfLatestToast());
        assertFalse(box.isFinishing());
    }
}
