// Stand-in for the native SIP library sbsip (libsbsip.so cannot be had; README, Stand-ins):
// the writer of the library's log lines, which a subclass overrides.
package com.sb.sdk.sipmanager.sipstack;

public class LogWriter {
    public void write(LogEntry entry) {
    }
}
