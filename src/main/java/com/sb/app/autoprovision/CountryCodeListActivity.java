/*
 * Shows the saved list of country codes, lets the user narrow it by typing, and returns the tapped
 * entry's dial code and country code to the calling activity. onCreate builds the list and adapter
 * and wires two listeners. The search watcher re-filters the adapter on every edit. The click
 * listener records the tapped row and passes it to returnResult, which sets the result and
 * finishes. The search field is kept in a static field that onDestroy clears.
 */
package com.sb.app.autoprovision;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brotecs.phoring.R;
import com.sb.app.application.AppPreferences;
import com.sb.sdk.ProvisioningManager.CountryCode;
import com.sb.sdk.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CountryCodeListActivity extends AppCompatActivity
{
    private Toolbar toolbar;
    private ListView countryListView;
    /**
     * Static, so it outlives this activity instance; onDestroy releases it only when it still
     * points at this instance's view.
     */
    public static EditText searchEditText;
    private ProvisioningCountryCodeAdapter adapter;
    /**
     * Stays null until a row is tapped; returnResult relies on the click listener setting it
     * first.
     */
    private CountryCode selectedCountryCode = null;
    private List<CountryCode> countryCodes = new ArrayList<>();

    AdapterView.OnItemClickListener itemClickListener = (adapterView, view, position, id) -> {
        // Position is read against the adapter, which holds the filtered rows after a search.
        selectedCountryCode = (CountryCode) adapter.getItem(position);
        returnResult();
    };

    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            // Whitespace-only text counts as empty, so "   " brings the search icon back just as
            // clearing the field does.
            int theLength = editable.toString().trim().length();
            if(theLength > 0) {
                searchEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }else if(theLength == 0){
                searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search, 0, 0, 0);
            }

            // The adapter gets the trimmed text, so typing "  ind " filters on "ind".
            String charSequence = editable.toString().trim();

            adapter.getFilter().filter(charSequence);

            adapter.notifyDataSetChanged();


        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * Sends result code 1, not RESULT_OK, so the caller must test for 1 to read the "dialCode" and
     * "countryCode" extras.
     */
    private void returnResult(){
        Intent returnIntent = new Intent();
        returnIntent.putExtra("dialCode",selectedCountryCode.getDialCode());
        returnIntent.putExtra("countryCode",selectedCountryCode.getCode());
        setResult(1,returnIntent);
        AppUtils.logInfo("bsk","code: "+ selectedCountryCode.getDialCode());
        finish();
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.prepareActivity(CountryCodeListActivity.this);
        setContentView(R.layout.activity_country_code);

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(R.string.title_activity_country_code_list);
        toolbar.setTitleTextAppearance(CountryCodeListActivity.this, R.style.ToolBarBoldTextAppearance);
        setSupportActionBar(toolbar);
        // setSupportActionBar on the line above installs the action bar, so requireNonNull should
        // not throw here; the up arrow is then routed through onOptionsItemSelected.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);


        countryListView = findViewById(R.id.country_code_list_view);
        // The empty view appears whenever the filter leaves no rows, e.g. a search matching no
        // country.
        countryListView.setEmptyView(findViewById(R.id.no_matches_found));

        searchEditText = findViewById(R.id.country_search);

        // The same list object is handed to the adapter, which does all later filtering.
        countryCodes = AppPreferences.getAlternativeNumberCountryList();
        adapter = new ProvisioningCountryCodeAdapter(CountryCodeListActivity.this,countryCodes, "bitmap");
        countryListView.setAdapter(adapter);

        countryListView.setDivider(getResources().getDrawable(R.drawable.countrycodelistdivider));
        countryListView.setOnItemClickListener(itemClickListener);
        searchEditText.addTextChangedListener(searchWatcher);
    }
    @Override
    protected void onDestroy() {
        // Another instance may have already replaced the static field with its own view; clearing
        // it only on a match keeps that newer reference intact.
        if (searchEditText == findViewById(R.id.country_search)) {
            searchEditText = null;
        }
        super.onDestroy();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //respond to menu item selection
        if (id == android.R.id.home) {
            // The up arrow behaves like back and finishes without setting a result, so the caller
            // sees the default cancelled result.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
