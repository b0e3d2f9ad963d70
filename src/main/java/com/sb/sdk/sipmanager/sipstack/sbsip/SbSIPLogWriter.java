/*
 * Routes each log entry the SIP stack passes to write() into the app's info log, tagged with this
 * class's simple name.
 */
package com.sb.sdk.sipmanager.sipstack.sbsip;

import com.sb.sdk.sipmanager.sipstack.LogEntry;
import com.sb.sdk.sipmanager.sipstack.LogWriter;
import com.sb.sdk.util.AppUtils;

/**
 * Class used for writing log messages.
 */
public class SbSIPLogWriter extends LogWriter {

    @Override
    public void write(LogEntry entry) {
        // Only the entry's message text is logged, always at info level.
        AppUtils.logInfo(SbSIPLogWriter.class.getSimpleName(), entry.getMsg());

    }
}
