/*
 * Routes editor actions, text changes, focus gain, the back key before the keyboard handles it,
 * and D-pad up and down presses to one KeyboardListener set through setKeyboardListener. Each hook
 * does nothing while no listener is set. The send and navigation callbacks return whether they
 * consumed the event, which decides whether the default handling still runs.
 */
package com.sb.app.message.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The chat's message field. It tells its keyboard listener when the send key is pressed, when it
 * gains focus, when text is typed (setInputFocusedState), when its text is cleared, when the
 * keyboard is put away (back) and when a navigation key is pressed.
 */
public class EditMessage extends AppCompatEditText {

    /** The chat screen's side of the message field. */
    public interface KeyboardListener {
        boolean onNavigationKey(boolean repeated);

        void setInputFocusedState();

        boolean onSendRequested();

        void onKeyboardHidden();

        void onInputFocused();

        void onInputCleared();
    }

    private KeyboardListener keyboardListener;

    public EditMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Returns true, ending the action, only when a listener exists, the action is
        // IME_ACTION_SEND or an Enter key event, and onSendRequested itself returns true;
        // otherwise the default editor handling runs.
        setOnEditorActionListener((view, actionId, event) -> keyboardListener != null
                && (actionId == EditorInfo.IME_ACTION_SEND || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                && keyboardListener.onSendRequested());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs for setText as well as typing, so clearing the field after a send
                // reports onInputCleared; any non-empty change reports setInputFocusedState.
                if (keyboardListener != null && s.length() == 0) {
                    keyboardListener.onInputCleared();
                } else if (keyboardListener != null) {
                    keyboardListener.setInputFocusedState();
                }
            }
        });
    }

    public void setKeyboardListener(KeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Losing focus reports nothing.
        if (keyboardListener != null && focused) {
            keyboardListener.onInputFocused();
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key release reports, so one back press gives one call; super still runs, so the
        // keyboard closes as usual.
        if (keyboardListener != null && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            keyboardListener.onKeyboardHidden();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The repeated flag is true while the key is held; when the listener returns false, the
        // key falls through to the default cursor movement.
        if (keyboardListener != null && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                && keyboardListener.onNavigationKey(event.getRepeatCount() > 0)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
