package com.sbsoftphonesdk;

/**
 * Attribute sets of the SDK's custom views (res/values/attrs.xml). Each view reads index 0:
 * CustomImageView its tint, ScrimInsetsView its inset foreground.
 */
public final class Styleable {
  public static final int[] CustomImageView = R.styleable.CustomImageView;
  public static final int[] ScrimInsetsView = R.styleable.ScrimInsetsView;
}
