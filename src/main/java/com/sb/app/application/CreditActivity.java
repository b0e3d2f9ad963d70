/*
 * Sells account credit in three in-app purchase tiers and adds the amount bought to the account
 * balance. When PurchaseHelper reports that its service is connected, the three product ids are
 * queried and their SkuDetails are kept. Tapping a tier panel sets selectedCredit, and Continue
 * launches the billing flow for that tier's details. A completed purchase is saved to
 * AppPreferences and sent to ApiClient.addBalance. On success the new balance is stored and the
 * purchase is consumed, and onConsume then hides the progress animation and closes the screen.
 */
package com.sb.app.application;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.base.BaseActivity;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.brotecs.phoring.R;
import com.sb.sdk.ServiceRegistry;
import com.sb.sdk.billing.PurchaseHelper;
import com.sb.sdk.billing.PurchaseListener;
import com.sb.sdk.util.AppUtils;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import pl.droidsonroids.gif.GifImageView;

public class CreditActivity extends BaseActivity implements PurchaseListener {
    private PurchaseHelper billingHelper;

    private Button continueButton;
    private ImageView fiveDollarImage;
    private ImageView tenDollarImage;
    private ImageView twentyFiveDollarImage;
    private TextView fiveDollarLevel;
    private TextView tenDollarLevel;
    private TextView twentyFiveDollarLevel;
    private LinearLayout lowPriceLayout;
    private LinearLayout midPriceLayout;
    private LinearLayout highPriceLayout;
    private GifImageView progressBar;

    /**
     * Filled by onSkuQueryResponse. Until that response arrives, these fields hold null.
     */
    private SkuDetails fiveDollarSku;
    private SkuDetails tenDollarSku;
    private SkuDetails twentyFiveDollarSku;

