/*
 * A FrameLayout that paints a drawable over the strips of itself covered by system window insets,
 * such as the status and navigation bars. fitSystemWindows keeps a copy of the latest insets,
 * turns drawing on only when a drawable was given, requests a redraw and passes the insets to an
 * optional listener. draw then paints the drawable on top of the children in four bands: top,
 * bottom, and left and right between them. The drawable's callback is set only while the view is
 * attached.
 */
package com.sb.app.application;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.brotecs.phoring.R;

public class NavigationDrawerFrame extends FrameLayout {

    private Drawable insetForeground;

    /**
     * Null until the first fitSystemWindows call. Until then draw paints nothing extra.
     */
    private Rect lastInsets;
    /**
     * Reused for every band so draw allocates nothing per frame.
     */
    private Rect tempRect = new Rect();

    private InsetsListener insetsListener;

    public NavigationDrawerFrame(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public NavigationDrawerFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public NavigationDrawerFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScrimInsetsView, defStyle, 0);
        if (typedArray == null) {
            return;
        }
        insetForeground = typedArray.getDrawable(R.styleable.ScrimInsetsView_insetForeground);
        typedArray.recycle();
        // Drawing starts off, and fitSystemWindows turns it back on once insets exist and a
        // drawable is set.
        setWillNotDraw(true);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (lastInsets != null && insetForeground != null) {
            int sc = canvas.save();
            // Undoes any scroll offset, so the bands stay at the view's visible edges.
            canvas.translate(getScrollX(), getScrollY());
            tempRect.set(0, 0, width, lastInsets.top);
            insetForeground.setBounds(tempRect);
            insetForeground.draw(canvas);
            tempRect.set(0, height - lastInsets.bottom, width, height);
            insetForeground.setBounds(tempRect);
            insetForeground.draw(canvas);
            // The side bands run only between the top and bottom bands, so a translucent drawable
            // is not painted twice in the corners. With width 1080 and top inset 63, the top band
            // is (0, 0, 1080, 63).
            tempRect.set(0, lastInsets.top, lastInsets.left, height - lastInsets.bottom);
            insetForeground.setBounds(tempRect);
            insetForeground.draw(canvas);
            tempRect.set(width - lastInsets.right, lastInsets.top, width, height - lastInsets.bottom);
            insetForeground.setBounds(tempRect);
            insetForeground.draw(canvas);
            canvas.restoreToCount(sc);
        }
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        lastInsets = new Rect(insets);
        setWillNotDraw(insetForeground == null);
        androidx.core.view.ViewCompat.postInvalidateOnAnimation(this);

        if (insetsListener != null) {
            insetsListener.onInsetsChanged(insets);
        }

        // Returning true marks the insets as consumed by this view.
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (insetForeground != null) {
            // Lets an animated or changing drawable ask this view to redraw. It is cleared on
            // detach so the drawable drops its reference to the view.
            insetForeground.setCallback(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (insetForeground != null) {
            insetForeground.setCallback(null);
        }
    }

    public void setOnInsetsCallback(InsetsListener insetsListener) {
        this.insetsListener = insetsListener;
    }

    public interface InsetsListener {
        void onInsetsChanged(Rect insets);
    }
}
