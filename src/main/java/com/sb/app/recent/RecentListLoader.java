/*
 * Loads recent-call rows in the background and turns each one into a RecentItem for display. The
 * list type passed in the arguments picks the source: 1 reads all recents and 2 reads missed
 * calls. A row that has a contact reference, when contact permission is granted, also gets the
 * contact's name, number type and photo. The last result is cached so a restarted loader delivers
 * it at once, and reset drops it. The cancellationSignal field is shared between the loading and
 * cancel paths under signalLock.
 */
package com.sb.app.recent;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.text.TextUtils;

import androidx.loader.content.AsyncTaskLoader;

import com.sb.app.application.AppBootstrap;
import com.sb.sdk.ServiceRegistry;
import com.sb.sdk.contactmanager.SoftPhoneContactModel;
import com.sb.sdk.dbmanager.RecentDataModel;
import com.sb.sdk.util.AppUtils;
import com.sb.sdk.util.PermissionChecker;

import java.util.ArrayList;
import java.util.List;

public class RecentListLoader extends AsyncTaskLoader<List<RecentItem>> {

    /**
     * Stays 0 when no arguments are given. Any type other than 1 or 2 yields an empty list.
     */
    private int listType = 0;

    public RecentListLoader(Context context, Bundle args) {
        super(context);

        if (args != null) {
            listType = args.getInt("loader_list_type");
        }
    }

    List<RecentItem> results;

    @Override
    public void deliverResult(List<RecentItem> results) {

        // Results that arrive after a reset are dropped rather than cached.
        if (isReset()) {
            return;
        }
        this.results = results;

        // A stopped loader keeps the result in the cache and hands it over on the next
        // onStartLoading.
        if (isStarted()) {
            super.deliverResult(results);
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Cancels any load still running before the cache is cleared.
        onStopLoading();
        results = null;
    }

    @Override
    protected void onStartLoading() {
        // For example, on the first start the cache is null, so only forceLoad runs. On a later
        // start with a cache and no content change, the cached list is delivered and nothing
        // reloads.
        if (results != null) {
            deliverResult(results);
        }

        if (takeContentChanged() || results == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    /**
     * Results from a cancelled load are discarded, and there is nothing to release.
     */
    @Override
    public void onCanceled(List<RecentItem> data) {

    }

    @Override
    public void cancelLoadInBackground() {
        super.cancelLoadInBackground();

        // The signal has its own lock, so this block does not wait for a running load to end.
        synchronized (signalLock) {
            if (cancellationSignal != null) {
                cancellationSignal.cancel();
            }
        }
    }

    CancellationSignal cancellationSignal;

    private final Object signalLock = new Object();

    @Override
    public List<RecentItem> loadInBackground() {

        // Locking on the loader instance keeps two loads on this object from running at once.
        synchronized (this) {


            AppUtils.logInfo("RecentListFragment",
                    "Inside List<RecentListModel> loadInBackground(): ");
            try {
                List<RecentItem> loadResult = new ArrayList<>();

                List<RecentDataModel> models = new ArrayList<>();

                switch (listType) {
                    case 1: {
                        AppBootstrap.getSdkManager();

                        models = ServiceRegistry.getDatabaseInitiator().recentDAOManager
                                .getRecentListWithoutGroup();
                        break;
                    }
                    case 2: {
                        AppBootstrap.getSdkManager();

                        models = ServiceRegistry.getDatabaseInitiator().recentDAOManager
                                .getRecentListMissedCallWithoutGroup();
                        break;
                    }


                }

                for (RecentDataModel recentModel : models) {

                    RecentItem recentItem;

                    String destination_name;
                    String subTitle = "Unknown";
                    String imagePath = null;

                    boolean isHaveContactRights = false;
                    // Contact details are used only when the row has a nonzero reference and
                    // contact permission is granted. A reference of 0 always shows the bare
                    // number.
                    if (recentModel.getContact_reference() != 0) {
                        if (PermissionChecker.hasContactPermissions(getContext())) {
                            isHaveContactRights = true;
                            AppUtils.logInfo("RecentListFragment", "CustomRecentListLoader :: recentModel: getContact_reference "+recentModel.getContact_reference());
                        }
                    }


                    if (isHaveContactRights ) {
                        AppBootstrap.getSdkManager();
                        SoftPhoneContactModel softPhoneRecentModel = ServiceRegistry.getContactManager().getContactById(String.valueOf(recentModel.getContact_reference()));

                        destination_name = softPhoneRecentModel.getDisplayName();

                        // An empty contact name falls back to the dialled number.
                        if (destination_name == null || destination_name.isEmpty()) {
                            destination_name = recentModel.getDestination_phone_number();
                        }
                        // The type is looked up with only the alphanumeric characters of the
                        // number. An empty result becomes "Unknown".
                        subTitle = softPhoneRecentModel.getTypeByNumber(AppUtils.keepAlphanumeric(recentModel.getDestination_phone_number()));

                        if (TextUtils.isEmpty(subTitle)) {
                            subTitle = "Unknown";
                        }

                        imagePath = softPhoneRecentModel.getImageUri() != null ? softPhoneRecentModel.getImageUri().toString() : null ;

                        recentItem = new RecentItem(destination_name, recentModel.getDestination_phone_number(), subTitle, imagePath, recentModel);
                    } else {
                        destination_name = recentModel.getDestination_phone_number();
                        subTitle = "Unknown";
                        recentItem = new RecentItem(destination_name, recentModel.getDestination_phone_number(), subTitle, null, recentModel);
                    }

                    loadResult.add(recentItem);
                }


                return loadResult;
            } catch (RuntimeException ex) {
                ex.printStackTrace();
                throw ex;
            } finally {
                // The signal lock guards the field. The signal is cleared on success and
                // failure alike.
                synchronized (signalLock) {
                    cancellationSignal = null;
                }
            }
        }

    }

}
