/*
 * Lists the countries where numbers can be bought, filtered by purchase state, lets the user
 * search them, and turns the picked country into the next wizard step for the parent. The pick
 * goes to AppSettings.defaultCountryCode, its voice and SMS flags and subscription id and price go
 * to AppPreferences, and for countries without states specialTypeCountry rebuilds
 * AppSettings.provisionedNumbers with one entry per number type offered. The step sent depends on
 * these: 7 for state or province countries, 9 when two or more number types exist, 8 when a city
 * must be chosen, otherwise 3 with the country and an optional National city.
 */
package com.sb.app.application.appwizard;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brotecs.phoring.R;
import com.sb.app.application.ActivityInteractionListener;
import com.sb.app.application.AppPreferences;
import com.sb.app.application.AppSettings;
import com.sb.app.application.FragmentInteractionListener;
import com.sb.app.application.util.AlertDialogFragment;
import com.sb.app.autoprovision.DidCountryAdapter;
import com.sb.sdk.ProvisioningManager.CountryCode;
import com.sb.sdk.ProvisioningManager.SpecialType;
import com.sb.sdk.util.AppUtils;
import com.sbsoftphonesdk.BuildConfig;

import java.util.ArrayList;
import java.util.List;

public class DidCountryFragment extends Fragment implements ActivityInteractionListener,
        AlertDialogFragment.DialogResultListener{
    private ListView countryListView;
    public static EditText countrySearchText;
    public TextView noMatchesFound;
    public TextView getAnAlternativeNumber;
    public LinearLayout didCountrySearchContainer;
    /**
     * Static, so the last clicked row position outlives this instance; it is written on every
     * click.
     */
    private static int selectedCountryPosition=0;
    private View rootView;
    private CountryCode selectedCountry =null;
    private CountryCode.Province selectedProvinceOrState =null;
    private CountryCode.City selectedCity =null;
    private CountryCode selectedCountryCode = null;
    AlertDialogFragment dialogAlert = new AlertDialogFragment();
    private ScrollView scrollView;
    private DidCountryAdapter countryAdapter;
    /**
     * Scratch objects reused while specialTypeCountry builds entries; each is reassigned before it
     * is filled.
     */
    private SpecialType specialType,tempType;
    private FragmentInteractionListener onActivityFromFragmentInteractionListener;
    private List<CountryCode.Province> provinceOrStateList = new ArrayList<>();
    private List<CountryCode.City> cityList = new ArrayList<>();

    /**
     * Stores the pick in AppSettings.defaultCountryCode, which DidCityFragment later reads for its
     * cities, code and flag, and then sends the response.
     */
    AdapterView.OnItemClickListener countrySelectListener = (parent, view, position, id) -> {
        selectedCountryPosition = position;
        DidCountryFragment.this.selectedCountry = (CountryCode) countryAdapter.getItem(position);
        AppSettings.defaultCountryCode = DidCountryFragment.this.selectedCountry;
        sendResponseToParentActivity();
    };

    /**
     * Keeps only countries whose isDidStatus is true. After a purchase, it further requires the
     * stored SKU to equal, ignoring case, the SKU that getDidSku maps from the country's voice
     * group or voice+SMS group. Example: a stored SKU ending "_did_1" keeps a country with voice
     * group 1 but drops one whose groups are 2 and 3. Before a purchase, every available country
     * is kept.
     */
    private List<CountryCode> getCountry(){
       List<CountryCode> countryCodes= AppPreferences.getAlternativeNumberCountryList();
       List<CountryCode> filterCountryCodes=new ArrayList<>();
        for (int a=0;a<countryCodes.size();a++){
            if(countryCodes.get(a).isDidStatus()) {
                if (AppPreferences.isPuechasePaymentDone()) {
                    if (AppPreferences.getSku().equalsIgnoreCase(getDidSku(countryCodes.get(a).getVoice_subscription_group())) ||
                            AppPreferences.getSku().equalsIgnoreCase(getDidSku(countryCodes.get(a).getVoice_sms_subscription_group()))) {
                        filterCountryCodes.add(countryCodes.get(a));
                    }
                } else {
                    filterCountryCodes.add(countryCodes.get(a));
                }
            }
        }
        // Logs the name of each kept country under the "DidFilter" tag.
        for (CountryCode countryCode : filterCountryCodes) {
            Log.wtf("DidFilter", "filtered country: " + countryCode.getName());
        }
        return filterCountryCodes;
    }

    public static DidCountryFragment newInstance() {
        DidCountryFragment fragment = new DidCountryFragment();
        return fragment;
    }

    public DidCountryFragment(){
        super();

    }

    /**
     * Same trim, icon toggle and filter logic as the city search: an empty trimmed text restores
     * the search icon and filters with "".
     */
    TextWatcher countrySearchTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            int length = s.toString().trim().length();

            if (length > 0) {
                countrySearchText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else if (length == 0) {
                countrySearchText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search_gray, 0, 0, 0);
            }

            String text = s.toString().trim();
            countryAdapter.getFilter().filter(text);
            countryAdapter.notifyDataSetChanged();
        }

        public void beforeTextChanged(CharSequence s, int start, int count,int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * Saves the voice and SMS flags first, then chooses the step. State or province countries go
     * to step 7. For other countries, the earlier province is cleared and provisionedNumbers is
     * rebuilt before the step is chosen from its size.
     */
    private void sendResponseToParentActivity(){
        closeKeyboard();
        AppPreferences.setSelectedDidCountryVoiceStatus(selectedCountry.isVoice());
        AppPreferences.setSelectedDidCountrySmsStatus(selectedCountry.isSms());
        Bundle args = new Bundle();
        // Subscription id and price are written only for voice+SMS or voice-only countries; for an
        // SMS-only country the values stored earlier are left in place.
        if(selectedCountry.getLocation_tag().equalsIgnoreCase("state") || selectedCountry.getLocation_tag().equalsIgnoreCase("province")){
            args.putInt("app_wizard_fragment", 7);
            if(selectedCountry.isVoice() && selectedCountry.isSms()) {
                AppPreferences.setSelectedDidCountrySubscriptionId(String.valueOf(selectedCountry.getVoice_sms_subscription_group()));
                AppPreferences.setSelectedDidCountrySubscriptionPrice(String.valueOf(selectedCountry.getVoice_sms_subscription_price()));
            }
            if(selectedCountry.isVoice() && !selectedCountry.isSms()) {
                AppPreferences.setSelectedDidCountrySubscriptionId(String.valueOf(selectedCountry.getVoice_subscription_group()));
                AppPreferences.setSelectedDidCountrySubscriptionPrice(String.valueOf(selectedCountry.getVoice_subscription_price()));
            }

        }else{
            // Clears any province from an earlier pick, since DidCityFragment adds a province name
            // whenever AppSettings.countryCodeInfo is non-null.
            AppSettings.countryCodeInfo =null;
            specialTypeCountry(selectedCountry);
            // The size check reads the list that specialTypeCountry has just rebuilt; two or more
            // number types, such as Local plus National, lead to step 9, where a type is chosen.
            if(AppSettings.provisionedNumbers!=null && AppSettings.provisionedNumbers.size()>=2){
                args.putInt("app_wizard_fragment", 9);
            }else{
                // Step 8 is used only when the country has at least one city and allows city
                // selection; otherwise it goes straight to step 3.
                if(selectedCountry.getCity()!=null && selectedCountry.getCity().size()>0 && selectedCountry.isCitySelection()){
                    args.putInt("app_wizard_fragment", 8);
                }else{
                    args.putInt("app_wizard_fragment", 3);
                    args.putString("did_country_name", selectedCountry.getCode());
                    args.putString("did_country_flag", selectedCountry.getImage());
                    // Uses the same "National"/"national" name and id pair as the made-up first
                    // row in DidCityFragment.getCityListWithNational.
                    if(selectedCountry.isNational()) {
                        args.putString("selected_city_name", "National");
                        args.putString("selected_city_id", "national");
                    }
                }

                // Repeats the subscription writes already done in specialTypeCountry, so the
                // stored id and price match the chosen country on this path too.
                if(selectedCountry.isVoice() && selectedCountry.isSms()) {
                    AppPreferences.setSelectedDidCountrySubscriptionId(String.valueOf(selectedCountry.getVoice_sms_subscription_group()));
                    AppPreferences.setSelectedDidCountrySubscriptionPrice(String.valueOf(selectedCountry.getVoice_sms_subscription_price()));
                }
                if(selectedCountry.isVoice() && !selectedCountry.isSms()) {
                    AppPreferences.setSelectedDidCountrySubscriptionId(String.valueOf(selectedCountry.getVoice_subscription_group()));
                    AppPreferences.setSelectedDidCountrySubscriptionPrice(String.valueOf(selectedCountry.getVoice_subscription_price()));
                }
            }
        }
        onActivityFromFragmentInteractionListener.onFragmentInteraction(args);
    }

    private void showConnectivityDialog(String tag) {
        dialogAlert.setResultListener(this);
        Bundle args = new Bundle();
        dialogAlert.setCancelable(false);
        args.putString("args_title", getString(R.string.Conncetivity_title));
        args.putString("args_message",
                getString(R.string.Conncetivity_message));
        args.putInt("args_type", 5);
        dialogAlert.setArguments(args);
        dialogAlert.show(getActivity().getSupportFragmentManager(),
                tag);
    }


    /**
     * Rebuilds AppSettings.provisionedNumbers from scratch: the list must already exist, since it
     * is cleared, not created. One SpecialType is built from the country itself, and its cities
     * are copied by id and name only.
     */
    private void specialTypeCountry(CountryCode countryCodes){
        specialType =new SpecialType();
        AppSettings.provisionedNumbers.clear();
        specialType.setVoice(countryCodes.isVoice());
        specialType.setSms(countryCodes.isSms());
        specialType.setCitySelection(countryCodes.isCitySelection());
        if(countryCodes.isCitySelection()){
            List<SpecialType.City>  cityList=new ArrayList<>();
            for (int a=0;a<countryCodes.getCity().size();a++){
                SpecialType.City city =new SpecialType.City();
                city.setCityId(countryCodes.getCity().get(a).getCityId());
                city.setCityName(countryCodes.getCity().get(a).getCityName());
                cityList.add(city);
            }
            specialType.setCity(cityList);
        }
        specialType.setNationalSelection(countryCodes.isNational());
        specialType.setDefaultSelection(countryCodes.isDefaultSelection());
        // The voice+SMS group and price are used only when both flags are set; every other
        // combination, SMS-only included, takes the voice-only group and price.
        if(countryCodes.isVoice() && countryCodes.isSms()) {
            specialType.setSubscriptionGroup(countryCodes.getVoice_sms_subscription_group());
            specialType.setSubscriptionPrice(countryCodes.getVoice_sms_subscription_price());
        }else{
            specialType.setSubscriptionGroup(countryCodes.getVoice_subscription_group());
            specialType.setSubscriptionPrice(countryCodes.getVoice_subscription_price());
        }

        if(countryCodes.isVoice() && countryCodes.isSms()) {
            AppPreferences.setSelectedDidCountrySubscriptionId(String.valueOf(countryCodes.getVoice_sms_subscription_group()));
            AppPreferences.setSelectedDidCountrySubscriptionPrice(String.valueOf(countryCodes.getVoice_sms_subscription_price()));
        }
        if(countryCodes.isVoice() && !countryCodes.isSms()) {
            AppPreferences.setSelectedDidCountrySubscriptionId(String.valueOf(countryCodes.getVoice_subscription_group()));
            AppPreferences.setSelectedDidCountrySubscriptionPrice(String.valueOf(countryCodes.getVoice_subscription_price()));
        }
        // A default selection of 1 adds a single "Mobile" entry. Otherwise a "Local" entry is
        // added if the country allows city selection, plus a "National" entry if it offers
        // national numbers. Example: city selection on, national on, default 0 gives two entries,
        // so sendResponseToParentActivity sends step 9.
        if(countryCodes.isDefaultSelection()==1){
            specialType.setType("Mobile");
            AppSettings.provisionedNumbers.add(specialType);
        }else {
            if(countryCodes.isCitySelection()){
                specialType.setType("Local");
                AppSettings.provisionedNumbers.add(specialType);
            }
            if(countryCodes.isNational()){
                // Sets the National type and clears the cities on a copy, because specialType may
                // already be in the list as the Local entry.
                tempType = specialType.copy();
                tempType.setType("National");
                tempType.setCity(null);
                tempType.setCitySelection(false);
                AppSettings.provisionedNumbers.add(tempType);
            }
        }

        // Each special selection adds its own entries by the same Mobile, Local or National rules.
        // The cities and subscription values always come from the country, chosen by the
        // selection's voice and SMS flags. The only shown caller passes selectedCountry, so the
        // guard and the loop read the same list.
        if(countryCodes.getSpecialSelection()!=null && countryCodes.getSpecialSelection().size() > 0) {
            for (CountryCode.SpecialSelection specialSelection : selectedCountry.getSpecialSelection()) {
                specialType = new SpecialType();
                specialType.setVoice(specialSelection.isVoice());
                specialType.setSms(specialSelection.isSms());
                specialType.setCitySelection(specialSelection.isCitySelection());
                if (specialSelection.isCitySelection()) {
                    List<SpecialType.City> cityList = new ArrayList<>();
                    for (int a = 0; a < countryCodes.getCity().size(); a++) {
                        SpecialType.City city = new SpecialType.City();
                        city.setCityId(countryCodes.getCity().get(a).getCityId());
                        city.setCityName(countryCodes.getCity().get(a).getCityName());
                        cityList.add(city);
                    }
                    specialType.setCity(cityList);
                }
                specialType.setNationalSelection(specialSelection.isNationalSelection());
                specialType.setDefaultSelection(specialSelection.getDefaultSelection());
                if(specialSelection.isVoice() && specialSelection.isSms()) {
                    specialType.setSubscriptionGroup(countryCodes.getVoice_sms_subscription_group());
                    specialType.setSubscriptionPrice(countryCodes.getVoice_sms_subscription_price());
                }else{
                    specialType.setSubscriptionGroup(countryCodes.getVoice_subscription_group());
                    specialType.setSubscriptionPrice(countryCodes.getVoice_subscription_price());
                }
                if (specialSelection.getDefaultSelection() == 1) {
                    specialType.setType("Mobile");
                    AppSettings.provisionedNumbers.add(specialType);
                } else {
                    if (specialSelection.isCitySelection()) {
                        specialType.setType("Local");
                        AppSettings.provisionedNumbers.add(specialType);
                    }
                    if (specialSelection.isNationalSelection()) {
                        tempType = specialType.copy();
                        tempType.setType("National");
                        tempType.setCity(null);
                        tempType.setCitySelection(false);
                        AppSettings.provisionedNumbers.add(tempType);
                    }
                }
            }
        }
    }

    /**
     * Exceptions are swallowed; with no focused view, getCurrentFocus returns null and the failure
     * is ignored.
     */
    public void closeKeyboard(){
        try{InputMethodManager inputManager = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);}catch (Exception e){}
    }

    /**
     * Listener lookup prefers the parent fragment, then the host context, and throws
     * ClassCastException if neither implements FragmentInteractionListener.
     */
    @Override
    public void onAttach(Context context) {
        if(context==null) {
            context=getContext();
        }

        super.onAttach(context);
        Fragment parent = getParentFragment();
        if (parent != null && parent instanceof FragmentInteractionListener) {
            onActivityFromFragmentInteractionListener = (FragmentInteractionListener) parent;
        } else if ( context != null && context instanceof FragmentInteractionListener) {
            onActivityFromFragmentInteractionListener = (FragmentInteractionListener) context;
        }else {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resizes the window for the soft keyboard so the search box and list stay visible while
        // typing.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (!BuildConfig.STRICT_SSL) {
            new PickAlternativeNumberFragment.NukeSSLCerts();
            PickAlternativeNumberFragment.NukeSSLCerts.nuke();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView =  inflater.inflate(R.layout.activity_country_code, container, false);

        countryListView = rootView.findViewById(R.id.did_list_view);
        countrySearchText = rootView.findViewById(R.id.country_search);
        noMatchesFound = rootView.findViewById(R.id.no_matches_found);
        noMatchesFound.setVisibility(View.GONE);



        getAnAlternativeNumber = rootView.findViewById(R.id.get_an_alternative_number);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            //noinspection deprecation
            getAnAlternativeNumber.setText(AppUtils.fromHtmlCompat
                    (getContext().getResources().getString(R.string.pick_alternative_number_label_lolipop)));
        }
        scrollView = rootView.findViewById(R.id.scrollView);

        // The adapter is filled once from getCountry, so the purchase and SKU filter is applied
        // each time the view is created.
        countryAdapter = new DidCountryAdapter(getContext(), getCountry(),"bitmap");
        countryListView.setAdapter(countryAdapter);
        countryListView.setDivider(getResources().getDrawable(R.drawable.countrycodelistdivider, null));
        countryListView.setOnItemClickListener(countrySelectListener);
        countryListView.setOnTouchListener(listener);
        countrySearchText.addTextChangedListener(countrySearchTextWatcher);
        countryListView.setEmptyView(noMatchesFound);
        return rootView;
    }

    // Keeps the list scrolling inside its parent scroll container
    private View.OnTouchListener listener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            v.performClick();
            // Stops the enclosing scroll container from stealing the gesture; returning false
            // still lets the list handle the event itself.
            v.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        }
    };

    /**
     * Acts only on a true TAG_RESULT: it dismisses the alert and hides the no-matches label.
     */
    @Override
    public void onFinishDialog(Bundle bundle) {
        boolean goBack = bundle.getBoolean("TAG_RESULT");
        if (goBack) {
            dialogAlert.dismiss();
            noMatchesFound.setVisibility(View.GONE);
            String s=bundle.getString("TAG_DIALOG_TAG");
            s.equals("CountryList");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        // The static field is cleared only if it still points at this view's search box, so a
        // newer instance that has already replaced it keeps its reference.
        if (rootView != null && countrySearchText == rootView.findViewById(R.id.country_search)) {
            countrySearchText = null;
        }
        countryListView = null;
        super.onDestroyView();
    }

    @Override
    public void onActivityInteraction(Bundle args) {


    }

    /**
     * Maps subscription groups 3, 2 and 1 to their SKU strings; any other number gives null, which
     * getCountry's equalsIgnoreCase comparison never matches.
     */
    private String getDidSku(int s){
        if(s==3) {
            return "com_brotecs_phoring_subscription_did_3";
        }
        else if(s==2) {
            return "com_brotecs_phoring_subscription_did";
        }
        else if(s==1) {
            return "com_brotecs_phoring_subscription_did_1";
        }
        return null;
    }
}
