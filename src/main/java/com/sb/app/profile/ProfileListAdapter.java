/*
 * Feeds a ListView from one flat list of profiles in which some entries act as section headers,
 * using two row layouts: a detailed account row and a header row. The constructor and setProfiles
 * send each entry either to addHeader, which records its index in headerPositions, or to
 * addProfile; getItemViewType then checks those indices to pick the layout. Account rows grey out
 * disabled profiles, highlight the index given to setSelectedPosition, and connect the enable
 * switch and secure button to the ProfileActionListener, which also blocks edits while a call is
 * active. The secure dialog reports back through profileChangeListener, which forwards to the same
 * listener and redraws the list.
 */
package com.sb.app.profile;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.brotecs.phoring.R;
import com.sb.app.application.util.ProfileSecureDialog;
import com.sb.sdk.profilemanager.ConnectionMode;
import com.sb.sdk.profilemanager.Profile;
import com.sb.sdk.profilemanager.ProfileMetaDataParser;
import com.sb.sdk.profilemanager.ProfileType;

import java.util.ArrayList;
import java.util.TreeSet;

public class ProfileListAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Rows in display order, with headers and accounts mixed; an index here is the adapter
     * position.
     */
    private ArrayList<Profile> profiles = new ArrayList<>();
    /**
     * Positions in profiles that hold headers. addHeader records the current size before
     * appending, so these stay aligned because entries are only ever appended in order.
     */
    private TreeSet<Integer> headerPositions = new TreeSet<>();
    /**
     * -1 means no row is highlighted.
     */
    private int selectedPosition = -1;
    /**
     * May be null; each use checks it first. With no listener, switch taps report nothing and the
     * secure button opens its dialog without a call check.
     */
    private ProfileActionListener actionListener;
    /**
     * Given to every ProfileSecureDialog; it forwards the edited profile to the listener, then
     * rebinds all rows from current profile state.
     */
    ProfileSecureDialog.ProfileSecureListener profileChangeListener = new ProfileSecureDialog.ProfileSecureListener() {
        @Override
        public void onProfileChanged(Profile profile) {
            if (actionListener != null) {
                actionListener.onProfileChanged(profile);
            }
            notifyDataSetChanged();
        }
    };

    /**
     * Sorts the incoming entries into headers and accounts in one pass, so header indices match
     * positions in profiles. profileList must be non-null, since the enhanced for loop
     * dereferences it.
     */
    public ProfileListAdapter(Context context, ArrayList<Profile> profileList, ProfileActionListener actionListener) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.actionListener = actionListener;
        for (Profile profile : profileList) {
            if (profile.isHeader()) {
                addHeader(profile);
            } else {
                addProfile(profile);
            }
        }
    }

    /**
     * The context must be a FragmentActivity, or the cast throws. The dialog receives the profile
     * through its argument Bundle and reports back through profileChangeListener, not to this
     * adapter directly.
     */
    private void showSecureDialog(Profile selectedProfile) {
        FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        ProfileSecureDialog addAccountPopup = new ProfileSecureDialog();
        addAccountPopup.setListener(profileChangeListener);
        Bundle bundle = new Bundle();
        bundle.putString("args_title", context.getResources().getString(R.string.secure_btn_title));
        bundle.putParcelable("args_profile", selectedProfile);
        bundle.putInt("args_type", 0);
        addAccountPopup.setArguments(bundle);
        addAccountPopup.show(fragmentManager, "Secure Voice");
    }

    @Override
    public Profile getItem(int position){
        return profiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the row index and change when setProfiles
        // reorders entries.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is an account row and type 1 a header. This count must cover the values from
        // getItemViewType, so the ListView only hands back a convertView of the same layout.
        return 2;
    }

    @Override
    public int getCount() {
        return profiles.size();
    }

    @Override
    public int getItemViewType(int position) {
        return headerPositions.contains(position) ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a row and caches its child views in a ViewHolder only when no recycled view is
        // passed; otherwise the holder is read back from the tag. A recycled row keeps its earlier
        // state, so the binding below explicitly resets visibility, text and colours for each
        // mode.
        Profile profile = profiles.get(position);
        ViewHolder rowHolder;
        View rowView = convertView;
        int profileType = getItemViewType(position);
        if (rowView == null) {
            rowHolder = new ViewHolder();
            switch (profileType) {
                case 0:
                    rowView = inflater.inflate(R.layout.list_row_account_manually, null);
                    rowHolder.rowView = rowView;
                    rowHolder.logoImage = rowView.findViewById(R.id.manufacturer_logo);
                    rowHolder.nameText = rowView.findViewById(R.id.text_cabin_router_name);
                    // Typefaces are set once at inflation and persist across recycling.
                    rowHolder.nameText.setTypeface(Typeface.DEFAULT_BOLD);
                    rowHolder.statusLabel = rowView.findViewById(R.id.status_label);
                    rowHolder.statusData = rowView.findViewById(R.id.status_data);
                    rowHolder.extensionLabel = rowView.findViewById(R.id.extension_label);
                    rowHolder.extensionData = rowView.findViewById(R.id.extension_data);
                    rowHolder.domainLabel = rowView.findViewById(R.id.domain_label);
                    rowHolder.domainData = rowView.findViewById(R.id.domain_data);
                    rowHolder.enabledSwitch = rowView.findViewById(R.id.switch_enabled);
                    rowHolder.secureButton = rowView.findViewById(R.id.button_secure_status);
                    rowHolder.secureButton.setTypeface(Typeface.DEFAULT_BOLD);
                    rowHolder.displayNameLayout = rowView.findViewById(R.id.account_display_name_layout);
                    rowHolder.displayNameData = rowView.findViewById(R.id.display_name);
                    rowHolder.displayNameLabel = rowView.findViewById(R.id.display_name_label);
                    rowHolder.ringGroupLayout = rowView.findViewById(R.id.account_ring_group_layout);
                    rowHolder.ringGroupData = rowView.findViewById(R.id.ring_group);
                    rowHolder.ringGroupLabel = rowView.findViewById(R.id.ring_group_label);
                    break;
                case 1:
                    rowView = inflater.inflate(R.layout.profile_list_header, null);
                    rowView.setClickable(false);
                    rowHolder.rowView = rowView;
                    rowHolder.headerText = rowView.findViewById(R.id.profile_list_account_header);
                    break;
            }
            // The tag carries the holder so the else branch can reuse it without further lookups.
            rowView.setTag(rowHolder);
        } else {
            rowHolder = (ViewHolder) rowView.getTag();
        }

        switch (profileType) {
            case 0:
                // Status text is set first so the disabled branch further down can replace it with
                // "Disabled".
                rowHolder.statusData.setText(profile.getRegistrationMessage());
                rowHolder.extensionData.setText(profile.getPhoneNumber());
                rowHolder.domainData.setText(profile.getDomain());
                // Both online modes show a fixed label instead of the profile name and hide the
                // enable switch. Only ONLINE_DEFAULT shows the secure button.
                if (profile.getSipProfileType() == ConnectionMode.ONLINE_DEFAULT || profile.getSipProfileType() == ConnectionMode.ONLINE_CABIN) {
                    rowHolder.nameText.setText("GoDirect Voice");
                    if (profile.getSipProfileType() == ConnectionMode.ONLINE_DEFAULT) {
                        rowHolder.secureButton.setVisibility(View.VISIBLE);
                        // The button label reflects the profile's ZRTP flag.
                        if (profile.isUseZRTP()) {
                            rowHolder.secureButton.setText("Secure On");
                        } else {
                            rowHolder.secureButton.setText("Secure Off");
                        }
                        // A fresh listener is attached on each bind and captures this row's
                        // profile, so a recycled button never acts on the profile it showed
                        // before.
                        rowHolder.secureButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // While a call is active, the dialog is refused with a toast.
                                if (actionListener != null && actionListener.isCallActive()) {
                                    Toast.makeText(context, "Call in progress", Toast.LENGTH_SHORT).show();
                                } else {
                                    showSecureDialog(profile);
                                }
                            }
                        });
                    } else {
                        rowHolder.secureButton.setVisibility(View.GONE);
                    }
                    rowHolder.enabledSwitch.setVisibility(View.GONE);

                } else if (profile.getSipProfileType() == ConnectionMode.AUTO_DISCOVER) {
                    // Auto-discovered profiles show their own name with both controls hidden.
                    rowHolder.nameText.setText(profile.getName());
                    rowHolder.enabledSwitch.setVisibility(View.GONE);
                    rowHolder.secureButton.setVisibility(View.GONE);

                } else {
                    // All other modes show the enable switch reflecting isEnabled.
                    rowHolder.nameText.setText(profile.getName());
                    rowHolder.enabledSwitch.setVisibility(View.VISIBLE);
                    rowHolder.secureButton.setVisibility(View.GONE);
                    // setChecked does not fire an OnClickListener, so rebinding a row never
                    // reports a change.
                    rowHolder.enabledSwitch.setChecked(profile.isEnabled());
                    rowHolder.enabledSwitch.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (actionListener != null) {
                                if (actionListener.isCallActive()) {
                                    // By the time onClick runs the switch has already toggled, so
                                    // toggling it back restores the previous state when the edit
                                    // is blocked.
                                    rowHolder.enabledSwitch.setChecked(!rowHolder.enabledSwitch.isChecked());
                                    Toast.makeText(context, "Call in progress", Toast.LENGTH_SHORT).show();
                                } else {
                                    // Changes the shared Profile object in place before reporting
                                    // it, so the list shows the new state on the next bind.
                                    profile.setEnabled(rowHolder.enabledSwitch.isChecked());
                                    actionListener.onProfileChanged(profile);
                                }
                            }
                        }
                    });
                    // Consumes only ACTION_MOVE events, which blocks dragging the thumb. Down and
                    // up events still reach the switch, so a tap toggles it and fires the click
                    // listener above.
                    rowHolder.enabledSwitch.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            return motionEvent.getActionMasked() == MotionEvent.ACTION_MOVE;
                        }
                    });
                }
                // Disabled profiles get the grey logo variant and grey text in every label and
                // value. The enabled branch restores black text, because a recycled row may still
                // carry grey from an earlier bind.
                if (!profile.isEnabled()) {
                    rowHolder.statusData.setText("Disabled");
                    rowHolder.logoImage.setImageDrawable(getGrayManufacturerIcon(ProfileMetaDataParser.getManufacturer(profile.getMetaData())));
                    rowHolder.statusLabel.setTextColor(context.getResources().getColor(R.color.text_color_gray));
                    rowHolder.statusData.setTextColor(context.getResources().getColor(R.color.text_color_gray));
                    rowHolder.extensionLabel.setTextColor(context.getResources().getColor(R.color.text_color_gray));
                    rowHolder.extensionData.setTextColor(context.getResources().getColor(R.color.text_color_gray));
                    rowHolder.domainLabel.setTextColor(context.getResources().getColor(R.color.text_color_gray));
                    rowHolder.domainData.setTextColor(context.getResources().getColor(R.color.text_color_gray));
                    rowHolder.displayNameData.setTextColor(context.getResources().getColor(R.color.text_color_gray));
                    rowHolder.displayNameLabel.setTextColor(context.getResources().getColor(R.color.text_color_gray));
                    rowHolder.ringGroupData.setTextColor(context.getResources().getColor(R.color.text_color_gray));
                    rowHolder.ringGroupLabel.setTextColor(context.getResources().getColor(R.color.text_color_gray));
                } else {
                    rowHolder.logoImage.setImageDrawable(getManufacturerIcon(ProfileMetaDataParser.getManufacturer(profile.getMetaData())));
                    rowHolder.statusLabel.setTextColor(context.getResources().getColor(R.color.text_black_100));
                    rowHolder.extensionLabel.setTextColor(context.getResources().getColor(R.color.text_black_100));
                    rowHolder.extensionData.setTextColor(context.getResources().getColor(R.color.text_black_100));
                    rowHolder.domainLabel.setTextColor(context.getResources().getColor(R.color.text_black_100));
                    rowHolder.domainData.setTextColor(context.getResources().getColor(R.color.text_black_100));
                    rowHolder.displayNameData.setTextColor(context.getResources().getColor(R.color.text_black_100));
                    rowHolder.displayNameLabel.setTextColor(context.getResources().getColor(R.color.text_black_100));
                    rowHolder.ringGroupData.setTextColor(context.getResources().getColor(R.color.text_black_100));
                    rowHolder.ringGroupLabel.setTextColor(context.getResources().getColor(R.color.text_black_100));
                    // Status colour shows registration: green when registered, red otherwise.
                    if (profile.isRegistered()) {
                        rowHolder.statusData.setTextColor(context.getResources().getColor(R.color.green_light));
                    } else {
                        rowHolder.statusData.setTextColor(context.getResources().getColor(R.color.red_light));
                    }
                }
                // Both branches set the background, so a recycled row never keeps an old
                // highlight.
                if (selectedPosition == position) {
                    rowHolder.rowView.setBackgroundResource(R.color.app_color_hover);
                } else {
                    rowHolder.rowView.setBackgroundResource(R.color.transparent);
                }
                // append the protocol to the extension
                if (profile.getSipProfileType() != ConnectionMode.ONLINE_DEFAULT) {
                    // Example: phone number 1001 on a SIP profile becomes "1001 (SIP)". Other
                    // profile types keep the text set earlier, and ONLINE_DEFAULT rows are skipped
                    // by the enclosing check.
                    if (profile.getProfileType() == ProfileType.IAX) {
                        rowHolder.extensionData.setText(profile.getPhoneNumber() + " (IAX)");

                    } else if (profile.getProfileType() == ProfileType.SIP) {
                        rowHolder.extensionData.setText(profile.getPhoneNumber() + " (SIP)");
                    }
                }
                // The display name and ring group sections are hidden on every account row,
                // although their colours are still set above.
                rowHolder.displayNameLayout.setVisibility(View.GONE);
                rowHolder.ringGroupLayout.setVisibility(View.GONE);
                break;
            case 1:
                rowHolder.headerText.setText(profile.getName());
                // A header with id -1 is drawn grey; any other id is drawn black.
                if (profile.getId() == -1) {
                    rowHolder.headerText.setTextColor(context.getResources().getColor(R.color.text_color_gray));
                } else {
                    rowHolder.headerText.setTextColor(context.getResources().getColor(R.color.text_black_100));
                }
                break;
        }
        return rowView;
    }

    /**
     * Records the index the header will occupy, which is the current size, before appending.
     * Example: with three entries present, the header is stored at position 3.
     */
    public void addHeader(Profile header) {
        headerPositions.add(profiles.size());
        profiles.add(header);
        notifyDataSetChanged();
    }

    /**
     * Clears both collections together, then rebuilds them the same way the constructor does.
     * Every add notifies the ListView, so n entries cause n refreshes.
     */
    public void setProfiles(ArrayList<Profile> profiles) {
        this.headerPositions.clear();
        this.profiles.clear();
        for (Profile profile : profiles) {
            if (profile.isHeader()) {
                addHeader(profile);
            } else {
                addProfile(profile);
            }
        }
    }

    /**
     * Builds a drawable resource name from the manufacturer: whitespace is removed, names
     * containing "generic" or "sdr" are swapped for fixed names, and the result is lowercased and
     * prefixed. Example: "Acme Phones" becomes ic_manufacturer_md_acmephones. "generic" is checked
     * first and its replacement contains no "sdr", so it wins when both appear. getIdentifier
     * returns 0 for an unknown name and getDrawable(0) throws NotFoundException, so an unknown
     * manufacturer yields null, as a null one does.
     */
    public Drawable getManufacturerIcon(String manufacturer) {
        if (manufacturer != null) {
            try {
                String manufacturerRemoveSpaces = manufacturer.replaceAll("\\s+", "");
                if (manufacturerRemoveSpaces.toLowerCase().contains("generic")) {
                    manufacturerRemoveSpaces = "custom";
                }
                if (manufacturerRemoveSpaces.toLowerCase().contains("sdr")) {
                    manufacturerRemoveSpaces = "satcomdirect";
                }
                String drawable = "ic_manufacturer_md_" + manufacturerRemoveSpaces.toLowerCase();
                Resources resources = context.getResources();
                final int resourceId = resources.getIdentifier(drawable, "drawable", context.getPackageName());
                return resources.getDrawable(resourceId);
            } catch (Resources.NotFoundException e) {
                // no icon for this manufacturer
            }
        }
        return null;
    }

    /**
     * -1 clears the highlight. Any value triggers a full redraw.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public void addProfile(Profile profile) {
        profiles.add(profile);
        notifyDataSetChanged();
    }

    /**
     * Uses the same name mapping as getManufacturerIcon but with the gray_ prefix, so the two
     * mappings must be changed together.
     */
    public Drawable getGrayManufacturerIcon(String manufacturer) {
        if (manufacturer != null) {
            try {
                String manufacturerRemoveSpaces = manufacturer.replaceAll("\\s+", "");
                if (manufacturerRemoveSpaces.toLowerCase().contains("generic")) {
                    manufacturerRemoveSpaces = "custom";
                }
                if (manufacturerRemoveSpaces.toLowerCase().contains("sdr")) {
                    manufacturerRemoveSpaces = "satcomdirect";
                }
                String drawable = "ic_manufacturer_md_gray_" + manufacturerRemoveSpaces.toLowerCase();
                Resources resources = context.getResources();
                final int resourceId = resources.getIdentifier(drawable, "drawable", context.getPackageName());
                return resources.getDrawable(resourceId);
            } catch (Resources.NotFoundException e) {
                // no icon for this manufacturer
            }
        }
        return null;
    }

    /**
     * Caches the child views of one inflated row. Account rows fill every field except headerText,
     * and header rows fill only rowView and headerText, so binding code must touch only the fields
     * of the row's own view type.
     */
    private static class ViewHolder {
        private TextView nameText;
        private TextView statusLabel;
        private TextView statusData;
        private TextView extensionLabel;
        private TextView extensionData;
        private TextView domainLabel;
        private TextView domainData;
        private LinearLayout displayNameLayout;
        private TextView displayNameLabel;
        private TextView displayNameData;
        private LinearLayout ringGroupLayout;
        private TextView ringGroupLabel;
        private TextView ringGroupData;
        private ImageView logoImage;
        private Switch enabledSwitch;
        private Button secureButton;

        private TextView headerText;
        private View rowView;
    }
}
