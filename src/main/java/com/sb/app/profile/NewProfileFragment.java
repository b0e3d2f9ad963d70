/*
 * Runs the screen for creating (mode 1) or editing (mode 2) a phone profile that belongs to one
 * manufacturer's cabin router. newInstance packs mode, manufacturer and profile into the
 * arguments, and onCreate reads them back. onCreateView wires the views, and onResume then calls
 * bindCabinSpinner, which picks cabinRouter and calls populateFields to fill the inputs from it.
 * The shared cabinRouter field is read by most methods and changed in place by the switch
 * listeners. When the user taps done, validateInput checks the input, with isExtensionValid for
 * the range and isExtensionRegistered for duplicates, and the built Profile goes to the host
 * ProfileDetailsActivity.
 */
package com.sb.app.profile;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brotecs.phoring.R;
import com.sb.app.application.AppBootstrap;
import com.sb.app.application.widget.CustomSpinner;
import com.sb.app.profile.model.AccountProfile;
import com.sb.app.profile.model.ProfileGroup;
import com.sb.app.profile.model.ProtocolProfile;
import com.sb.sdk.ServiceRegistry;
import com.sb.sdk.dbmanager.ProfileDataModel;
import com.sb.sdk.profilemanager.ProfileMetaDataParser;
import com.sb.sdk.profilemanager.DialPlan;
import com.sb.sdk.profilemanager.Profile;
import com.sb.sdk.profilemanager.ConnectionMode;
import com.sb.sdk.profilemanager.ProfileType;
import com.sb.sdk.router.PassengerClass;
import com.sb.sdk.router.RouterProfile;
import com.sb.sdk.util.AppUtils;
import com.sb.sdk.util.JsonConverter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NewProfileFragment extends Fragment {

    /**
     * Bundle keys written by newInstance and read back by onCreate; both sides must use the same
     * strings.
     */
    private static final String ARG_MANUFACTURER = "manufacture_name";
    private static final String ARG_PROFILE = "profile";
    private static final String ARG_MODE = "mode";

    //<editor-fold desc="Private Vars">
    View rootView;
    private Context context;
    private EditText profileNameInput;
    private EditText extensionInput;
    private Switch inbandSwitch;
    private Switch rfcSwitch;
    private EditText passwordInput;
    private EditText domainInput;
    private TextView protocolLabel;
    private CustomSpinner protocolSpinner;
    private TextView dialPlansLink;
    private Switch secureCallSwitch;
    private Button doneButton;
    //</editor-fold>

    private ProfileDetailsActivity activity;

    private TextView cabinRouterName;


    private ImageView manufacturerLogo;
    private ProgressBar progressBar;


    private boolean needsRefresh;

    /**
     * Filled from the bundled profiles.json by isExtensionValid in edit mode; it stays null until
     * that load succeeds.
     */
    private List<ProfileGroup> manufacturers;

    /**
     * Manufacturer passed in the arguments; its cabin router array supplies the routers offered on
     * this screen.
     */
    private ProfileGroup manufacturer;
    /**
     * Router currently chosen; it is null until bindCabinSpinner or a spinner selection sets it,
     * and the switch listeners write to this object directly.
     */
    private AccountProfile cabinRouter;
    /**
     * Profile being edited; it may be null when creating, and populateFields reads its name in
     * mode 2.
     */
    private Profile profile;
    private TextView passwordLabel;


    /**
     * Set by populateFields and never cleared, so isInitialized reports whether the fields were
     * filled at least once.
     */
    private boolean initialized;
    CustomSpinner cabinSpinner;
    /**
     * Stays null unless populateFields shows the protocol spinner; the mode 1 done path falls back
     * to SIP when it is null.
     */
    private ProtocolProfile selectedProtocol = null;
    /**
     * 1 creates a profile and 2 edits one; it keeps this default when the arguments carry no mode.
     */
    private int mode = 1;


    /**
     * Turns "begin-end" into begin plus "-" plus AppUtils.getRangeEnd(begin, end, 60), e.g.
     * "100-199" becomes "100-" followed by that computed end. Input without a hyphen gives "", and
     * parts that are not numbers throw NumberFormatException.
     */
    private String buildRange(String n) {
        String[] nar = n.split("-");

        if (nar.length > 1) {
            int begin = Integer.valueOf(nar[0]);
            int end = AppUtils.getRangeEnd(begin, Integer.valueOf(nar[1]), 60);
            return String.valueOf(begin) + "-" + String.valueOf(end);
        } else {
            return "";
        }
    }


    /**
     * Check if extensions fits provided ranges
     *
     * @param extension the extension to check
     * @return boolean for valid or invalid
     */
    private boolean isExtensionValid(String extension) {
        // Works on a local so the asset lookup below can swap in the shipped router definition
        // without replacing the field.
        AccountProfile _cabinRouter = cabinRouter;


        // Router names "custom" and "generic" (any case, exact match) skip every range check.
        if (_cabinRouter.getProfileName().toLowerCase().equals("custom") ||
                _cabinRouter.getProfileName().toLowerCase().equals("generic")) {

            // offline
            return true;

        } else {

            // In edit mode an auto-discover profile is accepted as is; any other profile has its
            // router definition reloaded from the profiles.json asset, so the range checked is the
            // shipped one.
            if (mode == 2) {
                if (profile != null && profile.getSipProfileType() == ConnectionMode.AUTO_DISCOVER) {
                    return true;
                }

                // Load profiles from assets json
                try {
                    // Reads the whole asset into a buffer sized by available() and decodes it as
                    // UTF-8; any failure is only printed, and manufacturers keeps its previous
                    // value.
                    InputStream is = context.getAssets().open("profiles.json");
                    int size = is.available();
                    byte[] buffer = new byte[size];
                    is.read(buffer);
                    is.close();
                    String jsonString = new String(buffer, "UTF-8");
                    manufacturers = Arrays.asList(JsonConverter.fromJsonArray(jsonString, ProfileGroup[].class, "manufacturer"));
                    AppUtils.logInfo("NewProfileFragment", "list: " + "" + Arrays.asList(manufacturers).toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // The labeled break leaves both loops at the first router whose manufacturer name
                // and profile name both match exactly (case-sensitive); with no match,
                // _cabinRouter keeps the field's router.
                manufacturerLoop:
                for (ProfileGroup mfr : manufacturers) {
                    if (mfr.getName().equals(manufacturer.getName())) {
                        for (AccountProfile cr : mfr.getCabinRouter()) {
                            if (cr.getProfileName().equals(cabinRouter.getProfileName())) {
                                _cabinRouter = cr;
                                break manufacturerLoop;
                            }
                        }
                    }
                }

            }

            // A router extension of the form "min-max" gives the accepted range min to
            // getRangeEnd(min, max, 60). For example, with "100-199" the input "99" fails because
            // it is below 100. Without a hyphen, valid stays false and the hint in the toast is
            // empty.
            String x = _cabinRouter.getExtension();
            boolean valid = false;
            String explanation = new String();
            String[] xar = x.split("-");
            if (xar.length > 1) {
                int min = Integer.valueOf(xar[0]);
                int max = Integer.valueOf(xar[1]);
                // Only digits reach here; a number beyond int range is out of range.
                int alt = AppUtils.getRangeEnd(min, max, 60);
                try {
                    int ext = Integer.valueOf(extension);
                    valid = ext <= alt && ext >= min;
                } catch (NumberFormatException e) {
                    valid = false;
                }
                explanation = String.valueOf(min).concat("-").concat(String.valueOf(alt));
            }

            // A router extension of "guest" (any case) accepts every input; it is checked before
            // the toast, so such routers never show the range hint.
            if (x.toLowerCase().equals("guest")) {
                return true;
            } else if (!valid) {
                Toast.makeText(getContext(), "Try extensions ranging ".concat(explanation), Toast.LENGTH_SHORT).show();
            }
            return valid;
        }

    }

    /**
     * Builds the base profile for edit mode. A blank name falls back to the manufacturer name, and
     * the port is the text after the first colon of the domain, e.g. "pbx:5060" gives "5060" and
     * "pbx" gives "".
     */
    private Profile collectProfile() {
        String profileName = profileNameInput.getText().toString().trim().length() > 0 ? profileNameInput.getText().toString().trim() : manufacturer.getName();
        String password = passwordInput.getText().toString().trim();
        String domain = domainInput.getText().toString().trim();
        String port = TextUtils.isEmpty(domain) || !domain.contains(":") ? "" : domain.split(":")[1];

        Profile newProfile;

        // if the cabin router did not change just return a copy of the existing profile
        // else create new object
        if (profile != null && ProfileMetaDataParser.getCabin(profile.getMetaData()).equals(cabinRouter.getProfileName())) {
            newProfile = profile.copy();
        } else {
            newProfile = new Profile();

            // saves the manufacturer and cabin router metadata
            // for this profile and set it to the new profile
            String metaData = ProfileMetaDataParser.getMetaDataString(manufacturer.getName(),
                    cabinRouter.getProfileName());
            newProfile.setMetaData(metaData);

            // this controls how the sip would connect
            // if the cabinRouter is custom/generic
            // use offline otherwise use auto discover
            if (cabinRouter.getProfileName().toLowerCase().equals("custom") ||
                    cabinRouter.getProfileName().toLowerCase().equals("generic")) {
                newProfile.setSipProfileType(ConnectionMode.OFFLINE);
            } else {
                newProfile.setSipProfileType(ConnectionMode.AUTO_DISCOVER);
            }
            // dial plans for this profile
            ArrayList<DialPlan> dialPlansList = new ArrayList<>();
            for (DialPlan dialPlan : cabinRouter.getDialplan()) {
                dialPlansList.add(dialPlan);
            }
            newProfile.setDialPlans(dialPlansList);
            newProfile.setProfileType(ProfileType.NONE);
        }

        // These four values are set on both the copied and the new profile; the done handler then
        // overwrites them again with its own trimmed inputs.
        newProfile.setName(profileName);
        newProfile.setPassword(password);
        newProfile.setDomain(domain);
        newProfile.setPort(port);

        return newProfile;
    }

    /**
     * Fills every input from cabinRouter and re-enables the done button. It needs a non-null
     * cabinRouter, and in mode 2 a non-null profile. It runs from onCreateView and
     * bindCabinSpinner in edit mode, on each spinner pick, and from the done handler when
     * needsRefresh is set.
     */
    private void populateFields() {
        initialized = true;
        doneButton.setEnabled(true);
        cabinRouterName.setText(cabinRouter.getProfileName());

        if (mode == 1) {
            profileNameInput.setText(cabinRouter.getProfileName());

        }else{
            profileNameInput.setText(profile.getName());
        }
        if (mode == 1) {


            ArrayList<RouterProfile> routerProfiles = new ArrayList<>();
            boolean isProfile = false;

            for (RouterProfile r : routerProfiles) {
                if (r.getName().toLowerCase().equals(cabinRouter.getProfileName().toLowerCase())) {
                    isProfile = true;
                    break;
                }
            }
            String cabinExt = new String();
            if (isProfile) {
                cabinExt = buildRange(cabinRouter.getExtension());
            } else {
                cabinExt = cabinRouter.getExtension();
            }

            if (TextUtils.isEmpty(cabinExt)) {
                extensionInput.setText(cabinRouter.getExtension());
            } else {
                extensionInput.setText(cabinExt);
            }
        } else {
            extensionInput.setText(cabinRouter.getExtension());
        }

        // Auto-discover profiles being edited get their name, extension, password and domain
        // fields locked.
        if (mode == 2 && profile != null) {
            if (profile.getSipProfileType().getValue() == ConnectionMode.AUTO_DISCOVER.getValue()) {
                profileNameInput.setEnabled(false);
                extensionInput.setEnabled(false);
                passwordInput.setEnabled(false);
                domainInput.setEnabled(false);
                passwordInput.setEnabled(false);
            }
        }

        // The protocol picker appears only in mode 1 when the manufacturer or router name contains
        // "custom" or "generic" (substring match). It offers SIP then IAX with SIP preselected,
        // and its listener keeps selectedProtocol current.
        if (mode == 2) {
            protocolSpinner.setVisibility (View.GONE);
            protocolLabel.setVisibility (View.GONE);
        } else if (!manufacturer.getName().toLowerCase().contains("custom") &&
                !manufacturer.getName().toLowerCase().contains("generic") &&
                !cabinRouter.getProfileName().toLowerCase().contains("custom") &&
                !cabinRouter.getProfileName().toLowerCase().contains("generic")) {
            protocolSpinner.setVisibility (View.GONE);
            protocolLabel.setVisibility (View.GONE);
        } else {
            protocolSpinner.setVisibility (View.VISIBLE);
            protocolLabel.setVisibility (View.VISIBLE);

            List<ProtocolProfile> protocolTypes = new ArrayList<>();
            ProtocolProfile SIP = new ProtocolProfile(ProfileType.SIP);
            ProtocolProfile IAX = new ProtocolProfile(ProfileType.IAX);

            protocolTypes.add(SIP);
            protocolTypes.add(IAX);

            protocolSpinner.setItems(protocolTypes);
            selectedProtocol = new ProtocolProfile(protocolTypes.get(0).getProtocol());
            protocolSpinner.setItemSelectListener(selected -> {
                AppUtils.logInfo("NewProfileFragment", "selected protocol: " + selected.toString());
                selectedProtocol = (ProtocolProfile) selected;
            });
            protocolSpinner.setSelection(selectedProtocol);
        }

        // Password, domain and the three switches are filled from cabinRouter in both modes, not
        // from profile.
        passwordInput.setText(cabinRouter.getPassword());
        domainInput.setText(cabinRouter.getDomain());
        secureCallSwitch.setChecked(cabinRouter.isSecuredVoice());
        inbandSwitch.setChecked(cabinRouter.isInBand());
        rfcSwitch.setChecked(cabinRouter.isOutband());


        // Opens the dial plan screen for the chosen router, passing its profile id as the
        // "profileId" extra; each call to populateFields replaces this listener.
        dialPlansLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BaseDialPlanActivity.class);
                intent.putExtra("profileId", cabinRouter.getProfileId());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            }
        });

    }

    public NewProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity stays null unless the host is a ProfileDetailsActivity, and the done handler
        // then does nothing.
        context = getContext();
        if (getActivity() instanceof ProfileDetailsActivity)
            activity = (ProfileDetailsActivity) getActivity();

        if (getArguments() != null) {
            manufacturer = getArguments().getParcelable(ARG_MANUFACTURER);
            profile = getArguments().getParcelable(ARG_PROFILE);
            mode = getArguments().getInt(ARG_MODE, mode);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Dereferences activity directly, so the host must be a ProfileDetailsActivity by the time
        // the view is created.
        activity.showToolbar();

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_new_profile, container, false);
        ((TextView) rootView.findViewById(R.id.profile_name_label)).setTypeface(Typeface.DEFAULT_BOLD);
        ((TextView) rootView.findViewById(R.id.profile_name_label)).setTypeface(Typeface.DEFAULT_BOLD);
        ((TextView) rootView.findViewById(R.id.text_profile_password_label)).setTypeface(Typeface.DEFAULT_BOLD);

        ((TextView) rootView.findViewById(R.id.text_profile_domain_label)).setTypeface(Typeface.DEFAULT_BOLD);
        ((TextView) rootView.findViewById(R.id.text_profile_extension_label)).setTypeface(Typeface.DEFAULT_BOLD);
        manufacturerLogo = rootView.findViewById(R.id.manufacturer_logo);
        cabinRouterName = rootView.findViewById(R.id.text_cabin_router_name);
        cabinRouterName.setTypeface(Typeface.DEFAULT_BOLD);
        profileNameInput = rootView.findViewById(R.id.text_profile_name);
        protocolLabel = rootView.findViewById(R.id.text_profile_protocol_label);
        protocolSpinner = rootView.findViewById(R.id.spinner_profile_protocol);
        extensionInput = rootView.findViewById(R.id.text_profile_extension);
        passwordInput = rootView.findViewById(R.id.text_profile_password);
        passwordLabel = rootView.findViewById(R.id.text_profile_password_label);
        passwordLabel.setTypeface(Typeface.DEFAULT_BOLD);
        domainInput = rootView.findViewById(R.id.text_profile_domain);
        dialPlansLink = rootView.findViewById(R.id.text_profile_dial_plans);
        doneButton = rootView.findViewById(R.id.button_profile_done);
        doneButton.setTypeface(Typeface.DEFAULT_BOLD);
        secureCallSwitch = rootView.findViewById(R.id.secure_call_switch);
        inbandSwitch = rootView.findViewById(R.id.inband_switch);
        rfcSwitch = rootView.findViewById(R.id.switch_rfc);

        progressBar = rootView.findViewById(R.id.new_profile_progress);

        // Looks the logo up by manufacturer name; when no drawable matches, the layout's own image
        // stays.
        Drawable logo = getManufacturerLogo(manufacturer.getName());

        if (logo != null) {
            manufacturerLogo.setImageDrawable(logo);
        }

        // Edit mode fills the fields right away from the manufacturer's first router;
        // bindCabinSpinner does the same again in onResume.
        if (mode == 2) {
            dialPlansLink.setVisibility(View.VISIBLE);

            if (manufacturer.getCabinRouter() != null) {
                cabinRouter = manufacturer.getCabinRouter()[0];
                populateFields();
            }
        }


        // isPressed filters out the setChecked calls made by populateFields, so only a user tap
        // writes to the router object.
        secureCallSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isPressed()) {
                    cabinRouter.setSecuredVoice(isChecked);
                }
            }
        });

        inbandSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isPressed()) {
                    cabinRouter.setInBand(isChecked);
                }
            }
        });


        rfcSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isPressed()) {
                    cabinRouter.setOutband(isChecked);
                }
            }
        });

        // Reads the trimmed inputs and derives the port as in collectProfile.
        doneButton.setOnClickListener(v -> {

            String profileName = profileNameInput.getText().toString().trim();
            String _extension = extensionInput.getText().toString().trim();
            String _password = passwordInput.getText().toString().trim();
            String _domain = domainInput.getText().toString().trim();
            String _port = TextUtils.isEmpty(_domain) || !_domain.contains(":") ? "" : _domain.split(":")[1];
            boolean _secure = secureCallSwitch.isChecked();


            if (activity != null) {
                if (needsRefresh) {

                    // populate fields
                    populateFields();
                    needsRefresh = false;
                } else {
                    if (validateInput(_extension, _domain, profileName)) {


                        // Shows progress and disables done before handing off; only populateFields
                        // turns the button back on.
                        progressBar.setVisibility(View.VISIBLE);
                        doneButton.setEnabled(false);

                        if (mode == 1) {

                            if (cabinRouter == null) {
                                Toast.makeText(getContext(), "Please select cabin router.", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // Mode 1 always builds a fresh offline profile with in-band and
                            // out-band off whatever the switches show, and records the
                            // manufacturer and router names in its metadata.
                            Profile p = new Profile();
                            p.setName(profileName);

                            p.setPhoneNumber(_extension);
                            p.setPassword(_password);
                            p.setDomain(_domain);
                            p.setPort(_port);
                            p.setEnabled(true);
                            p.setActive(true);
                            p.setSecuredCall(_secure);
                            p.setDefault(false);
                            p.setInBand(false);
                            p.setOutBand(false);
                            p.setSipProfileType(ConnectionMode.OFFLINE);
                            p.setMetaData(ProfileMetaDataParser.getMetaDataString(manufacturer.getName(), cabinRouter.getProfileName()));
                            p.setTimestamp(AppUtils.currentUnixTime());
                            p.setModified(true);

                            // Passenger class and protocol come from the passed profile when there
                            // is one; otherwise they are NONE and the picked protocol, or SIP.
                            if (profile != null) {
                                p.setPassengerClass(profile.getPassengerClass());
                                p.setProfileType(profile.getProfileType());
                            } else {
                                p.setPassengerClass(PassengerClass.NONE.getValue());
                                if (selectedProtocol != null) {
                                    p.setProfileType(selectedProtocol.getProtocol());
                                }else{
                                    p.setProfileType(ProfileType.SIP);
                                }
                            }

                            activity.onNewProfileAdded(cabinRouter, p);
                        } else if (mode == 2) {
                            // get old profile
                            Profile p = collectProfile();
                            p.setName(profileName);
                            p.setPhoneNumber(_extension);
                            p.setPassword(_password);
                            p.setDomain(_domain);
                            p.setPort(_port);
                            p.setEnabled(true);
                            p.setActive(true);
                            p.setSecuredCall(_secure);
                            p.setTimestamp(AppUtils.currentUnixTime());
                            p.setModified(true);


                            // save profile
                            activity.saveEditedProfile(p);

                        }


                    }
                }
            }


        });

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebinds the router spinner on every resume, using the view kept from onCreateView.
        bindCabinSpinner(rootView);
    }

    /**
     * Edit mode and custom/generic manufacturers (substring match) take the first router and hide
     * the spinner. Other manufacturers show all routers and wait for a pick, so cabinRouter can
     * stay null and validateInput rejects done.
     */
    private void bindCabinSpinner(View view) {
        cabinSpinner = view.findViewById(R.id.spinner_cabin_router);
        List<AccountProfile> cabins = Arrays.asList(manufacturer.getCabinRouter());
        if (mode == 2) {
            if (manufacturer.getCabinRouter() != null) {
                cabinRouter = manufacturer.getCabinRouter()[0];
                cabinSpinner.setVisibility(View.GONE);
                populateFields();
            }
        } else {

            if (manufacturer.getName().toLowerCase().contains("custom") ||
                    manufacturer.getName().toLowerCase().contains("generic")) {

                cabinRouter = cabins.get(0);
                doneButton.setEnabled(true);

                cabinSpinner.setVisibility(View.GONE);

                populateFields();
            } else {

                cabinSpinner.setVisibility(View.VISIBLE);
                cabinSpinner.setItems(cabins);
                cabinSpinner.setItemSelectListener (new CustomSpinner.OnItemSelectListener() {
                    @Override
                    public void onItemSelected (Object item) {
                        AppUtils.logInfo ("NewProfileFragment", "selected item: " + item.toString());
                        cabinRouter = (AccountProfile) item;
                        populateFields();

                    }
                });
            }
        }
    }

    /**
     * Looks up the manufacturer logo drawable
     *
     * @param manufacturerName of the manufacturer
     * @return drawable, or null if none exists
     */
    public Drawable getManufacturerLogo(String manufacturerName) {
        if (manufacturerName != null) {
            // Whitespace is stripped first, then "generic" maps to "custom" and "sdr" to
            // "satcomdirect". For example, "Generic Box" becomes "GenericBox" and then "custom",
            // and the lookup is for ic_manufacturer_md_custom.
            manufacturerName = manufacturerName.replaceAll("\\s+", "");

            if (manufacturerName.toLowerCase().contains("generic")) {
                manufacturerName = "custom";
            }

            if (manufacturerName.toLowerCase().contains("sdr")) {
                manufacturerName = "satcomdirect";
            }

            String resourceName = "ic_manufacturer_md_" + manufacturerName.toLowerCase();
            Resources resources = context.getResources();
            int resId = resources.getIdentifier(resourceName, "drawable", context.getPackageName());
            // getIdentifier returns 0 when no drawable has that name, which is reported as null.
            if (resId == 0) {
                return null;
            } else {
                return resources.getDrawable(resId);
            }
        }

        return null;
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param mode         1 new profile, 2 edit existing profile
     * @param manufacturer Manufacturer model
     * @param profile      profile model, nullable
     * @return A new instance of fragment NewProfileFragment
     */
    public static NewProfileFragment newInstance(int mode, ProfileGroup manufacturer, Profile profile) {
        NewProfileFragment fragment = new NewProfileFragment();
        // mode is stored on the instance and in the arguments bundle.
        fragment.mode = mode;
        // The bundle is what onCreate reads, so the mode stored here decides the mode after the
        // fragment is recreated.
        Bundle args = new Bundle();
        args.putInt(ARG_MODE, mode);
        args.putParcelable(ARG_MANUFACTURER, manufacturer);
        args.putParcelable(ARG_PROFILE, profile);
        fragment.setArguments(args);
        return fragment;
    }

    // fragment utils
    public int getMode() {
        return mode;
    }


    public boolean isInitialized() {
        return initialized;
    }


    /**
     * Checks run in order and stop at the first failure, each showing its own toast. The order is:
     * a router must be chosen, extension and domain must be non-empty, the extension must not be
     * the placeholder label, it must be digits only, and it must lie in the router's range. A
     * custom/generic router then needs a profile name; any other router needs an extension that no
     * other stored profile has at the same domain.
     */
    private boolean validateInput(String _extension, String _domain, String profileName) {


        if (cabinRouter == null) {
            Toast.makeText(getContext(), "Please select cabin router.", Toast.LENGTH_SHORT).show();
            return false;
        }else {

            // matches("") is true only for the empty string; the extension placeholder label from
            // resources is treated as empty too.
            if (_extension.matches("") || _domain.matches("") ||
                    _extension.equals(getResources().getString(R.string.label_select_extension))) {
                Toast.makeText(getContext(), "Extension or Domain Field can not be empty.", Toast.LENGTH_SHORT).show();
                return false;
            } else if (!_extension.matches("^[0-9]*$")) {
                Toast.makeText(getContext(), "Invalid Extension", Toast.LENGTH_SHORT).show();
                return false;
            } else if (!isExtensionValid(_extension)) {
                return false;
            } else if (cabinRouter.getProfileName().toLowerCase().equals("custom") ||
                    cabinRouter.getProfileName().toLowerCase().equals("generic")) {
                if (profileName.isEmpty()) {
                    Toast.makeText(getContext(), "Profile Name Field can not be empty.", Toast.LENGTH_SHORT).show();
                    return false;
                }
            } else if (isExtensionRegistered(_extension, _domain)) {
                Toast.makeText(getContext(), "Extension is already registered", Toast.LENGTH_SHORT).show();
                return false;
            }


        }

        return true;
    }

    /**
     * True when another stored profile already has this extension at this domain. The profile
     * being edited does not count.
     */
    private boolean isExtensionRegistered(String extension, String domain) {
        // Makes sure the app's services are set up before the database is read through
        // ServiceRegistry.
        AppBootstrap.ensureInitialized();
        for (ProfileDataModel stored : ServiceRegistry.getDatabase().profileDAOManager.getProfiles()) {
            // A match needs an exact, case-sensitive equal extension and server address; when
            // editing, the stored row with the same id is skipped.
            if ((profile == null || stored.getId() != profile.getId())
                    && extension.equals(stored.getExtension()) && domain.equals(stored.getServer_address())) {
                return true;
            }
        }
        return false;
    }
}
