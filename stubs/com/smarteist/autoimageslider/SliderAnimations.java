package com.smarteist.autoimageslider;

/** Stand-in for the autoimageslider library (not served): the page transition the app picks. */
public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
