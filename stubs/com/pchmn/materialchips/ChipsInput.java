/*
 * addChip and removeChip keep selected and the chip views in chipsRow in the same order, so
 * removeChip removes a view by the chip's index in selected. Each listener call goes over a copy
 * of the listener list.
 */
package com.pchmn.materialchips;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pchmn.materialchips.model.ChipInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MaterialChipsInput's ChipsInput (library not served): a row of chips, one per
 * chosen recipient, followed by a text field. Typed text and added or removed chips are reported
 * to the listeners. The filterable list is kept; no suggestion pop-up is drawn.
 */
public class ChipsInput extends LinearLayout {
    private final LinearLayout chipsRow;
    private final EditText editText;
    private final List<ChipInterface> selected = new ArrayList<>();
    private final List<ChipsListener> listeners = new ArrayList<>();
    private List<? extends ChipInterface> filterableList = new ArrayList<>();

    /** Told of added and removed chips and of the typed text. */
    public interface ChipsListener {
        void onChipAdded(ChipInterface chip, int newSize);

        void onChipRemoved(ChipInterface chip, int newSize);

        void onTextChanged(CharSequence text);
    }

    public ChipsInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        chipsRow = new LinearLayout(context);
        addView(chipsRow);
        editText = new EditText(context);
        addView(editText);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                for (ChipsListener listener : new ArrayList<>(listeners)) {
                    listener.onTextChanged(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void addChipsListener(ChipsListener listener) {
        listeners.add(listener);
    }

    public void setFilterableList(List<? extends ChipInterface> list) {
        filterableList = list;
    }

    public List<ChipInterface> getSelectedChipList() {
        return selected;
    }

    public void addChip(ChipInterface chip) {
        selected.add(chip);
        TextView chipView = new TextView(getContext());
        chipView.setText(chip.getLabel() != null ? chip.getLabel() : chip.getInfo());
        chipView.setPadding(12, 4, 12, 4);
        chipView.setTag(chip);
        chipsRow.addView(chipView);
        editText.setText("");
        for (ChipsListener listener : new ArrayList<>(listeners)) {
            listener.onChipAdded(chip, selected.size());
        }
    }

    public void removeChip(ChipInterface chip) {
        int index = selected.indexOf(chip);
        if (index < 0) {
            return;
        }
        selected.remove(index);
        chipsRow.removeViewAt(index);
        for (ChipsListener listener : new ArrayList<>(listeners)) {
            listener.onChipRemoved(chip, selected.size());
        }
    }
}
