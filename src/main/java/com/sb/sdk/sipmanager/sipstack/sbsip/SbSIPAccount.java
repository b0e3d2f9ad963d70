package com.sb.sdk.sipmanager.sipstack.sbsip;

import com.sb.sdk.sipmanager.sipstack.Account;
import com.sb.sdk.sipmanager.sipstack.OnIncomingCallParam;
import com.sb.sdk.sipmanager.sipstack.OnRegStartedParam;
import com.sb.sdk.sipmanager.sipstack.OnRegStateParam;
import com.sb.sdk.util.AppUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Class to represent a SIP account
 */

public class SbSIPAccount extends Account {

    /**
     * Timer class used for registering a user.
     */
    private class RegisterTask extends TimerTask {

        private SbSIPAccount account;
        /**
         * Constructor
         *
         * @param account SIP Account
         */
        RegisterTask(SbSIPAccount account) {
            this.account = account;

            /*  Pjsip thread registration */
            if(!SbSIP.getEndpoint().libIsThreadRegistered()) {
                // Pjsip requires threads it did not create to be registered before they call the
                // endpoint. This registers the thread that constructs the task, once, under the
                // class name, "-" and the enclosing account's getId().
                try {
                    SbSIP.getEndpoint().libRegisterThread(SbSIPAccount.class.getSimpleName()+"-"+getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void run() {
            // Locking on the task keeps runs of one task from overlapping. Exceptions are caught
            // because an uncaught one would end the Timer's thread and cancel its later tasks.
            synchronized (this){
                try {
                    AppUtils.logInfo(SbSIPAccount.class.getSimpleName(),"*** Sending SIP registration *** ");
                    account.register();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Time (in milliseconds) used to repeat the register
     */
    private int interval = 30 * 1000;
    private Timer regTick;
    private RegisterTask regTask;

    /**
     * Constructor
     */
    public SbSIPAccount() {

    }

    /**
     * Register the user for receiving calls.
     */
    private void register() {
        try {
            // Calls the base implementation directly, since calling this class's setRegistration
            // would recurse back into register().
            super.setRegistration(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregister the user for receiving calls.
     */
    private void unregister() {

        try {
            super.setRegistration(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onIncomingCall(OnIncomingCallParam p) {
        /** Raised when there is an incoming call */
        SbSIPCall call = new SbSIPCall(this, p.getCallId());
        // Each incoming call ID is wrapped in a new SbSIPCall before it is passed to the observer.
        SbSIP.getSbSIPObserver().onIncomingCall(call);
    }

    @Override
    public void onRegStarted(OnRegStartedParam p) {
        /** Raise when start or restart of a registration begins. */
        SbSIP.getSbSIPObserver().onRegStarted(this, p.getRenew());
    }


    @Override
    public void onRegState(OnRegStateParam p) {
        /** Raised when account registration state has changed. */
        SbSIP.getSbSIPObserver().onRegState(this, p.getCode(), p.getReason(), p.getExpiration());
    }

    /**
     * Routes to the private helpers, which catch and print exceptions from the base call instead
     * of passing them to the caller.
     */
    @Override
    public void setRegistration(boolean activate) {
        /** Set register. */
        if(activate) {
            register();
        }
        else{
            unregister();
        }
    }

    /**
     * Constructor
     *
     * @param interval Interval for SIP registration
     */
    public SbSIPAccount(int interval) {
        this();
        // Runs the no-arg constructor first, then replaces the 30 * 1000 = 30000 ms default.
        this.interval = interval;
    }
}
