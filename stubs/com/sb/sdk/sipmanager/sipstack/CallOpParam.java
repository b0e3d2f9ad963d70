// Stand-in for the native SIP library sbsip (libsbsip.so cannot be had; README, Stand-ins):
// the argument of the call operations: the status code to answer with and the
// option flags (1 = unhold).
package com.sb.sdk.sipmanager.sipstack;

public class CallOpParam {
    sbsip_status_code statusCode;
    private final CallSetting opt = new CallSetting();

    public CallOpParam() {
    }

    public CallOpParam(boolean useDefaultCallSetting) {
    }

    public void setStatusCode(sbsip_status_code statusCode) {
        this.statusCode = statusCode;
    }

    public CallSetting getOpt() {
        return opt;
    }

    public static class CallSetting {
        long flag;

        public void setFlag(long flag) {
            this.flag = flag;
        }
    }
}
