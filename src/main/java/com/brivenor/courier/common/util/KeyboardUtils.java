/*
 * Shows or hides the soft keyboard for a view, either at once or after 100 ms through a Timer and
 * KeyboardShowTask; any exception is swallowed.
 */
package com.brivenor.courier.common.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Timer;

public class KeyboardUtils {

    public static void hideKeyboard(View view) {
        try{
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                // Hides only while the input method is active, using the window token of the
                // view's application window.
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
        } catch (Exception e){
            // do nothing
        }
    }

    public static void showKeyboard(View view) {
        try{
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        } catch (Exception e){
            // do nothing
        }
    }

    public static void scheduleKeyboard(View view, boolean show) {
        // Each call starts a new Timer, whose thread runs the task after 100 ms.
        new Timer().schedule(new KeyboardShowTask(show, view), 100);
    }

}
