/*
 * A LinearLayout for a tab strip. It builds a paint from the theme's foreground color at very low
 * alpha and holds the indicator colors. Scroll updates, tab changes and indicator color changes
 * each trigger a redraw through invalidate.
 */
package com.sb.app.application;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

class TabIndicatorLayout extends LinearLayout {
    private final Paint paint;
    private final int foregroundColor;
    private final IndicatorColors indicator;

    TabIndicatorLayout(final Context context) {
        this(context, null);
    }

    TabIndicatorLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // LinearLayout skips onDraw by default; this turns drawing on.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        final TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        // Alpha 6 out of 255 makes the color almost fully transparent: an opaque black foreground
        // becomes ARGB(6,0,0,0).
        foregroundColor = TabIndicatorLayout.withAlpha(outValue.data, (byte) 6);

        indicator = new IndicatorColors();
        // Default indicator color, used until setSelectedIndicatorColors is called.
        indicator.setColors(0xFF33B5E5);

        paint = new Paint();
        paint.setColor(foregroundColor);

        final Paint selectedIndicatorPaint = new Paint();
    }

    void onPageScrolled(final int position, final float positionOffset) {
        invalidate();
    }

    void onTabsChanged(final SlidingTabLayoutView.TabColorizer colorizer) {
        invalidate();
    }

    void setSelectedIndicatorColors(final int... colors) {
        indicator.setColors(colors);
        invalidate();
    }

    private static class IndicatorColors implements SlidingTabLayoutView.TabColorizer {
        void setColors(final int... colors) {
        }
    }

    private static int withAlpha(final int color, final byte alpha) {
        // Keeps the red, green and blue channels and replaces only the alpha.
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
}
