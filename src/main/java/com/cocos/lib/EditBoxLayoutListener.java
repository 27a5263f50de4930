package com.cocos.lib;

import android.graphics.Rect;
import android.view.ViewTreeObserver;
import android.widget.Toast;

/**
 * Watches layout changes of the edit box window to tell whether the soft keyboard is up by
 * comparing the root view height with the visible frame. It records the result in the window's
 * keyboardShown flag and hides the edit box activity once a keyboard that was shown goes away.
 */
class EditBoxLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
  final CocosEditBoxActivity.EditBoxWindow window;

  EditBoxLayoutListener(final CocosEditBoxActivity.EditBoxWindow editWindow) {
    window = editWindow;
  }

  @Override
  public void onGlobalLayout() {
    final Rect rect = new Rect();
    window.getWindowVisibleDisplayFrame(rect);
    // Example: window.height 2000, root 2000 and a visible frame 1200 tall give heightDiff 800,
    // above the 500 threshold, so the keyboard counts as shown.
    final int heightDiff = window.getRootView().getHeight() - (rect.bottom - rect.top);
    // The keyboard counts as shown when it covers more than a quarter of the height
    boolean isKeyboardShown = heightDiff > window.height / 4;
    if (isKeyboardShown) {
      if (!window.keyboardShown) {
        window.keyboardShown = true;
      }
    } else {
      // With safeInputType set and the keyboard not yet seen, the tip toast shows on each layout
      // pass that finds it hidden.
      if (window.safeInputType) {
        if (!window.keyboardShown) {
          Toast.makeText(window.activity, ResourceIds.string.tip_disable_safe_input_type, Toast.LENGTH_SHORT).show();
        }
      }
      // Only a shown-to-hidden change hides the activity, so layout passes before the keyboard
      // first appears leave it open.
      if (window.keyboardShown) {
        window.keyboardShown = false;
        window.activity.hide();
      }
    }
  }
}
