/*
 * Checks that CustomImageView turns a tint attribute into an SRC_IN colour filter, using the
 * colour its tint list gives for the view's current state, and sets no filter without the
 * attribute. Both views get the same white drawable and the same disabled state, so the attribute
 * is the only difference between them.
 */
package com.sb.app.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomImageViewTest {

    @Test
    public void aDrawerIconTakesTheColourItsTintListGivesItsState() {
        Context context = RuntimeEnvironment.getApplication();
        CustomImageView plain = new CustomImageView(context, Robolectric.buildAttributeSet().build());
        CustomImageView icon = new CustomImageView(context, Robolectric.buildAttributeSet()
                .addAttribute(androidx.appcompat.R.attr.tint, "@android:color/primary_text_dark").build());
        icon.setImageDrawable(new ColorDrawable(Color.WHITE));
        plain.setImageDrawable(new ColorDrawable(Color.WHITE));

        icon.setEnabled(false);
        plain.setEnabled(false);

        // The negated state_enabled entry selects the disabled colour from the same list.
        int disabled = context.getColorStateList(android.R.color.primary_text_dark)
                .getColorForState(new int[]{-android.R.attr.state_enabled}, 0);
        assertEquals(new PorterDuffColorFilter(disabled, PorterDuff.Mode.SRC_IN), icon.getColorFilter());
        // Without a tint attribute there is no filter, even when disabled.
        assertNull(plain.getColorFilter());
    }
}
