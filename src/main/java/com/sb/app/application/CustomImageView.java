/*
 * An ImageView that recolours its drawable from a colour state list given in the layout's tint
 * attribute. Each drawable state change picks that list's colour for the new state, falling back
 * to the normal nav drawer icon colour, and applies it with SRC_IN. That keeps the image's shape
 * but replaces its colours. The one-argument constructor reads no attributes, so such views are
 * never tinted.
 */
package com.sb.app.application;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brotecs.phoring.R;

public class CustomImageView extends ImageView {
    public CustomImageView(Context context) {
        super(context);
    }
    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }
    public CustomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }
    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.CustomImageView, defStyle, 0);
        tintList = typedArray.getColorStateList(R.styleable.CustomImageView_tint);
        typedArray.recycle();
    }

    private ColorStateList tintList;

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // A list that is not stateful gives the same colour in every state, so it is never applied
        // here.
        if (tintList != null && tintList.isStateful())
            applyTint();
    }
    private void applyTint() {
        super.setColorFilter(tintList.getColorForState(getDrawableState(),
                getResources().getColor(R.color.nav_drawer_item_icon_normal)),
                PorterDuff.Mode.SRC_IN);
    }
}
