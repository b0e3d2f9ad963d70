package com.smarteist.autoimageslider;

/** Stand-in for the autoimageslider library (not served): the indicator animation the app picks. */
public enum IndicatorAnimations {
    DROP
}
