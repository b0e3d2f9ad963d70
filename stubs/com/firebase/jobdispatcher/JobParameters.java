package com.firebase.jobdispatcher;

/**
 * Stand-in for Firebase JobDispatcher's JobParameters (library not served): the job a JobService
 * is asked to run or stop.
 */
public interface JobParameters {

    String getTag();
}
