package com.sb.app.contact;

import android.content.Context;
import android.util.AttributeSet;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * A contact's photo cut to a circle, as the contact list rows and the back-to-call bubble show it.
 */
public class ImageCircularViewForContactList extends CircleImageView {

    public ImageCircularViewForContactList(Context context) {
        super(context);
    }

    public ImageCircularViewForContactList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
