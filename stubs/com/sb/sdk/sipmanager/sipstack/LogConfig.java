// Stand-in for the native SIP library sbsip (libsbsip.so cannot be had; README, Stand-ins):
// the log settings: levels, the writer that gets each line, and its decoration.
package com.sb.sdk.sipmanager.sipstack;

public class LogConfig {
    int level = 5;
    int consoleLevel = 4;
    LogWriter writer;
    long decor = sb_log_decoration.SB_LOG_HAS_NEWLINE.swigValue() | sb_log_decoration.SB_LOG_HAS_CR.swigValue();

    public void setLevel(long level) {
        this.level = (int) level;
    }

    public void setConsoleLevel(long consoleLevel) {
        this.consoleLevel = (int) consoleLevel;
    }

    public void setWriter(LogWriter writer) {
        this.writer = writer;
    }

    public long getDecor() {
        return decor;
    }

    public void setDecor(long decor) {
        this.decor = decor;
    }
}
