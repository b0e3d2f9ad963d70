/*
 * Builds the About screen: a list of rows made from a title string array paired with fixed values,
 * rendered by an adapter that shows either a row's value or a details indicator, plus a
 * non-selectable footer. Rows are built by index in onCreate, and the click listener acts on list
 * positions 3 and 4, so row order and those positions must stay in step.
 */
package com.sb.app.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brotecs.phoring.R;
import com.sbsoftphonesdk.BuildConfig;
import com.sb.sdk.util.AppUtils;
import app.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class About extends BaseActivity {
    private static final String TAG = About.class.getSimpleName();
    private String buildInfo = "Build: ";

    /**
     * Indexes the title array directly, so the item-count resource must not exceed that array's
     * length or this throws ArrayIndexOutOfBoundsException.
     */
    private static String getItemTitle(Context context, int i) {
        return context.getResources().getStringArray(R.array.godirect_about_item_titles)[i];
    }

    /**
     * One list row; a null info marks a row that opens another screen rather than showing a value.
     */
    class AboutListItem {
        String title;
        String info;

        public AboutListItem(String title, String info) {
            this.title = title;
            this.info = info;
        }

        @Override
        public String toString() {
            return "AboutListObject{" +
                    "title='" + title + '\'' +
                    ", info='" + info + '\'' +
                    '}';
        }
    }

    class AboutRowAdapter extends ArrayAdapter {
        Context context;
        int layoutResId;
        List<AboutListItem> items;

        public AboutRowAdapter(Context context, int layoutResId, List<AboutListItem> items) {
            super(context, layoutResId, items);
            this.context = context;
            this.layoutResId = layoutResId;
            this.items = items;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            // A recycled row is reused as passed in, so both branches below set both visibilities
            // to clear state left by an earlier item.
            if (row == null)
                row = LayoutInflater.from(context).inflate(layoutResId, parent, false);

            AboutListItem item = items.get(position);
            ((TextView) row.findViewById(R.id.title)).setText(item.title);

            TextView info = row.findViewById(R.id.info);
            ImageView openDetails = row.findViewById(R.id.open_details);
            // For example, row 2 shows the build number text with the indicator hidden, while rows
            // 3 and 4 have null info, so the text hides and open_details shows.
            if (item.info != null) {
                info.setVisibility(View.VISIBLE);
                openDetails.setVisibility(View.GONE);
                info.setText(item.info);
            } else {
                info.setVisibility(View.GONE);
                openDetails.setVisibility(View.VISIBLE);
            }

            return row;
        }
    }

    @Override
    protected void onCreate(Bundle intent) {
        super.onCreate(intent);
        setContentView(R.layout.activity_about);

        final int numberOfItems = getBaseContext().getResources().getInteger(R.integer.godirect_about_item_count);

        final List<AboutListItem> listItems = new ArrayList<AboutListItem>(numberOfItems);
        for (int i = 0; i < numberOfItems; i++) {
            AboutListItem item = null;
            // Index 0 takes the app name, 1 a fixed version literal, 2 the build number, and 3 and
            // 4 no value, so they render as openable rows.
            if (i == 0) {
                item = new AboutListItem(
                        getItemTitle(getBaseContext(), i),
                        getBaseContext().getResources().getString(R.string.app_name));
            } else if (i == 1) {
                item = new AboutListItem(
                        getItemTitle(getBaseContext(), i),
                        "1.3.6");
            } else if (i == 2) {
                item = new AboutListItem(
                        getItemTitle(getBaseContext(), i),
                        String.valueOf(BuildConfig.BUILD_NUMBER));
            }  else if (i == 3) {
                item = new AboutListItem(
                        getItemTitle(getBaseContext(), i),
                        null);
            } else if (i == 4) {
                item = new AboutListItem(
                        getItemTitle(getBaseContext(), i),
                        null);
            }
            // The list holds exactly i items at this point, so inserting at i appends and keeps
            // list index equal to row index.
            listItems.add(i, item);
        }

        ListView list = findViewById(R.id.list);
        AboutRowAdapter adapter = new AboutRowAdapter(getBaseContext(), R.layout.row_list_about, listItems);

        final LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        // Older ListView versions require the footer to be added before setAdapter, and
        // isSelectable false keeps it out of clicks; with no header, clicked positions match item
        // indices.
        list.addFooterView(inflater.inflate(R.layout.footer_about, null, false), null, false);
        list.setOnItemClickListener(itemClickListener);
        list.setAdapter(adapter);
    }

    @Override
    public void onPause() {
        AppUtils.logInfo("Big_day", "onPause");
        super.onPause();
        Bundle bundle = new Bundle();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AppUtils.logInfo("Big_day", "position: " + position);

            // Positions 3 and 4 open the terms-of-use and privacy screens, each with the
            // bind_with_service extra set to true.
            if (position == 3) {
                Intent i = new Intent(About.this, LicenseAgreementActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("bind_with_service", true);
                About.this.startActivity(i);
            } else if (position == 4) {
                Intent i = new Intent(About.this, PrivacyStatementActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("bind_with_service", true);
                About.this.startActivity(i);
            }
        }
    };
}
