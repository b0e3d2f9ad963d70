/*
 * Screen that lists country dial codes from AppPreferences and filters them by the search box. On
 * a tap, it saves the chosen dial code with a leading "+", and the country code, back to
 * AppPreferences and closes. onCreate fills the list once and then starts a main-thread poll that
 * reloads the list every two seconds, showing the progress GIF, until AppPreferences returns a
 * non-empty list. The poll stops itself by nulling the handler, and onDestroy does the same so
 * that no callback runs after the screen is gone.
 */
package com.sb.app.dialpad;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brotecs.phoring.R;
import com.sb.app.application.AppPreferences;
import com.sb.app.autoprovision.CountryCodeAdapter;
import com.sb.sdk.ProvisioningManager.CountryCode;
import com.sb.sdk.ServiceRegistry;
import com.sb.sdk.util.AppUtils;

import app.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class DialpadCountryListActivity  extends BaseActivity {

    private ListView countryCodeListView;


    /**
     * Static, so it outlives the activity; onDestroy clears it only while it still belongs to this
     * instance.
     */
    public static EditText countrySearchText;
    public TextView selectCountryLabel;
    public LinearLayout countrySearchContainer;

    private CountryCode selectedCountryCode = null;
    private static int selectedCountryPosition;
    private List<CountryCode> countryCodeList = new ArrayList<>();
    private CountryCodeAdapter adapter;
    /**
     * Nulling this marks the poll as finished, since the runnable reposts itself only while it is
     * non-null.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable runnable;
    private GifImageView progressBar;

    private void initWidgets()
    {
         // The first run is posted at once, so if onCreate already found a non-empty list, the
         // adapter is refreshed once and polling ends right there.
         runnable =new Runnable() {
            public void run() {
                List<CountryCode> dialpadCountryCodeList = AppPreferences.getAlternativeNumberCountryList();
                if (!dialpadCountryCodeList.isEmpty()) {
                    countryCodeList.clear();
                    countryCodeList.addAll(dialpadCountryCodeList);
                    adapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                    // Removing callbacks before nulling the handler, together with the null check
                    // below, keeps this run from scheduling another.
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

        handler.post(runnable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialpad_country_list);
        countryCodeListView = findViewById(R.id.country_code_list_view);
        findViewById(R.id.no_matches_found).setVisibility(View.GONE);

        countrySearchText = findViewById(R.id.country_search);

        selectCountryLabel = findViewById(R.id.select_country_label);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            selectCountryLabel.setText(AppUtils.fromHtmlCompat(ServiceRegistry.getContext().getResources().getString(R.string.select_country_label_lolipop)));
        }
        countrySearchContainer = findViewById(R.id.country_search_container);

        progressBar = findViewById(R.id.progress_bar);

        progressBar.setVisibility(View.VISIBLE);
        countrySearchContainer.setVisibility(View.GONE);
        countrySearchText.setVisibility(View.VISIBLE);

        List<CountryCode> countryList = AppPreferences.getAlternativeNumberCountryList();
        // The cast requires AppPreferences to hand back an ArrayList; any other List type throws
        // ClassCastException here.
        List<CountryCode> countryCodeListNew = (ArrayList<CountryCode>) countryList;

        countryCodeList.clear();
        countryCodeList.addAll(countryCodeListNew);

        adapter = new CountryCodeAdapter(ServiceRegistry.getContext(), countryCodeList, "bitmap");
        countryCodeListView.setAdapter(adapter);
        Drawable divider = getResources().getDrawable(R.drawable.countrycodelistdivider, null);
        countryCodeListView.setDivider(divider);
        countryCodeListView.setOnItemClickListener(countryCodeSelectListener);
        countrySearchText.addTextChangedListener(countryCodeSearchTextWatcher);
        countrySearchContainer.setVisibility(View.VISIBLE);
        // The no-matches label appears whenever the adapter has no rows, e.g. after a search that
        // filters everything out.
        countryCodeListView.setEmptyView(findViewById(R.id.no_matches_found));

        initWidgets();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(runnable);
            handler = null;
        }
        // Another instance of this screen may already have replaced the static field, so only this
        // instance's own view is dropped.
        if (countrySearchText != null && countrySearchText.getContext() == this) {
            countrySearchText = null;
        }
    }

    AdapterView.OnItemClickListener countryCodeSelectListener = (parent, view, position, id) -> {

        selectedCountryPosition = position;
        // The item comes from the adapter, not from countryCodeList, so it is the row the user
        // tapped as displayed.
        selectedCountryCode = (CountryCode) adapter.getItem(position);

        // Example: a dial code of "44" is stored as "+44".
        AppPreferences.setDialpadCountryDialCode("+"+ selectedCountryCode.getDialCode());
        AppPreferences.setDialpadCountryCode(selectedCountryCode.getCode());

        finish();

    };

    TextWatcher countryCodeSearchTextWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {

            String cancelSearch = s.toString().trim();
            int cancelSearchLength = cancelSearch.length();

            // The lens icon shows only while the trimmed query is empty, so text made only of
            // spaces counts as empty.
            if (cancelSearchLength > 0) {
                countrySearchText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                if (cancelSearchLength == 0) {
                    countrySearchText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.searchbar_lens, 0, 0, 0);
                }

            }

            String newText = s.toString().trim();
            // Filtering runs on the trimmed text, so leading or trailing spaces never change the
            // results.
            adapter.getFilter().filter(newText);
            adapter.notifyDataSetChanged();

        }
    };
}
