/*
 * Lets the user pick a manufacturer profile group when the host is ProfileDetailsActivity.
 * Building the view posts a task that reads profiles.json from assets, parses its "manufacturer"
 * array into ProfileGroup objects and fills the spinner. Picking an item stores it as
 * selectedManufacturer. In the FALCONTALK flavor that pick only enables the done button, and a
 * click on it forwards the choice. In other flavors the pick is forwarded to the activity at once.
 */
package com.sb.app.profile;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brotecs.phoring.R;
import com.sb.app.application.widget.CustomSpinner;
import core.env.app.config.AppBuildConfig;
import core.env.app.config.AppFlavor;
import com.sb.app.profile.model.ProfileGroup;
import com.sb.sdk.util.AppUtils;
import com.sb.sdk.util.JsonConverter;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class ManufacturerListFragment extends Fragment {

    private Context context;
    /**
     * Stays null when the host is another activity. In that case a selection is stored but never
     * forwarded.
     */
    private ProfileDetailsActivity profileDetailsActivity;

    private Button doneButton;

    private List<ProfileGroup> manufacturers;

    /**
     * Null until the spinner reports a pick; a done click before then does nothing.
     */
    private ProfileGroup selectedManufacturer;
    private Handler handler;


    public ManufacturerListFragment() {
        // Required empty public constructor
    }

    public static ManufacturerListFragment newInstance() {
        return new ManufacturerListFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.context = getContext();
        // Bound to the looper of the thread running onCreate, so posted work runs later on that
        // thread, after onCreateView has returned.
        handler = new Handler(Looper.myLooper());

        if(getActivity() instanceof ProfileDetailsActivity) {
            profileDetailsActivity = (ProfileDetailsActivity) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_manufacture_list, container, false);

        TextView manuHeader = rootView.findViewById(R.id.label_manufacturer_selection);
        manuHeader.setTypeface(Typeface.DEFAULT_BOLD);

        // The load is only posted here, so doneButton below is assigned before any spinner
        // callback can use it.
        loadManufacturers(rootView);

        doneButton = rootView.findViewById(R.id.button_profile_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (profileDetailsActivity != null && selectedManufacturer != null) {
                    profileDetailsActivity.onManufacturerSelected(selectedManufacturer);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /*
    -------------------------------------------------------
    ---- Local helper methods:
    -------------------------------------------------------
     */

    private void loadManufacturers(View rootView) {
        synchronized (rootView) {

            // Parsing and spinner setup happen inside this posted task, not during this call.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        InputStream inputStream = context.getAssets().open("profiles.json");
                        int size = inputStream.available();
                        byte[] buffer = new byte[size];
                        inputStream.read(buffer);
                        inputStream.close();
                        String json = new String(buffer, "UTF-8");
                        // Reads the "manufacturer" array of the JSON as ProfileGroup objects. Any
                        // exception while reading or parsing is printed, and manufacturers then
                        // stays as it was, null on a first load.
                        manufacturers = Arrays.asList(JsonConverter.fromJsonArray(json, ProfileGroup[].class, "manufacturer"));
                        AppUtils.logInfo("ManufactureList", "list: " + Arrays.asList(manufacturers).toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    CustomSpinner manufacturerSpinner = rootView.findViewById(R.id.spinner_manufacturer);

                    // The spinner is filled and wired only when parsing produced a list; otherwise
                    // it stays empty.
                    if (manufacturers != null) {
                        manufacturerSpinner.setItems(manufacturers);

                        manufacturerSpinner.setItemSelectListener(new CustomSpinner.OnItemSelectListener() {

                            @Override
                            public void onItemSelected(Object item) {
                                AppUtils.logInfo("ManufactureList", "selected item: " + item.toString());
                                // Stored even without a ProfileDetailsActivity host, so the done
                                // button can still see it.
                                selectedManufacturer = (ProfileGroup) item;

                                if (profileDetailsActivity != null) {
                                    // FALCONTALK requires an explicit done tap, so a pick only
                                    // enables the button. Other flavors forward the pick
                                    // immediately.
                                    if (AppBuildConfig.flavor == AppFlavor.FALCONTALK) {
                                        doneButton.setEnabled(true);
                                    } else {
                                        profileDetailsActivity.onManufacturerSelected(selectedManufacturer);
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }
    }
}