    /**
     * Always one of three keys, set by the tier listeners and selectFiveDollar and read by
     * continueClickListener. The default matches the tier highlighted at startup.
     */
    private String selectedCredit = "fiveDollarCredit";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        progressBar = findViewById(R.id.progress_bar);
        // The activity is the PurchaseListener, so connection, query, purchase and consume results
        // arrive in the overrides below.
        billingHelper = new PurchaseHelper(this, this);
        initWidgets();
    }

    private void initWidgets() {
        lowPriceLayout = findViewById(R.id.low_price);
        midPriceLayout = findViewById(R.id.mid_price);
        highPriceLayout = findViewById(R.id.high_price);

        continueButton = findViewById(R.id.phoring_continue);
        fiveDollarImage = findViewById(R.id.five_dollar_img);
        tenDollarImage = findViewById(R.id.ten_dollar_img);
        twentyFiveDollarImage = findViewById(R.id.twenty_five_dollar_img);
        fiveDollarLevel = findViewById(R.id.five_dollar_level);
        tenDollarLevel = findViewById(R.id.ten_dollar_level);
        twentyFiveDollarLevel = findViewById(R.id.twenty_five_dollar_level);

        lowPriceLayout.setOnClickListener(fiveDollarClickListener);
        midPriceLayout.setOnClickListener(tenDollarClickListener);
        highPriceLayout.setOnClickListener(twentyFiveDollarClickListener);
        continueButton.setOnClickListener(continueClickListener);

        Toolbar toolbar = findViewById(R.id.credit_toolbar);
        toolbar.setTitle("Phoring Credit");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Called after the listeners are attached, so the five tier starts out highlighted without
        // a tap.
        selectFiveDollar();
    }

    /**
     * All three panel backgrounds are reset first, then the chosen panel is painted dark blue. In
     * the reverse order, the reset would wipe out the highlight. The chosen circle and label turn
     * white, and the other two become gray and black.
     */
    View.OnClickListener fiveDollarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            resetTierBackgrounds();
            fiveDollarImage.setImageResource(R.drawable.circle_border_white);
            tenDollarImage.setImageResource(R.drawable.circle_border_gray);
            twentyFiveDollarImage.setImageResource(R.drawable.circle_border_gray);
            fiveDollarLevel.setTextColor(getResources().getColor(R.color.white));
            tenDollarLevel.setTextColor(getResources().getColor(R.color.black));
            twentyFiveDollarLevel.setTextColor(getResources().getColor(R.color.black));
            selectedCredit = "fiveDollarCredit";
            lowPriceLayout.
                    setBackground(ServiceRegistry.getContext()
                            .getResources()
                            .getDrawable(R.color.dark_blue,
                                    null));
        }
    };

    /**
     * Same steps as the five tier, with the middle panel highlighted.
     */
    View.OnClickListener tenDollarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            resetTierBackgrounds();
            fiveDollarImage.setImageResource(R.drawable.circle_border_gray);
            tenDollarImage.setImageResource(R.drawable.circle_border_white);
            twentyFiveDollarImage.setImageResource(R.drawable.circle_border_gray);
            fiveDollarLevel.setTextColor(getResources().getColor(R.color.black));
            tenDollarLevel.setTextColor(getResources().getColor(R.color.white));
            twentyFiveDollarLevel.setTextColor(getResources().getColor(R.color.black));
            selectedCredit = "tenDollarCredit";
            midPriceLayout.
                    setBackground(ServiceRegistry.getContext()
                            .getResources()
                            .getDrawable(R.color.dark_blue,
                                    null));
        }
    };

    /**
     * Same steps as the five tier, with the high panel highlighted.
     */
    View.OnClickListener twentyFiveDollarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            resetTierBackgrounds();
            fiveDollarImage.setImageResource(R.drawable.circle_border_gray);
            tenDollarImage.setImageResource(R.drawable.circle_border_gray);
            twentyFiveDollarImage.setImageResource(R.drawable.circle_border_white);
            fiveDollarLevel.setTextColor(getResources().getColor(R.color.black));
            tenDollarLevel.setTextColor(getResources().getColor(R.color.black));
            twentyFiveDollarLevel.setTextColor(getResources().getColor(R.color.white));
            selectedCredit = "twentyFiveDollarCredit";
            highPriceLayout.
                    setBackground(ServiceRegistry.getContext()
                            .getResources()
                            .getDrawable(R.color.dark_blue,
                                    null));
        }

    };

    /**
     * The switch covers every value selectedCredit can hold. Each case passes the SkuDetails kept
     * from the product query.
     */
    View.OnClickListener continueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (selectedCredit) {
                case "fiveDollarCredit":
                    billingHelper.launchBillingFlow(fiveDollarSku);
                    break;
                case "tenDollarCredit":
                    billingHelper.launchBillingFlow(tenDollarSku);
                    break;
                case "twentyFiveDollarCredit":
                    billingHelper.launchBillingFlow(twentyFiveDollarSku);
                    break;
            }
        }
    };

    /**
     * Applies the same state as fiveDollarClickListener without needing a view. It sets the
     * starting selection.
     */
    void selectFiveDollar() {
        resetTierBackgrounds();
        fiveDollarImage.setImageResource(R.drawable.circle_border_white);
        tenDollarImage.setImageResource(R.drawable.circle_border_gray);
        twentyFiveDollarImage.setImageResource(R.drawable.circle_border_gray);
        fiveDollarLevel.setTextColor(getResources().getColor(R.color.white));
        tenDollarLevel.setTextColor(getResources().getColor(R.color.black));
        twentyFiveDollarLevel.setTextColor(getResources().getColor(R.color.black));
        selectedCredit = "fiveDollarCredit";
        lowPriceLayout.
                setBackground(ServiceRegistry.getContext()
                        .getResources()
                        .getDrawable(R.color.dark_blue,
                                null));

    }

    /**
     * The middle panel uses a left-right border drawable, unlike the two outer panels.
     */
    void resetTierBackgrounds() {
        lowPriceLayout.setBackground(ServiceRegistry.getContext()
                .getResources()
                .getDrawable(R.drawable.rectangle_border_gray,
                        null));
        midPriceLayout.setBackground(ServiceRegistry.getContext()
                .getResources()
                .getDrawable(R.drawable.rectangle_border_left_right_gray,
                        null));
        highPriceLayout.setBackground(ServiceRegistry.getContext()
                .getResources()
                .getDrawable(R.drawable.rectangle_border_gray,
                        null));
    }

    /**
     * The token and product id are stored before the server call, so addBalanceListener can read
     * them back when the response arrives.
     */
    private void handlePurchase(Purchase purchase) {
        AppPreferences.setCreditPurchaseToken(purchase.getPurchaseToken());
        AppPreferences.setCreditSku(purchase.getSku());
        AppUtils.logInfo("Milo", "handlePurchase");
        // Stays visible until onConsume runs or the server reports failure.
        progressBar.setVisibility(View.VISIBLE);
        try {
            ApiClient.addBalance(AppPreferences.getPhoneNumber(),
                    purchase.getPackageName(),
                    purchase.getSku(),
                    purchase.getPurchaseToken(),
                    addBalanceListener);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    private ApiClient.AddBalanceCallback addBalanceListener = new ApiClient.AddBalanceCallback() {
        @Override
        public void onAddBalance(boolean statusSuccess, String message, String bal) {
            AppUtils.logInfo("Milo", "getAddBalanceEventListener: " + statusSuccess);
            AppUtils.logInfo("Milo", "getAddBalanceEventListener--->>> balance: " + bal);

            if (statusSuccess) {
                AppPreferences.setAccountBalance(bal);
                // Only the three tier ids are consumed. Consuming is what lets the same product be
                // bought again.
                if (AppPreferences.getCreditSku().equalsIgnoreCase("com_brotecs_phoring_credit_add_tier5")
                        || AppPreferences.getCreditSku().equalsIgnoreCase("com_brotecs_phoring_credit_add_tier10")
                        || AppPreferences.getCreditSku().equalsIgnoreCase("com_brotecs_phoring_credit_add_tier25")) {
                    billingHelper.consumePurchase(AppPreferences.getCreditPurchaseToken());
                }
            } else {
                // On failure the animation is hidden, but the screen stays open and the purchase
                // is not consumed.
                progressBar.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onServiceConnected(int responseCode) {
        // The result arrives in onPurchasehistoryResponse, which does nothing with it.
        billingHelper.queryPurchaseHistory("inapp");

        List<String> skuList = new ArrayList<>();
        skuList.add("com_brotecs_phoring_credit_add_tier5");
        skuList.add("com_brotecs_phoring_credit_add_tier10");
        skuList.add("com_brotecs_phoring_credit_add_tier25");

        if (skuList.size() > 0) {
            billingHelper.querySkuDetails(skuList, "inapp");
        }
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Each purchase in the list goes through handlePurchase, and so through its own addBalance
        // request. A null list is ignored.
        if (purchases != null) {
            AppUtils.logInfo("Milo", "onPurchasesUpdated:  responseCode: " + responseCode + " ||| purchases: " + Objects.requireNonNull(purchases).size());
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
    }

    @Override
    public void onSkuQueryResponse(List<SkuDetails> skuList) {
        // Entries are matched on getSku() against the three tier ids. An id not in the list is skipped.
        for (SkuDetails skuDetails:skuList) {
            if (skuDetails.getSku().equalsIgnoreCase("com_brotecs_phoring_credit_add_tier5")) {
                fiveDollarSku = skuDetails;
            }
            if (skuDetails.getSku().equalsIgnoreCase("com_brotecs_phoring_credit_add_tier10")) {
                tenDollarSku = skuDetails;
            }
            if (skuDetails.getSku().equalsIgnoreCase("com_brotecs_phoring_credit_add_tier25")) {
                twentyFiveDollarSku = skuDetails;
            }
        }
    }

    @Override
    public void onPurchasehistoryResponse(List<Purchase> purchasesList) {

    }

    /**
     * Hides the animation and closes the screen whatever responseCode is.
     */
    @Override
    public void onConsume(int responseCode, String purchaseToken) {
        AppUtils.logInfo("Milo", "Product is ready to buy again");
        progressBar.setVisibility(View.GONE);
        finish();
    }


    @Override
    public void onAcknowledge(int responseCode, String purchaseToken) {

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
