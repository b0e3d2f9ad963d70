/*
 * Turns a RecentDataModel into what a list row shows: a direction icon chosen from the call's
 * category, converted to a bitmap, and two texts built from the call's start time. Its only state
 * is the context used to load drawable resources.
 */
package com.sb.app.recent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.brotecs.phoring.R;
import com.sb.sdk.dbmanager.RecentDataModel;
import com.sb.sdk.util.AppUtils;

public class RowRenderer {

    private Context context;

    public RowRenderer(Context context) {
        this.context = context;
    }

    /**
     * Categories follow CallLogType: 1 outgoing, 2 incoming, 3 missed, 4 and 5 missed for credit or
     * reachability (one icon). Forwarded, conference and unknown categories show the outgoing icon.
     */
    public Bitmap getCommunicationIcon(RecentDataModel mRecent) {
        Drawable contactImage = context.getResources().getDrawable(R.drawable.contact_icon_placeholder);
        Drawable outboingSuccessfull = context.getResources().getDrawable(R.drawable.ic_recent_outgoing_success);
        Drawable outgoingIcon = context.getResources().getDrawable(R.drawable.ic_recent_outgoing);
        Drawable outboingFailed = context.getResources().getDrawable(R.drawable.ic_recent_outgoing_failed);
        Drawable inboxIconSuccessful = context.getResources().getDrawable(R.drawable.ic_recent_incoming_success);
        Drawable inboxIconMissed = context.getResources().getDrawable(R.drawable.ic_recent_incoming_missed);
        Drawable inboxIconFailed = context.getResources().getDrawable(R.drawable.ic_recent_incoming_failed);

        // Categories 4 and 5 share the failed-incoming icon, while 1 and any value outside 1 to 5
        // get the plain outgoing icon. Example: category 3 returns the missed-incoming bitmap.
        switch (mRecent.getCommunication_type_category()) {
            case 1:
                return AppUtils.toBitmap(outgoingIcon);
            case 2:
                return AppUtils.toBitmap(inboxIconSuccessful);
            case 3:
                return AppUtils.toBitmap(inboxIconMissed);
            case 4:
            case 5:
                return AppUtils.toBitmap(inboxIconFailed);
            default:
                return AppUtils.toBitmap(outgoingIcon);
        }
    }

    /**
     * Both texts come from getStart_timer: this one as a relative day label, getDurationText as a
     * clock time.
     */
    public String getTimeText(RecentDataModel mRecent) {
        return AppUtils.relativeDayLabel(mRecent.getStart_timer());
    }

    public String getDurationText(RecentDataModel mRecent) {
        return AppUtils.formatClockTime(mRecent.getStart_timer());
    }
}
