/*
 * Sells the subscription for the chosen alternative number, then registers that number with the
 * backend and acknowledges the Play purchase. onServiceConnected maps the stored subscription id
 * to a SKU, keeps it in a static field and queries its details; the subscribe button then launches
 * the Google Play billing flow. handlePurchase saves every purchase detail to AppPreferences
 * before calling ApiClient.purchaseDid, so the retry paths in the subscribe button and
 * onFinishDialog can replay the call from preferences alone. A backend success leads to
 * acknowledgePurchase, whose onAcknowledge marks the user subscribed and tells the parent to move
 * on. While a request runs, the fragment shows the progress view, sets AppSettings.isPaused and
 * makes the window untouchable.
 */
package com.sb.app.application.appwizard;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brotecs.phoring.R;
import com.sb.app.application.ApiClient;
import com.sb.app.application.ActivityInteractionListener;
import com.sb.app.application.AppPreferences;
import com.sb.app.application.AppSettings;
import com.sb.app.application.FragmentInteractionListener;
import com.sb.app.application.util.AlertDialogFragment;
import com.sb.sdk.billing.PurchaseHelper;
import com.sb.sdk.billing.PurchaseListener;
import com.sb.sdk.util.AppUtils;
import com.sbsoftphonesdk.BuildConfig;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import pl.droidsonroids.gif.GifImageView;

/**
 * Acts as the billing listener for its own PurchaseHelper and as the result listener for every
 * dialog it shows.
 */
public class SubscriptionFragment extends Fragment implements ActivityInteractionListener, PurchaseListener, AlertDialogFragment.DialogResultListener {

    private TextView activeNumber;
    private TextView priceLabel;
    private TextView priceFractionLabel;
    private TextView payAsYouGoTextView;
    private TextView activateNumberLabel;
    private TextView changeSelectedNumberLabel;
    private TextView subscriptionTextView;
    private Button subscribeButton;
    private GifImageView progressBar;


    /**
     * Holds getArguments() from onCreateView.
     */
    private Bundle bundle;
    /**
     * These three fields come from the arguments in onCreateView and stay null if the argument
     * Bundle is empty.
     */
    private String selectedAlternativeNumber;
    private String selectedAlternativeNumberId;
    private String selectedAlternativeNumberSkuId;

    private View rootView;
    private Context context;
    private FragmentInteractionListener onActivityFromFragmentInteractionListener;
    /**
     * Null until onSkuQueryResponse finds the subscription SKU; passed as-is to launchBillingFlow.
     */
    private com.android.billingclient.api.SkuDetails subscriptionSkuDetails;

    private PurchaseHelper purchaseHelper;
    /**
     * Static, so it is shared by all instances and kept across fragment recreation; it stays empty
     * until onServiceConnected sets it, and every SKU match in this class compares against it.
     */
    private static String ITEM_SKU_SUBSCRIPTION = "";

    /**
     * One instance is reused by showConnectivityDialog so onFinishDialog can dismiss that same
     * dialog.
     */
    AlertDialogFragment dialogAlert = new AlertDialogFragment();

    /**
     * The argument keys here must match the ones read back in onCreateView.
     */
    public static SubscriptionFragment newInstance(String selectedAlternativeNumber,
                                                   String selectedAlternativeNumberId,
                                                   String selectedAlternativeNumberSkuId) {
        SubscriptionFragment fragment = new SubscriptionFragment();
        Bundle args = new Bundle();
        args.putString("selected_alternative_number", selectedAlternativeNumber);
        args.putString("selected_alternative_number_id", selectedAlternativeNumberId);
        args.putString("selected_alternative_number_sku_id", selectedAlternativeNumberSkuId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityInteraction(Bundle bundle) {

    }


    View.OnClickListener changeSelectedNumberLabelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Returns to the previous back stack entry; it does nothing when no fragment manager
            // is available.
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
        }
    };


