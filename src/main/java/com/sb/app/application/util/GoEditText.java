/*
 * Edit text that tells registered listeners when the user pastes from the text context menu.
 * Listeners are kept in the order they were added, and all of them run on each paste. Cut and copy
 * only call empty hooks that subclasses can override.
 */
package com.sb.app.application.util;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

public class GoEditText extends androidx.appcompat.widget.AppCompatEditText {
    ArrayList<UpdateListener> listeners = new ArrayList<>();

    public GoEditText(Context context) {
        super(context);
    }

    public GoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GoEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addUpdateListener(UpdateListener l) {
        try {
            listeners.add(l);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void notifyListeners() {
        for (UpdateListener l : listeners) {
            l.onUpdate();
        }
    }

    /**
     * The super call runs first, so on paste the listeners see the text already inserted, and the
     * return value of the super call is passed back unchanged.
     */
    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean consumed = super.onTextContextMenuItem(id);
        switch (id) {
            case android.R.id.cut:
                onCut();
                break;
            case android.R.id.copy:
                onCopy();
                break;
            case android.R.id.paste:
                notifyListeners();
                break;
        }
        return consumed;
    }

    public void onCopy() {

    }

    public void onCut() {

    }
}
