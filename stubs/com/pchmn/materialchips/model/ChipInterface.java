package com.pchmn.materialchips.model;

import android.graphics.drawable.Drawable;
import android.net.Uri;

/** Stand-in for MaterialChipsInput's chip model (library not served): what a chip shows. */
public interface ChipInterface {
    Object getId();

    Uri getAvatarUri();

    Drawable getAvatarDrawable();

    String getLabel();

    String getInfo();
}
