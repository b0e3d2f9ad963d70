/*
 * Shows per-country calling or SMS rates in a list, with a call/SMS mode switch, a country filter
 * and a simulator that looks up rates for a typed number. The list first shows rates stored in
 * AppPreferences and is replaced once ApiClient.getAllRates reports success. The `rates` list is
 * the adapter's backing data, and each callback clears and refills it in place, then re-runs the
 * adapter filter and notifies it. onCreate calls initWidgets before refreshModeUi, because
 * refreshModeUi uses the buttons, label, icon and adapter that initWidgets creates.
 */
package com.sb.app.application;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.base.BaseActivity;

import com.brotecs.phoring.R;
import com.sb.app.application.util.AlertDialogFragment;
import com.sb.app.application.util.AppUtils;
import com.sb.app.application.util.RecyclerViewEmptySupport;

import java.net.MalformedURLException;
import java.util.ArrayList;

public class PhoringOutActivity extends BaseActivity
        implements ApiClient.AllRateCallback, ApiClient.SimulatedRateCallback, AlertDialogFragment.DialogResultListener {
    private Button callRateButton;
    private Button smsRateButton;
    private TextView rateTypeLabel;
    private ImageView callRateSimulatorIcon;
    private LinearLayout simulatorContainer;
    private Button simulateButton;
    private EditText simulatorNumberInput;
    private EditText countrySearch;
    private TextView countryNameHeader;
    private TextView rateHeader;
    private RecyclerViewEmptySupport rateRecyclerView;
    private CountryRateAdapter rateAdapter;
    /**
     * Selects call mode when true and SMS mode when false. It is passed to the adapter through
     * setShowPerMinute and chooses which simulator icon set is shown.
     */
    private boolean isCallMode = true;
    /**
     * The same list object is handed to CountryRateAdapter and is never reassigned, so clearing
     * and refilling it in place is how new data reaches the list.
     */
    private ArrayList<CountryRate> rates = new ArrayList<>();

    /**
     * Acts only on an actual mode change, so tapping the already-selected button does not re-run
     * refreshModeUi.
     */
    View.OnClickListener callModeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isCallMode) {
                isCallMode = true;
                refreshModeUi();
            }
        }
    };

    View.OnClickListener smsModeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isCallMode) {
                isCallMode = false;
                refreshModeUi();
            }
        }
    };

    private void initWidgets() {
        final Toolbar phoringOutToolbar = findViewById(R.id.phoring_out_toolbar);
        setSupportActionBar(phoringOutToolbar);
        if (getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        callRateButton = findViewById(R.id.call_rate);
        smsRateButton = findViewById(R.id.sms_rate);
        callRateButton.setOnClickListener(callModeClickListener);
        smsRateButton.setOnClickListener(smsModeClickListener);

        simulatorContainer = findViewById(R.id.simulator_rate_search_container);
        callRateSimulatorIcon = findViewById(R.id.call_rate_simulator);
        callRateSimulatorIcon.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        rateTypeLabel = findViewById(R.id.rate_type);
        rateTypeLabel.setPaintFlags(rateTypeLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        rateTypeLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the panel's visibility flips here. The icon image is changed only by the
                // icon's own listener and by refreshModeUi.
                if (simulatorContainer.getVisibility()==View.VISIBLE) {
                    simulatorContainer.setVisibility(View.GONE);
                } else {
                    simulatorContainer.setVisibility(View.VISIBLE);
                }
            }
        });
        // Toggles the simulator panel and swaps the icon for the current call/SMS mode
        callRateSimulatorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The four branches cover each pairing of visible/gone with call/SMS mode, and
                // each one also sets the matching icon. For example, in SMS mode with the panel
                // gone, the panel is shown and sms_rate_simulator_append is set. A panel that is
                // INVISIBLE matches no branch and is left unchanged.
                if (simulatorContainer.getVisibility()==View.VISIBLE && isCallMode) {
                    simulatorContainer.setVisibility(View.GONE);
                    callRateSimulatorIcon.setImageResource(R.drawable.call_rate_simulator_expend);
                } else if (simulatorContainer.getVisibility()==View.GONE && isCallMode) {
                    simulatorContainer.setVisibility(View.VISIBLE);
                    callRateSimulatorIcon.setImageResource(R.drawable.call_rate_simulator_append);
                } else if (simulatorContainer.getVisibility()==View.VISIBLE && !isCallMode) {
                    simulatorContainer.setVisibility(View.GONE);
                    callRateSimulatorIcon.setImageResource(R.drawable.sms_rate_simulator_expend);
                } else if (simulatorContainer.getVisibility()==View.GONE && !isCallMode) {
                    simulatorContainer.setVisibility(View.VISIBLE);
                    callRateSimulatorIcon.setImageResource(R.drawable.sms_rate_simulator_append);
                }
            }
        });
        simulatorNumberInput = findViewById(R.id.simulator_number_rate_search);
        simulatorNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs only when the number field becomes empty. It restores the stored
                // AppPreferences rates, for example after a simulation narrowed the list to one
                // country.
                if (s==null || s.length()==0) {
                    rates.clear();
                    rates.addAll(AppPreferences.getCountryRateList());
                    rateAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        simulateButton = findViewById(R.id.simulate);
        simulateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The network check comes first, and without a connection only the dialog is
                // shown. The input is trimmed before testing, so "  " counts as empty and reloads
                // all rates, while " 12 " is sent as "12".
                if (AppUtils.isNetworkConnected(context)) {
                    if (!simulatorNumberInput.getText().toString().trim().isEmpty()) {
                        searchRateForNumber(simulatorNumberInput.getText().toString().trim());
                    } else {
                        loadAllRates();
                    }
                } else {
                    showConnectivityDialog();
                }
            }
        });

        countrySearch = findViewById(R.id.country_search);
        countrySearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter is re-filtered on every keystroke. afterTextChanged then hides the
                // list when the adapter reports zero items.
                rateAdapter.getFilter().filter(s);
                rateAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(rateAdapter.getItemCount() == 0){
                    rateRecyclerView.setVisibility(View.GONE);
                } else {
                    rateRecyclerView.setVisibility(View.VISIBLE);
                }
            }
        });

        countryNameHeader = findViewById(R.id.country_name_header);
        // Both headers copy rateTypeLabel's paint flags, which already carry the underline set on
        // it above.
        countryNameHeader.setPaintFlags(rateTypeLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        rateHeader = findViewById(R.id.rate_header);
        rateHeader.setPaintFlags(rateTypeLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        rateRecyclerView = findViewById(R.id.rate_recycler_view);
        rateRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        rateRecyclerView.setEmptyView(findViewById(R.id.no_matches_found));
        rateRecyclerView.addItemDecoration(new DividerItemDecoration(rateRecyclerView.getContext(), LinearLayout.VERTICAL));
        // The list is seeded from stored rates before the network request, so it has content while
        // waiting for the server.
        rates.addAll(AppPreferences.getCountryRateList());
        rateAdapter = new CountryRateAdapter(rates);
        rateRecyclerView.setAdapter(rateAdapter);

        try {
            // If the URL is malformed, the exception is only printed and the stored rates stay on
            // screen.
            ApiClient.getAllRates(this::onAllRateReceived);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAllRateReceived(boolean isSuccess, String message, ArrayList<CountryRate> countryRates) {
        if (isSuccess) {
            rates.clear();
            rates.addAll(countryRates);
            rateAdapter.getFilter().filter("");
            rateAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phoring_out);
        initWidgets();
        refreshModeUi();
        // Keeps the soft keyboard hidden when the screen opens, even though one of the EditTexts
        // may take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's Up arrow behave like Back. Returning true marks the navigation as
        // handled.
        onBackPressed();
        return true;
    }

    private void searchRateForNumber(String number) {
        try {
            ApiClient.getSimulatedRate(number, this::onSimulatedRate);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The selected mode's button gets the filled drawable and white text, and the other gets the
     * outlined drawable and app_color text. The icon is always reset to the collapsed ("expend")
     * image for the mode, whatever the panel's current visibility. The adapter is then told
     * whether to show per-minute rates.
     */
    private void refreshModeUi() {
        if (isCallMode) {
            callRateButton.setBackgroundResource(R.drawable.call_selector_left);
            callRateButton.setTextColor(getResources().getColor(R.color.white));
            smsRateButton.setBackgroundResource(R.drawable.call_selector_right_click);
            smsRateButton.setTextColor(getResources().getColor(R.color.app_color));
            rateTypeLabel.setText(getText(R.string.call_rate_simulator));
            callRateSimulatorIcon.setImageResource(R.drawable.call_rate_simulator_expend);
        } else {
            callRateButton.setBackgroundResource(R.drawable.call_selector_left_click);
            callRateButton.setTextColor(getResources().getColor(R.color.app_color));
            smsRateButton.setBackgroundResource(R.drawable.call_selector_right);
            smsRateButton.setTextColor(getResources().getColor(R.color.white));
            rateTypeLabel.setText(getText(R.string.sms_rate_simulator));
            callRateSimulatorIcon.setImageResource(R.drawable.sms_rate_simulator_expend);
        }
        rateAdapter.setShowPerMinute(isCallMode);
    }

    /**
     * Repeats the startup request. The result arrives through onAllRateReceived, as it does at
     * creation.
     */
    private void loadAllRates() {
        try {
            ApiClient.getAllRates(this::onAllRateReceived);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the connectivity alert with this activity as the result listener. The dialog reads its
     * title, message and type from the argument keys set below.
     */
    private void showConnectivityDialog() {
        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.setResultListener(this);
        Bundle arguments = new Bundle();
        arguments.putString("args_title", getString(R.string.Conncetivity_title));
        arguments.putString("args_message", getString(R.string.Conncetivity_message));
        arguments.putInt("args_type", 1);
        dialog.setArguments(arguments);
        dialog.show(getSupportFragmentManager(), "connectivityDialog");
    }

    @Override
    public void onFinishDialog(Bundle arguments) {
    }

    @Override
    public void onSimulatedRate(boolean isSuccess, String message, ArrayList<CountryRate> countryRates) {
        // Clearing countrySearch fires its TextWatcher first, which filters with "". The filter
        // call below runs afterwards, so the list is narrowed to the simulated country. A
        // successful result is expected to hold at least one rate, since the first rate's name
        // becomes the filter.
        if (isSuccess) {
            countrySearch.getText().clear();
            rates.clear();
            rates.addAll(countryRates);
            rateAdapter.getFilter().filter(rates.get(0).getName());
            rateAdapter.notifyDataSetChanged();
        } else {
            // On failure the list is emptied and the filter reset, which leaves zero items, so the
            // no-matches view is what remains visible.
            countrySearch.getText().clear();
            rates.clear();
            rateAdapter.getFilter().filter("");
            rateAdapter.notifyDataSetChanged();
        }
    }
}