    View.OnClickListener subscribeButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The flag is true after handlePurchase and false after onAcknowledge, so true means
            // Play has charged but the backend or acknowledgment step has not finished; the click
            // then retries purchaseDid without a new billing flow.
            if (AppPreferences.isPuechasePaymentDone()) {
                progressBar.setVisibility(View.VISIBLE);
                AppSettings.isPaused = true;
                // Block touches while the purchase request is running
                Objects.requireNonNull(getActivity()).getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                try {
                    // Arguments are written to preferences first because the call below reads them
                    // back from preferences.
                    AppPreferences.setSelectedDid(selectedAlternativeNumber);
                    AppPreferences.setSelectedAlternativeNumberSkuId(selectedAlternativeNumberSkuId);
                    AppPreferences.setSelectedAlternativeNumberId(selectedAlternativeNumberId);
                    ApiClient.purchaseDid(AppPreferences.getSelectedDid(), AppPreferences.getPhoneNumber(), AppPreferences.getSelectedAlternativeNumberId(),
                            AppPreferences.getSelectedAlternativeNumberSkuId(), AppPreferences.getPuechasePackageName(),
                            AppPreferences.getSku(), AppPreferences.getPurchaseToken(),
                            true, AppPreferences.isSelectedDidCountrySmsStatus(),
                            AppPreferences.isSelectedDidCountryRegistrationRequired(),
                            AppPreferences.getSelectedDidCountryOriginalRegistrationRequirements(),
                            getDidPurchaseListener);

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

            } else {
                // A last response code of 0 is taken as a connected billing service; any other
                // code shows a toast instead of launching the flow.
                if (PurchaseHelper.getLastResponseCode() == 0) {
                    purchaseHelper.launchBillingFlow(subscriptionSkuDetails);
                } else {
                    Toast.makeText(context, "service not connected", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };


    private ApiClient.DidPurchaseCallback getDidPurchaseListener = new ApiClient.DidPurchaseCallback() {
        @Override
        public void onDidPurchase(boolean onBalanceTransferWebApi, String value2, String pass, String balance) {
            // The string "error_response" marks a transport failure; the dialog is tagged
            // "purchaseDid" so that confirming it in onFinishDialog replays the request.
            if (value2.equalsIgnoreCase("error_response")) {
                progressBar.setVisibility(View.GONE);
                showConnectivityDialog("purchaseDid");
            } else {
                // On success the password and balance are stored, and only a purchase whose SKU
                // matches the subscription SKU is acknowledged; the progress view stays visible
                // until onAcknowledge hides it.
                if (onBalanceTransferWebApi) {
                    AppPreferences.setUserPassword(pass);
                    AppPreferences.setAccountBalance(balance);
                    if (AppPreferences.getSku().equalsIgnoreCase(ITEM_SKU_SUBSCRIPTION)) {
                        purchaseHelper.acknowledgePurchase(AppPreferences.getPurchaseToken());
                    }
                    AppUtils.logInfo("alden", "onAddSipAccount password received");
                    AppUtils.logInfo("alden", "onAddSipAccount balance: " + balance);
                } else {
                    // This exact message, matched case-insensitively, means the backend already
                    // holds a DID for this token, so account data is fetched through getAllData
                    // instead.
                    if (value2.equalsIgnoreCase("DID already purchase for this transaction")) {
                        try {
                            ApiClient.getAllData(AppPreferences.getPhoneNumber(), AppPreferences.getPurchaseToken(), getAllDataEventListener);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Any other failure restores touch input, clears the pause flag and shows
                        // the failure dialog tagged "purchaseFailed".
                        progressBar.setVisibility(View.GONE);
                        AppSettings.isPaused = false;
                        Objects.requireNonNull(getActivity()).getWindow().clearFlags(
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        showDidPurchaseFailed();
                    }
                }
            }
        }
    };


    private ApiClient.AllDataCallback getAllDataEventListener = new ApiClient.AllDataCallback() {
        @Override
        public void onGetAllData(boolean success, String value2, String value3,
                                 String value4, String value5, String value6, String accountBalance,
                                 String did, String value9, String value10,
                                 String value11, String value12, String value13,
                                 String value14, String value15, boolean isSms,
                                 boolean isRegistrationRequired, boolean isFreeCallingPlan,
                                 String value18, String value19) {

            // Uses the same "error_response" check, but the connectivity dialog gets an empty tag,
            // so onFinishDialog matches neither branch for it.
            if (value2.equalsIgnoreCase("error_response")) {
                progressBar.setVisibility(View.GONE);
                showConnectivityDialog("");
            } else {
                if (success) {
                    AppPreferences.setPort(value15);
                    AppPreferences.setDomain(value14);
                    AppPreferences.setUserPassword(value13);
                    AppPreferences.setAccountBalance(accountBalance);
                    // The backend DID lacks the plus sign, so one is prepended, e.g. "123" is
                    // stored as "+123".
                    AppPreferences.setSelectedDid("+" + did);
                    if(AppPreferences.getSku().equalsIgnoreCase(ITEM_SKU_SUBSCRIPTION)) {
                        purchaseHelper.acknowledgePurchase(AppPreferences.getPurchaseToken());
                    }
                }
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        Fragment parentFragment = getParentFragment();
        // instanceof is false for null, so neither a missing parent nor a null context needs a
        // separate check before falling through.
        if (parentFragment instanceof FragmentInteractionListener) {
            onActivityFromFragmentInteractionListener = (FragmentInteractionListener) parentFragment;
        } else if (context instanceof FragmentInteractionListener) {
            onActivityFromFragmentInteractionListener = (FragmentInteractionListener) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the context stored in onAttach, which runs before onCreate.
        purchaseHelper = new PurchaseHelper(context, this);
        if (!BuildConfig.VERIFY_SSL_CERTIFICATES) {
            PickAlternativeNumberFragment.NukeSSLCerts nukeSSLCerts = new PickAlternativeNumberFragment.NukeSSLCerts();
            nukeSSLCerts.nuke();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.subscription_fragment, container, false);
        // Sets SYSTEM_UI_FLAG_LAYOUT_STABLE on the host window's decor view.
        Objects.requireNonNull(getActivity()).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        bundle = getArguments();
        activateNumberLabel = rootView.findViewById(R.id.activate_number_label);
        // Below Android N the label text is replaced with an HTML-parsed string resource.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            activateNumberLabel.setText(AppUtils.fromHtmlCompat(getContext().getResources().getString(R.string.activate_number_label_lolipop)));
        }
        activeNumber = rootView.findViewById(R.id.active_number);
        priceLabel = rootView.findViewById(R.id.price_label);
        priceFractionLabel = rootView.findViewById(R.id.price_fraction_label);
        payAsYouGoTextView = rootView.findViewById(R.id.pay_as_you_go_label);
        progressBar = rootView.findViewById(R.id.progress_bar);
        if(!AppPreferences.isSelectedDidCountrySmsStatus()) {
            payAsYouGoTextView.setText(getResources().getString(R.string.pay_as_you_go_voice));
        }
        // The price is split at the dot, e.g. "4.99" shows "$4" in one label and "99" in the
        // other.
        priceLabel.setText("$" + getPrice(1, AppPreferences.getSelectedDidCountrySubscriptionPrice()));
        priceFractionLabel.setText(getPrice(2, AppPreferences.getSelectedDidCountrySubscriptionPrice()));
        changeSelectedNumberLabel = rootView.findViewById(R.id.change_selected_number_label);
        subscribeButton = rootView.findViewById(R.id.subscribe_button);

        // newInstance always sets arguments, so bundle is non-null in that path; an empty Bundle
        // leaves the selected-number fields null.
        if (!bundle.isEmpty()) {
            selectedAlternativeNumber = getArguments().getString("selected_alternative_number");
            selectedAlternativeNumberId = getArguments().getString("selected_alternative_number_id");
            selectedAlternativeNumberSkuId = getArguments().getString("selected_alternative_number_sku_id");
        }
        activeNumber.setText(AppUtils.formatPhoneNumber(selectedAlternativeNumber, context));
        changeSelectedNumberLabel.setOnClickListener(changeSelectedNumberLabelClickListener);
        subscribeButton.setOnClickListener(subscribeButtonClickListener);
        return rootView;
    }

    // Returns the whole part (1) or the fractional part (2) of a price such as "4.99"
    private String getPrice(int i, String price) {
        String moneyPrice = "";
        // split takes a regular expression, so the dot is escaped; part 2 requires the price to
        // contain a dot.
        String[] separated = price.split("\\.");
        if (i == 1) {
            moneyPrice = separated[0];
        } else if (i == 2) {
            moneyPrice = separated[1];
        }
        return moneyPrice;
    }

    /**
     * Sends wizard step value 10 to the parent listener; onAcknowledge calls this.
     */
    private void sendResponseToParentActivity() {
        Bundle bundle = new Bundle();
        bundle.putInt("app_wizard_fragment", 10);
        onActivityFromFragmentInteractionListener.onFragmentInteraction(bundle);
    }

    /**
     * Sends wizard step value 4 to the parent; this runs after the user confirms the
     * "purchaseFailed" dialog.
     */
    private void sendResponseForDidCountryFragmentToParentActivity() {
        Bundle bundle = new Bundle();
        bundle.putInt("app_wizard_fragment", 4);
        onActivityFromFragmentInteractionListener.onFragmentInteraction(bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the billing connection opened by the PurchaseHelper created in onCreate.
        purchaseHelper.endConnection();

    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<com.android.billingclient.api.Purchase> purchases) {
        // The response code is not checked; a null list produces no work, and each listed purchase
        // goes through handlePurchase.
        if (purchases != null) {
            for (com.android.billingclient.api.Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
    }

    private void handlePurchase(com.android.billingclient.api.Purchase purchase) {
        // Every detail is persisted, and the payment-done flag is set, before the network call, so
        // a failed or interrupted request can be replayed later from preferences.
        AppPreferences.setPurchaseToken(purchase.getPurchaseToken());
        AppPreferences.setSku(purchase.getSku());
        AppPreferences.setSelectedDid(selectedAlternativeNumber);
        AppPreferences.setSelectedAlternativeNumberSkuId(selectedAlternativeNumberSkuId);
        AppPreferences.setSelectedAlternativeNumberId(selectedAlternativeNumberId);
        AppPreferences.setPuechasePackageName(purchase.getPackageName());
        AppPreferences.setPuechasePaymentDone(true);
        AppUtils.logInfo("alden", "handlePurchase");
        progressBar.setVisibility(View.VISIBLE);
        AppSettings.isPaused = true;
        Objects.requireNonNull(getActivity()).getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        try {
            ApiClient.purchaseDid(selectedAlternativeNumber, AppPreferences.getPhoneNumber(), selectedAlternativeNumberId,
                    selectedAlternativeNumberSkuId, purchase.getPackageName(), purchase.getSku(), purchase.getPurchaseToken(), true,
                    AppPreferences.isSelectedDidCountrySmsStatus(),
                    AppPreferences.isSelectedDidCountryRegistrationRequired(),
                    AppPreferences.getSelectedDidCountryOriginalRegistrationRequirements(),
                    getDidPurchaseListener);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAcknowledge(int serviceResponse, String response) {
        // Clears AppSettings.isNetworkAvailable when it is set.
        if (AppSettings.isNetworkAvailable) {
            AppSettings.isNetworkAvailable = false;
        }
        // Clearing the payment-done flag sends the next subscribe click through the billing flow
        // again rather than the replay path.
        AppPreferences.setSubscribed(true);
        AppPreferences.setPuechasePaymentDone(false);
        sendResponseToParentActivity();
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onConsume(int serviceResponse, String response) {

    }

    @Override
    public void onSkuQueryResponse(List<com.android.billingclient.api.SkuDetails> skuDetailList) {
        // If several entries match, the last one wins; if none matches, subscriptionSkuDetails
        // keeps its earlier value.
        AppUtils.logInfo("alden", "onSkuQueryResponse: " + skuDetailList.toString());
        for (com.android.billingclient.api.SkuDetails skuDetails : skuDetailList) {
            if (skuDetails.getSku().equalsIgnoreCase(ITEM_SKU_SUBSCRIPTION)) {
                subscriptionSkuDetails = skuDetails;
            }
        }
    }

    @Override
    public void onPurchasehistoryResponse(List<com.android.billingclient.api.Purchase> purchaseHistoryRecordList) {

    }


    @Override
    public void onServiceConnected(int serviceResponse) {
        // Requests the subscription purchase history; onPurchasehistoryResponse ignores the
        // result.
        purchaseHelper.queryPurchaseHistory("subs");
        AppUtils.logInfo("alden", "getSubscriptionId: " + AppPreferences.getSelectedDidCountrySubscriptionId());
        AppUtils.logInfo("alden", "getDidSku(Integer.parseInt(AppSharedPreferences.getSubscriptionId())): " + getDidSku(Integer.parseInt(AppPreferences.getSelectedDidCountrySubscriptionId())));
        AppUtils.logInfo("alden", "Integer.parseInt(AppSharedPreferences.getSubscriptionId()): " + Integer.parseInt(AppPreferences.getSelectedDidCountrySubscriptionId()));
        // The stored subscription id must parse as an integer, otherwise Integer.parseInt throws;
        // e.g. "3" maps through getDidSku to the "_did_3" SKU.
        ITEM_SKU_SUBSCRIPTION = getDidSku(Integer.parseInt(AppPreferences.getSelectedDidCountrySubscriptionId()));

        List<String> skuList = new ArrayList<>();
        skuList.add(ITEM_SKU_SUBSCRIPTION);
        if (skuList.size() > 0) {
            purchaseHelper.querySkuDetails(skuList, "subs");
        }
    }

    /**
     * Only ids 1, 2 and 3 map to a SKU; any other id yields null, and equalsIgnoreCase against
     * null is false, so no SKU then matches.
     */
    private String getDidSku(int id) {
        String sku = null;
        if (id == 3) {
            sku = "com_brotecs_phoring_subscription_did_3";
        } else if (id == 2) {
            sku = "com_brotecs_phoring_subscription_did";
        } else if (id == 1) {
            sku = "com_brotecs_phoring_subscription_did_1";
        }
        return sku;
    }

    /**
     * Reuses the shared dialogAlert and makes it non-cancelable, so the user must answer it; the
     * tag is the value onFinishDialog compares against.
     */
    private void showConnectivityDialog(String tag) {
        dialogAlert.setResultListener(this);
        Bundle bundle = new Bundle();
        dialogAlert.setCancelable(false);
        bundle.putString("args_title", getString(R.string.Conncetivity_title));
        bundle.putString("args_message", getString(R.string.Conncetivity_message));
        bundle.putInt("args_type", 5);
        dialogAlert.setArguments(bundle);
        dialogAlert.show(requireActivity().getSupportFragmentManager(), tag);
    }

    @Override
    public void onFinishDialog(Bundle bundle) {
        // Only a positive result is acted on, and the branch is chosen by the dialog tag the
        // dialogs were shown with.
        if (bundle.getBoolean("TAG_RESULT")) {
            if (bundle.getString("TAG_DIALOG_TAG").equals("purchaseDid")) {
                dialogAlert.dismiss();
                progressBar.setVisibility(View.VISIBLE);
                try {
                    // The replay runs only while a Play payment is recorded; otherwise the
                    // progress view is shown with no request behind it.
                    if (AppPreferences.isPuechasePaymentDone()) {
                        ApiClient.purchaseDid(AppPreferences.getSelectedDid(), AppPreferences.getPhoneNumber(), AppPreferences.getSelectedAlternativeNumberId(),
                                AppPreferences.getSelectedAlternativeNumberSkuId(), AppPreferences.getPuechasePackageName(),
                                AppPreferences.getSku(), AppPreferences.getPurchaseToken(),
                                true, AppPreferences.isSelectedDidCountrySmsStatus(),
                                AppPreferences.isSelectedDidCountryRegistrationRequired(),
                                AppPreferences.getSelectedDidCountryOriginalRegistrationRequirements(),
                                getDidPurchaseListener);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            } else if (bundle.getString("TAG_DIALOG_TAG").equals("purchaseFailed")) {
                sendResponseForDidCountryFragmentToParentActivity();
            }
        }
    }

    /**
     * Uses a fresh dialog each time, tagged "purchaseFailed", so confirming it sends the parent
     * back to step value 4.
     */
    private void showDidPurchaseFailed() {
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        alertDialogFragment.setResultListener(this);
        Bundle bundle = new Bundle();
        alertDialogFragment.setCancelable(false);
        bundle.putString("args_title", getString(R.string.did_purchase_error_title));
        bundle.putString("args_message", getString(R.string.did_purchase_error));
        bundle.putInt("args_type", 1);
        alertDialogFragment.setArguments(bundle);
        alertDialogFragment.show(requireActivity().getSupportFragmentManager(), "purchaseFailed");
    }
}
