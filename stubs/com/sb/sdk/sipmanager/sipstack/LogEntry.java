// Stand-in for the native SIP library sbsip (libsbsip.so cannot be had; README, Stand-ins):
// one log line.
package com.sb.sdk.sipmanager.sipstack;

public class LogEntry {
    private final int level;
    private final String msg;

    LogEntry(int level, String msg) {
        this.level = level;
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
