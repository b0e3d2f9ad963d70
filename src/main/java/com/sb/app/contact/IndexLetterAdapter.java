package com.sb.app.contact;

import static android.util.TypedValue.COMPLEX_UNIT_DIP;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brotecs.phoring.R;

/**
 * Renders the letter column beside the contact list: one row per contact, with the letter visible
 * only on rows that begin a new section.
 */
public class IndexLetterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * One entry per contact, in the same order as the contact list. It must not be null, since
     * getItemCount reads its length.
     */
    private char[] sectionLetters;
    private IndexStyle styleConfig;

    public static class IndexViewHolder extends RecyclerView.ViewHolder {

        TextView letterView;

        public IndexViewHolder(View itemView) {
            super(itemView);
            letterView = itemView.findViewById(R.id.sticky_row_index);
        }
    }

    /**
     * A value of -1 means keep the layout's default. No value may be null, because createRowView
     * unboxes each one.
     */
    public static class IndexStyle {

        Float cellHeight;
        Float cellWidth;
        Integer textColor;
        Float textSize;
        Integer textStyle;

        public IndexStyle(Float cellHeight, Float cellWidth,
                          Integer textColor, Float textSize, Integer textStyle) {
            this.cellHeight = cellHeight;
            this.cellWidth = cellWidth;
            this.textColor = textColor;
            this.textSize = textSize;
            this.textStyle = textStyle;
        }

        public Float getCellHeight() {
            return cellHeight;
        }

        public Float getCellWidth() {
            return cellWidth;
        }

        public Integer getTextColor() {
            return textColor;
        }

        public Float getTextSize() {
            return textSize;
        }

        public Integer getTextStyle() {
            return textStyle;
        }
    }

    public IndexLetterAdapter(char[] letters, IndexStyle styleConfig) {
        this.sectionLetters = letters;
        this.styleConfig = styleConfig;
    }

    /**
     * Checks if two chars can be categorized under same section
     * @param A first char
     * @param B second char
     * @return Boolean, flag to indicate if both chars are categorized to same section
     */
    private Boolean isSameSection(char A, char B) {

        // Only ASCII letters count as letters, so accented letters are grouped like digits. Two
        // letters compare case-insensitively ('m' and 'M' are the same section); a non-letter
        // followed by a letter starts a new section ('9', 'A'); if B is not a letter the result is
        // "same" whatever A is ('K', '#' and '1', '2'). The check is therefore not symmetric.
        String a = String.valueOf(A);
        String b = String.valueOf(B);

        boolean state = false;

        if (a.matches("[a-zA-Z]") && b.matches("[a-zA-Z]")) {
            // Both are albhapets

            state = (Character.toLowerCase(A) == Character. toLowerCase (B));
            if (state)
                return true;

            return false;

        } else if (b.matches("[a-zA-Z]")) {
            // One of them are albhapet

            return false;
        }

        /* If any of the char is not albhapet, treat them as in same section */
        return true;
    }

    /**
     * Determines whether index represent start of a new section of a set of sorted names
     * @param index position in the letter array
     * @return Boolean, flag to indicate whether it is the start
     */
    private Boolean isSectionStart(int index) {

        // The first row always starts a section.
        if (index == 0) {
            return true;
        }

        return !isSameSection (sectionLetters [index-1], sectionLetters [index]);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return new IndexViewHolder(createRowView (parent));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        IndexViewHolder holder1 = (IndexViewHolder)holder;
        // Holders are recycled, so every bind sets both the text and the visibility.
        String letter = Character.toString(sectionLetters[position]);
        holder1.letterView.setText(letter);
        // The fixed 20dip applies only when the style sets no text size in createRowView.
        if (styleConfig == null || styleConfig.getTextSize().intValue() == -1) {
            holder1.letterView.setTextSize(COMPLEX_UNIT_DIP, 20);
        }

        if (isSectionStart(position)) {
            holder1.letterView.setVisibility(View.VISIBLE);
        } else {
            holder1.letterView.setVisibility(View.INVISIBLE);
        }

        // Row 0 is hidden even though it starts a section.
        if (position == 0) {
            holder1.letterView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Create index row view
     * @param parent ViewGroup, parent group of index row
     * @return View , index row view
     */
    private View createRowView(ViewGroup parent) {

        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.contact_list_sticky_row_details, parent, false);

        if (styleConfig == null) {
            return view;
        }

        // Width is applied only together with height, so a height of -1 also leaves the width at
        // its default.
        if (styleConfig.getCellHeight() != -1f) {

            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = styleConfig.getCellHeight().intValue();
            layoutParams.width = styleConfig.getCellWidth().intValue();
            view.setLayoutParams(layoutParams);
        }

        TextView letterTextView = view.findViewById(R.id.sticky_row_index);

        if (styleConfig.getTextColor() != -1) {
            letterTextView.setTextColor(styleConfig.getTextColor());
        }

        // The size is compared after truncation to int, so e.g. -1.5f also counts as unset.
        if (styleConfig.getTextSize().intValue() != -1) {
            letterTextView.setTextSize(COMPLEX_UNIT_DIP, styleConfig.getTextSize());
        }

        if (styleConfig.getTextStyle() != -1) {
            letterTextView.setTypeface(null, styleConfig.getTextStyle());
        }

        return view;
    }

    @Override
    public int getItemCount() {
        return sectionLetters.length;
    }

    /**
     * Observers are not notified here; callers must refresh the adapter themselves.
     */
    public void setSectionLetters(char[] letters) {
        sectionLetters = letters;
    }
}
