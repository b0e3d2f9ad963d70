/*
 * Shows a searchable list of cities for the country held in AppSettings.defaultCountryCode and
 * reports the chosen city to a parent fragment or activity. onAttach finds that listener.
 * onCreateView then picks where the cities come from: the state or province in
 * AppSettings.countryCodeInfo, the cities of AppSettings.provisioningInfo when the country has
 * special selections, or else the country's own cities. It also wires the adapter, the search
 * filter and the click handler. A click stores the city in static and AppSettings fields and sends
 * a Bundle that asks for wizard step 3.
 */
package com.sb.app.application.appwizard;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brotecs.phoring.R;
import com.sb.app.application.ActivityInteractionListener;
import com.sb.app.application.AppSettings;
import com.sb.app.application.FragmentInteractionListener;
import com.sb.app.application.util.AlertDialogFragment;
import com.sb.app.autoprovision.DidStateAdapter;
import com.sb.sdk.ProvisioningManager.CountryCode;
import com.sb.sdk.util.AppUtils;
import com.sbsoftphonesdk.BuildConfig;

import java.util.ArrayList;
import java.util.List;

public class DidCityFragment extends Fragment implements ActivityInteractionListener,
		AlertDialogFragment.DialogResultListener{

	/**
	 * Static, so every instance shares these views; onDestroyView nulls them so a torn-down layout
	 * is not kept reachable through the class.
	 */
	private static ListView cityListView;
	public static EditText citySearchText;
	public TextView noMatchesFound;
	public TextView getAnAlternativeNumber;
	private View rootView;
	private TextView label;
	/**
	 * Static selection state; only selectedCity is written here, by the click listener, and
	 * sendResponseToParentActivity reads it back.
	 */
	public static CountryCode selectedCountry=null;
	public static CountryCode.Province selectedProvinceOrState=null;
	public static CountryCode.City selectedCity=null;
	AlertDialogFragment dialogAlert = new AlertDialogFragment();
	private ScrollView scrollView;
	private DidStateAdapter didCityAdapter;
	private FragmentInteractionListener onActivityFromFragmentInteractionListener;
    private List<CountryCode.Province> provinceOrStateList = new ArrayList<>();
	private List<CountryCode.City> cityList = new ArrayList<>();

	/**
	 * Takes the clicked city from the adapter rather than from cityList and stores it both
	 * statically and in AppSettings.countryCodeSelection before sending, because
	 * sendResponseToParentActivity reads selectedCity.
	 */
	AdapterView.OnItemClickListener citySelectListener = (parent, view, position, id) -> {
		DidCityFragment.selectedCity = (CountryCode.City) didCityAdapter.getItem(position);
		AppSettings.countryCodeSelection= DidCityFragment.selectedCity;
		sendResponseToParentActivity();
	};

	/**
	 * Builds a list whose row 0 is a made-up "National" city (id "national"), followed by every
	 * city of the default country in their original order.
	 */
	private List<CountryCode.City> getCityListWithNational() {
		List<CountryCode.City> cityLists = new ArrayList<>();
		CountryCode.City city = new CountryCode.City("National","national");
		cityLists.add(city);
		for (CountryCode.City city1 : AppSettings.defaultCountryCode.getCity()){
			cityLists.add(city1);
		}
		return cityLists;
	}

	public static DidCityFragment newInstance() {
		DidCityFragment fragment = new DidCityFragment();
		return fragment;
	}

	public DidCityFragment(){
		super();
	}

	/**
	 * On each edit, trims the text, toggles the search icon and feeds the trimmed text to the
	 * adapter's filter; for example "  par " becomes "par" (length 3), so the icon is removed and
	 * the list is filtered by "par".
	 */
	TextWatcher citySearchTextWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
			int length = s.toString().trim().length();

			if (length > 0) {
				citySearchText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			} else if (length == 0) {
				citySearchText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search_gray, 0, 0, 0);
			}

			String text = s.toString().trim();
			didCityAdapter.getFilter().filter(text);
			didCityAdapter.notifyDataSetChanged();

		}

		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};
	/**
	 * Closes the keyboard, then packs step 3 with the country code and flag from
	 * AppSettings.defaultCountryCode. Province and city keys are added only when
	 * AppSettings.countryCodeInfo or selectedCity is set. Needs defaultCountryCode to be non-null
	 * and the listener to have been set by onAttach.
	 */
	private void sendResponseToParentActivity(){
		closeKeyboard();
		Bundle args = new Bundle();
		args.putInt("app_wizard_fragment", 3);
		args.putString("did_country_name", AppSettings.defaultCountryCode.getCode());
		args.putString("did_country_flag", AppSettings.defaultCountryCode.getImage());
		if(AppSettings.countryCodeInfo !=null)
			args.putString("selected_state_province_name",AppSettings.countryCodeInfo.getProvinceName());
		if(DidCityFragment.selectedCity !=null){
			args.putString("selected_city_name", DidCityFragment.selectedCity.getCityName());
			args.putString("selected_city_id", DidCityFragment.selectedCity.getCityId());
		}

		onActivityFromFragmentInteractionListener.onFragmentInteraction(args);
	}

	/**
	 * Shows a non-cancelable alert of type 5 under the given tag; because this fragment is
	 * registered as the result listener, the answer arrives in onFinishDialog.
	 */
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
	 * Any failure is swallowed; for instance, when no view has focus, getCurrentFocus returns null
	 * and the resulting exception is caught, so the keyboard simply stays as it is.
	 */
	public void closeKeyboard(){
		try{InputMethodManager inputManager = (InputMethodManager)
				getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);}catch (Exception e){}
	}

	/**
	 * Prefers a parent fragment as the listener over the host context, and throws
	 * ClassCastException when neither implements FragmentInteractionListener, so the fragment
	 * cannot run without somewhere to send its result.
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
		// Resizes the window for the soft keyboard so the search field and list shrink instead of
		// being covered while typing.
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


		cityListView = rootView.findViewById(R.id.did_list_view);
		citySearchText = rootView.findViewById(R.id.country_search);
		noMatchesFound = rootView.findViewById(R.id.no_matches_found);
		noMatchesFound.setVisibility(View.GONE);

		getAnAlternativeNumber = rootView.findViewById(R.id.get_an_alternative_number);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			//noinspection deprecation
			getAnAlternativeNumber.setText(AppUtils.fromHtmlCompat
					(getContext().getResources().getString(R.string.pick_alternative_number_label_lolipop)));
		}
		label = rootView.findViewById(R.id.label);
		label.setText(getString(R.string.please_select_preferred_city));
		scrollView = rootView.findViewById(R.id.scrollView);

		 // The tag is compared without regard to case, so "State", "state" or "PROVINCE" all read
		 // the cities from the province already chosen in AppSettings.countryCodeInfo.
		 if(AppSettings.defaultCountryCode.getLocation_tag().equalsIgnoreCase("state") ||
				 AppSettings.defaultCountryCode.getLocation_tag().equalsIgnoreCase("province")){
			 cityList = AppSettings.countryCodeInfo.getCity();
		}else {
			 // For countries with special selections, copies only the id and name of each
			 // AppSettings.provisioningInfo city into new City objects, which then become the list
			 // shown.
			 if (AppSettings.defaultCountryCode.getSpecialSelection()!=null && AppSettings.defaultCountryCode.getSpecialSelection().size()>0) {
				 List<CountryCode.City> newCityLists=new ArrayList<>();
				 for(int a=0;a<AppSettings.provisioningInfo.getCity().size();a++){
					 CountryCode.City city=new CountryCode.City();
					 city.setCityId(AppSettings.provisioningInfo.getCity().get(a).getCityId());
					 city.setCityName(AppSettings.provisioningInfo.getCity().get(a).getCityName());
					 newCityLists.add(city);
				 }
				 cityList=newCityLists;
			 }else {
				 cityList = AppSettings.defaultCountryCode.getCity();
			 }
		}

		// The adapter wraps whichever cityList was chosen above; with noMatchesFound set as the
		// empty view, the label appears whenever the adapter holds no rows, for example when the
		// search matches nothing.
		didCityAdapter = new DidStateAdapter(getContext(),cityList);
		cityListView.setAdapter(didCityAdapter);
		cityListView.setDivider(getResources().getDrawable(R.drawable.countrycodelistdivider, null));
		cityListView.setOnItemClickListener(citySelectListener);

		citySearchText.addTextChangedListener(citySearchTextWatcher);
		cityListView.setEmptyView(noMatchesFound);
		return rootView;
	}


	/**
	 * Acts only when TAG_RESULT is true: it dismisses the alert and hides the no-matches label.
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

	/**
	 * Clears the static view references set in onCreateView so the next instance starts from a
	 * fresh layout.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		cityListView = null;
		citySearchText = null;
	}

	@Override
	public void onActivityInteraction(Bundle args) {


	}

}
