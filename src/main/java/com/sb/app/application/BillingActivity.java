/*
 * Lists one billing row per month since the account was created, plus a final "Phoring Out" row,
 * and opens the matching invoice PDF when a row is picked. onCreate builds the row list from the
 * stored creation date before the list view is set up, because the adapter is made from that list.
 * onItemClick shows a progress dialog and asks ApiClient for the invoice. pdfCallback then either
 * opens the file in a PDF viewer or shows an error toast, and dismisses the dialog in both cases.
 * The dialog is held in one field, which each progress method replaces.
 */
package com.sb.app.application;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brotecs.phoring.R;
import com.sb.app.application.util.BillingAdapter;
import com.sb.app.application.util.BillingRow;
import com.sb.app.application.widget.InProgressDialog;
import com.sb.sdk.util.AppUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BillingActivity extends AppCompatActivity implements InProgressDialog.DismissListener {
    RecyclerView recyclerView;
    List<BillingRow> items;
    BillingAdapter adapter;

    private InProgressDialog progressDialog;
    /**
     * Receives the downloaded invoice. A null file is treated as a connection error. Either way,
     * the dialog shown by onItemClick is closed here.
     */
    private ApiClient.InvoiceCallback pdfCallback = new ApiClient.InvoiceCallback() {
        @Override
        public void onInvoiceReady(boolean responseCode, File pdf) {
            if (pdf != null) {
                AppUtils.logInfo("Nadia", "onBillingPdf: " + pdf);
                Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                // The authority string must match a FileProvider declared in the app manifest, or
                // getUriForFile throws IllegalArgumentException.
                Uri pdfUri = FileProvider.getUriForFile(BillingActivity.this.getApplicationContext(),
                        "com.brotecs.phoring.provider",
                        pdf);
                pdfIntent.setDataAndType(pdfUri, "application/pdf");
                // Without this grant, the outside viewer could not read the content URI handed to
                // it.
                pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(pdfIntent);

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

            } else {
                Toast.makeText(BillingActivity.this,
                        "Connection Error",
                        Toast.LENGTH_SHORT)
                        .show();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);
        // The list must exist before initWidgets hands it to the adapter.
        loadBillingItems();
        initWidgets();
    }

    @Override
    public void onCancelled() {
        // Reached through the dialog's DismissListener, because each progress dialog is built with
        // this activity as its listener.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    // Calendar.MONTH is zero-based while the given month is one-based.
    public int monthsSince(int year, int month) {
        Calendar now = Calendar.getInstance();
        int diffMonth = now.get(Calendar.MONTH) - month;
        int diffYear = now.get(Calendar.YEAR) - year;
        // Example: creation month 3 and current Calendar.MONTH 5 (June) in the same year give 12*0
        // + 5 - 3 = 2, one less than the three months that separate March and June.
        return 12 * diffYear + diffMonth;
    }

    private String formatMonth(int year, int month) {
        String ret;
        switch (month) {
            case 1:
                ret = "Jan, " + year;
                break;
            case 2:
                ret = "Feb, " + year;
                break;
            case 3:
                ret = "Mar, " + year;
                break;
            case 4:
                ret = "Apr, " + year;
                break;
            case 5:
                ret = "May, " + year;
                break;
            case 6:
                ret = "Jun, " + year;
                break;
            case 7:
                ret = "Jul, " + year;
                break;
            case 8:
                ret = "Aug, " + year;
                break;
            case 9:
                ret = "Sep, " + year;
                break;
            case 10:
                ret = "Oct, " + year;
                break;
            case 11:
                ret = "Nov, " + year;
                break;
            default:
                // Any month outside 1 to 11, including 12, 0 or 13, is labelled "Dec".
                ret = "Dec, " + year;
        }
        return ret;
    }

    private void loadBillingItems() {
        // The list is created before parsing, so if parsing fails the adapter still gets an empty
        // list instead of null.
        items = new ArrayList<>();
        String accountDate = AppPreferences.getAccountCreateDate();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        Date date = null;
        try {
            date = dateFormat.parse(accountDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date == null) {
            Toast.makeText(this, "Could not find a valid date", Toast.LENGTH_SHORT).show();
            // Returning here also skips the "Phoring Out" row, so no rows are shown at all.
            return;
        }
        int month = Integer.parseInt((String) DateFormat.format("MM", date));
        int year = Integer.parseInt((String) DateFormat.format("yyyy", date));
        // With creation month 3 and current Calendar.MONTH 5 (June), currentSize is 2. The loop
        // then runs index 0 to 3 and adds four rows: Mar, Apr, May and Jun.
        int currentSize = monthsSince(year, month);
        int index = 0;
        // One subscription row per month, from the account's first month up to the current one
        while (index <= currentSize + 1) {
            // The rollover is done before formatting, so month 12 is followed by "Jan" of the next
            // year rather than by month 13.
            if (month >= 13) {
                month = 1;
                year++;

            }
            items.add(new BillingRow("Subscription", "" + formatMonth(year, month)));
            month++;
            index++;
        }
        // Added after the loop, so this row is always last.
        items.add(new BillingRow("Phoring Out", ""));
    }

    /**
     * Turns a row label such as "Jun, " plus a year back into year + "-6" for the invoice request.
     * The month is not zero-padded.
     */
    private String formatBillingDate(String date) {

        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM, yyyy", Locale.US);

        Date d = null;
        try {
            d = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        int month = Integer.parseInt((String) DateFormat.format("MM", d));
        int year = Integer.parseInt((String) DateFormat.format("yyyy", d));

        return year + "-" + month;

    }

    private void showPhoringOutProgress() {
        progressDialog = new InProgressDialog(this,
                getString(R.string.downloading_phoring_out_history_message), this);
        // Touches outside the dialog do not close it. It is closed by the callback, the catch in
        // onItemClick, or onCancelled.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    private void showSubscriptionProgress() {
        progressDialog = new InProgressDialog(this,
                getString(R.string.downloading_subscription_history_message), this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    private void initWidgets() {
        recyclerView = findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BillingAdapter(this, items);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        Toolbar toolbar = findViewById(R.id.billing_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

    }

    /**
     * Rows of type "Phoring Out" request the invoice with an empty date. Every other row sends its
     * month in the year-month form built by formatBillingDate.
     */
    public void onItemClick(int position) {

        try {

            if (items.get(position).getType().equals("Phoring Out")) {
                showPhoringOutProgress();
                ApiClient.downloadInvoice(AppPreferences.getPhoneNumber(),
                        "",
                        this,
                        pdfCallback);
            } else {

                showSubscriptionProgress();
                ApiClient.downloadInvoice(AppPreferences.getPhoneNumber(),
                        formatBillingDate(items.get(position).getDate()),
                        this,
                        pdfCallback);
                AppUtils.logInfo("Nadia", "customer number: " + AppPreferences.getPhoneNumber());

            }
        } catch (MalformedURLException e) {
            e.printStackTrace();

            // The dialog was already shown before the call threw, and no callback will come to
            // close it.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
