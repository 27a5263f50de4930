/*
 * Shows a full-window EditText for text input over the game. onCreate builds the EditBoxWindow
 * with the requested input type and records the display height. It then attaches a layout listener
 * that watches the window, keeps the keyboard visible with the window resized around it, and
 * focuses the text. hide closes the keyboard and the activity together.
 */
package com.cocos.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * The edit box: an EditText over the game, shown with the soft keyboard. The intent that opens it
 * gives the box's input type (extra "inputType"). EditBoxLayoutListener closes it when the
 * keyboard goes away.
 */
public class CocosEditBoxActivity extends Activity {
    private EditBoxWindow window;

    static class EditBoxWindow extends FrameLayout {
        //窗口高度
        int height;
        boolean keyboardShown = false;
        //密码类输入: some keyboards refuse these and never show
        boolean safeInputType;
        final CocosEditBoxActivity activity;
        final EditText editText;

        EditBoxWindow(CocosEditBoxActivity activity, int inputType) {
            super(activity);
            this.activity = activity;
            editText = new EditText(activity);
            editText.setInputType(inputType);
            addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // Masking keeps only the class and variation bits, so flags do not change the result.
            // TEXT | PASSWORD | NO_SUGGESTIONS masks to TEXT | PASSWORD and counts; plain TEXT
            // does not.
            int type = inputType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
            safeInputType = type == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                    || type == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
                    || type == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        window = new EditBoxWindow(this, getIntent().getIntExtra("inputType", InputType.TYPE_CLASS_TEXT));
        // The display's full pixel height, set after construction, so height is still 0 inside the
        // constructor.
        window.height = getResources().getDisplayMetrics().heightPixels;
        setContentView(window);
        // Added after setContentView so the listener sees each layout of the window, including the
        // resize when the keyboard opens.
        window.getViewTreeObserver().addOnGlobalLayoutListener(new EditBoxLayoutListener(window));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.editText.requestFocus();
    }

    //隐藏键盘并关闭输入框
    void hide() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before finish, while the text view's window token is still valid.
        imm.hideSoftInputFromWindow(window.editText.getWindowToken(), 0);
        finish();
    }
}
