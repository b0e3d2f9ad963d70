/*
 * Shows FAQ pages in one fragment container, with a main list page and a details page stacked
 * above it. onCreate shows the main page at once and then starts the FAQ download. When the
 * download succeeds while the main page is shown, that page is rebuilt, either right away or in
 * onPostResume if the fragment state is already saved. Fragments report navigation through
 * onResult with a "faq_fragment" level and optional "content_details". Back from the details page
 * returns to the main page, and back from the main page closes the activity.
 */
package com.sb.app.application;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.base.BaseActivity;
import com.brotecs.phoring.R;
import com.sb.app.application.util.FaqGroup;
import com.sb.app.application.util.Marker;
import com.sb.app.application.util.ResultListener;
import com.sb.sdk.util.AppUtils;

import java.net.MalformedURLException;
import java.util.List;

public class FaqActivity extends BaseActivity implements ResultListener {

    private FragmentManager fragmentManager;
    private Fragment currentFragment;
    /**
     * Set from each onResult bundle before the details page is built, since showFaqFragment(1)
     * reads it.
     */
    private FaqSubModel contentDetails;
    /**
     * Set when a refresh arrives after state is saved. It is cleared and acted on in onPostResume.
     */
    private boolean refreshOnResume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.prepareActivity(this);
        setContentView(R.layout.activity_faq);
        fragmentManager = getSupportFragmentManager();

        showFaqFragment(0);
        loadFaqs();
    }

    private void showFaqFragment(int level) {
        if (currentFragment != null) {
            Marker marker = (Marker) currentFragment;
        }

        switch (level) {
            case 0: {
                currentFragment = FaqContentMainFragment.newInstance();
                String mainTag = currentFragment.getClass().getSimpleName();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.faq_container, currentFragment, mainTag);
                // Each page is added to the back stack, so the main page alone counts 1 and the
                // details page on top counts 2. onBackPressed relies on these counts.
                fragmentTransaction.addToBackStack(mainTag);
                fragmentTransaction.commit();
                break;
            }
            case 1: {
                currentFragment = FaqContentDetailsFragment.newInstance(contentDetails);
                String contentTag = currentFragment.getClass().getSimpleName();
                FragmentTransaction contentFragmentTransaction = fragmentManager.beginTransaction();
                contentFragmentTransaction.replace(R.id.faq_container, currentFragment, contentTag);
                contentFragmentTransaction.addToBackStack(contentTag);
                contentFragmentTransaction.commit();
                break;
            }
        }
    }

    private void loadFaqs() {
        try {
            ApiClient.getFaq(context, faqCallback);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    private ApiClient.FaqCallback faqCallback = new ApiClient.FaqCallback() {
        @Override
        public void getFaqEvent(boolean statusSuccess, List<FaqGroup> elementList) {
            AppUtils.logInfo("Nadia", "onSendSms: " + statusSuccess);
            AppUtils.logInfo("Nadia", "onSendSms: " + elementList.size());
            // The main page reads the saved file when it is made: make it again with the new file.
            if (statusSuccess && currentFragment instanceof FaqContentMainFragment) {
                // Once the state is saved a fragment change throws, so the page is made on resume.
                if (fragmentManager.isStateSaved()) {
                    refreshOnResume = true;
                } else {
                    // An empty bundle reads as level 0 with null details, which rebuilds the main
                    // page.
                    onResult(new Bundle());
                }
            }
        }
    };

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (refreshOnResume) {
            // The flag is cleared before onResult, so the rebuild runs once per pending refresh.
            refreshOnResume = false;
            onResult(new Bundle());
        }
    }

    @Override
    public void onBackPressed() {
        if (fragmentManager.getBackStackEntryCount() == 2) {
            fragmentManager.popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public void onResult(Bundle result) {
        if (result != null) {
            int level = result.getInt("faq_fragment");
            contentDetails = (FaqSubModel) result.getParcelable("content_details");

            // The current entry is popped before the main page is pushed, so the back stack stays
            // at one entry instead of growing with each refresh. Levels other than 0 and 1 change
            // nothing in showFaqFragment.
            if (level == 0) {
                fragmentManager.popBackStackImmediate();
            }

            showFaqFragment(level);
        }
    }
}
