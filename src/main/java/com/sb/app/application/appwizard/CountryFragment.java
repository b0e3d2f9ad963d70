/*
 * Shows a searchable country list and returns the chosen country to the hosting activity. After
 * the view is created, initWidgets fills the list from the stored alternative-number country list
 * and polls it every 2 seconds, with a spinner, until the list is non-empty. A tap saves the
 * country to preferences and sends a type 0 Bundle back through FragmentInteractionListener, which
 * the wizard uses to return to sign-up. The list view and search field are static, and
 * onDestroyView clears them only while they still belong to this instance's view.
 */
package com.sb.app.application.appwizard;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brotecs.phoring.R;
import com.sb.app.application.ActivityInteractionListener;
import com.sb.app.application.AppPreferences;
import com.sb.app.application.FragmentInteractionListener;
import com.sb.app.autoprovision.ProvisioningCountryCodeAdapter;
import com.sb.sdk.ProvisioningManager.CountryCode;
import com.sb.sdk.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class CountryFragment extends Fragment implements ActivityInteractionListener {
    /**
     * Static, so it is shared across instances. onDestroyView nulls it only when it is this
     * instance's view, which leaves a newer instance's view intact.
     */
    private static ListView countryCodeListView;
    private static int selectedCountryPosition;
    private CountryCode selectedCountryCode = null;

    private FragmentInteractionListener onActivityFromFragmentInteractionListener;

    public static EditText countrySearchText;

    public TextView selectCountryLabel;

    public LinearLayout countrySearchContainer;

    private ProvisioningCountryCodeAdapter adapter;
    private View rootView;

    private List<CountryCode> countryCodeList = new ArrayList<>();

    private GifImageView progressBar;

    /**
     * Main-looper handler. It is set to null once polling finds data or the fragment is destroyed,
     * and initWidgets recreates it when the view is rebuilt.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable runnable;

    private void initWidgets() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // Poll until the alternative number country list is available

        runnable = new Runnable() {
            @Override
            public void run() {
                // On each tick, a non-empty stored list is copied in, the spinner is hidden, and
                // polling stops because the handler is nulled and nothing is reposted. An empty
                // list shows the spinner and retries 2000 ms later. For example, a list that is
                // empty at 0 s and 2 s but filled by 4 s appears on the third tick.
                List<CountryCode> alternativecountryCodeLst = AppPreferences.getAlternativeNumberCountryList();
                if (!alternativecountryCodeLst.isEmpty()) {
                    countryCodeList.clear();
                    countryCodeList.addAll(alternativecountryCodeLst);
                    adapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                    handler.removeCallbacks(runnable);
                    handler = null;
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }

                if (handler != null) {
                    handler.postDelayed(this, 2000);
                }

            }
        };

        // The first tick is posted, not run, so the direct fill below happens first and the tick
        // runs after initWidgets returns.
        handler.post(runnable);

        // The direct fill shows an already stored list at once. When the list is empty, the empty
        // view set below is displayed until a tick fills the list.
        List<CountryCode> alternativecountryCodeLst = AppPreferences.getAlternativeNumberCountryList();
        countryCodeList.clear();
        countryCodeList.addAll(alternativecountryCodeLst);

        countrySearchContainer.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
        countryCodeListView.setEmptyView(rootView.findViewById(R.id.no_matches_found));
    }

    /**
     * Returns a new instance of the fragment.
     *
     * @return A new instance of the {@link CountryFragment} class.
     */
    public static CountryFragment newInstance() {
        CountryFragment fragment = new CountryFragment();
        return fragment;
    }

    /**
     * selectedCountryCode must have been set by a tap before this runs. Type 0 makes the activity
     * pop this screen and show sign-up with these values.
     */
    private void sendResponseToParentActivity() {
        Bundle extras = new Bundle();
        extras.putInt("app_wizard_fragment", 0);
        extras.putString("country_code", selectedCountryCode.getDialCode());
        extras.putString("country_name", selectedCountryCode.getName());
        extras.putString("country_flag", selectedCountryCode.getImage());

        onActivityFromFragmentInteractionListener.onFragmentInteraction(extras);
    }

    AdapterView.OnItemClickListener countryCodeSelectListener = (parent, view, position, id) -> {
        selectedCountryPosition = position;

        selectedCountryCode = (CountryCode) adapter
                .getItem(position);

        // Dial codes are saved with a "+" prefix, but the activity receives them without it.
        AppPreferences.setCountryDialCode("+"+selectedCountryCode.getDialCode());
        AppPreferences.setCountry(selectedCountryCode.getName());
        AppPreferences.setCountryFlag(selectedCountryCode.getImage());
        AppPreferences.setDialpadCountryCode(selectedCountryCode.getCode());
        AppPreferences.setDialpadCountryDialCode("+"+selectedCountryCode.getDialCode());

        sendResponseToParentActivity();

    };

    TextWatcher countryCodeSearchTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            // The search icon shows only while the trimmed text is empty. The filter also uses the
            // trimmed text, so leading or trailing spaces do not change the matches.
            int textlength = s.toString().trim().length();

            if (textlength > 0) {

                countrySearchText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            } else if (textlength == 0) {

                countrySearchText.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_search_gray, 0, 0, 0);
            }

            String text = s.toString().trim();

            adapter.getFilter().filter(text);

            adapter.notifyDataSetChanged();
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };


    @Override
    public void onAttach(Context context) {
        if(context == null) {
            context = getContext();
        }
        super.onAttach(context);
        // Check if parent fragment implements OnFragmentInteractionListener interface
        Fragment parentFragment = getParentFragment();
        // A parent fragment implementing the listener takes precedence over the activity. If
        // neither the parent fragment nor the activity implements it, attaching fails with
        // ClassCastException.
        if (parentFragment != null && parentFragment instanceof FragmentInteractionListener) {
            onActivityFromFragmentInteractionListener = (FragmentInteractionListener) parentFragment;
        } else if (context != null && context instanceof FragmentInteractionListener) {
            onActivityFromFragmentInteractionListener = (FragmentInteractionListener) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.activity_country_fragment, container, false);

        countryCodeListView = rootView.findViewById(R.id.country_code_list_view);
        View noMatchesFound = rootView.findViewById(R.id.no_matches_found);
        noMatchesFound.setVisibility(View.GONE);

        countrySearchText = rootView.findViewById(R.id.country_search);
        selectCountryLabel = rootView.findViewById(R.id.select_country_label);
        // Below API 24 the label uses a separate HTML string resource, converted with
        // fromHtmlCompat.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            selectCountryLabel.setText(AppUtils.fromHtmlCompat(getContext().getResources().getString(R.string.select_country_label_lolipop)));
        }
        countrySearchContainer = rootView.findViewById(R.id.country_search_container);

        progressBar = rootView.findViewById(R.id.progress_bar);

        // The search bar stays hidden until initWidgets shows it after the view is created.
        countrySearchContainer.setVisibility(View.GONE);
        countrySearchText.setVisibility(View.VISIBLE);

        adapter = new ProvisioningCountryCodeAdapter(getContext(),
                countryCodeList, "bitmap");

        countryCodeListView.setAdapter(adapter);
        countryCodeListView.setDivider(getResources().getDrawable(R.drawable.countrycodelistdivider, null));


        countryCodeListView.setOnItemClickListener(countryCodeSelectListener);
        countrySearchText.addTextChangedListener(countryCodeSearchTextWatcher);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The identity check keeps a newer instance's views, which have already replaced these
        // static fields, from being cleared.
        if (rootView != null && countryCodeListView == rootView.findViewById(R.id.country_code_list_view)) {
            countryCodeListView = null;
        }
        if (rootView != null && countrySearchText == rootView.findViewById(R.id.country_search)) {
            countrySearchText = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops polling if it is still running when the fragment is destroyed; nulling the handler
        // also blocks any repost from a tick already in progress.
        if (handler != null) {
            handler.removeCallbacks(runnable);
            handler = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initWidgets();
    }

    @Override
    public void onActivityInteraction(Bundle data) {

    }
}
