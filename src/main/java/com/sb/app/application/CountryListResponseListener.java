/*
 * Parses the country list reply on a new background thread and merges it into the shared
 * AppSettings.countryCodes list, which it also persists through AppPreferences. The task's two
 * flags choose one of three modes: a changed-entries merge, a DID country marking pass, or a full
 * detail update. When both flags are set, countryChangedList wins. Each mode starts from the
 * stored list, updates it, passes it to the task's callback and only then saves it. The callback
 * therefore runs on that background thread, not on the thread that delivered the response.
 */
package com.sb.app.application;

import android.util.Log;

import com.android.volley.Response;
import com.sb.sdk.ProvisioningManager.CountryCode;
import com.sb.sdk.util.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CountryListResponseListener implements Response.Listener<String> {
    final CountryListTask task;

    CountryListResponseListener(CountryListTask task) {
        this.task = task;
    }

    @Override
    public void onResponse(final String response) {
        final boolean countryChangedList = this.task.countryChangedList;
        final ApiClient.CountryCodeCallback countryCodeCallback = this.task.callback;
        final boolean didCountryList = this.task.didCountryList;
        // The response is parsed off the calling thread
        new Thread(() -> {
            // A null or empty body ends the thread without a callback and leaves the shared list
            // untouched.
            if (response != null && !response.isEmpty()) {
                // This snapshot is taken before the clear and is what the parse-error path puts
                // back. It copies references, so it holds the same CountryCode objects.
                List<CountryCode> previousCountryCodes = new ArrayList<>(AppSettings.countryCodes);
                try {
                    // If the body fails to parse after this clear, the earlier entries are put
                    // back and the callback reports the error.
                    AppSettings.countryCodes.clear();
                    // Parsing starts only after the clear, so a body that is not a JSON object
                    // leaves the list empty until the catch block restores it.
                    JSONObject secondaryObject = new JSONObject(response);
                    boolean status = secondaryObject.getBoolean("status");
                    if (status) {
                        // Changed-list mode: each data item becomes a new CountryCode from its
                        // did, name, code, ISO and flag fields, with the name trimmed. A missing
                        // field in any item aborts the merge through the JSONException handler
                        // before the stored list is reloaded.
                        if (countryChangedList) {
                            JSONArray dataArray = secondaryObject.getJSONArray("data");
                            List<CountryCode> releaseChangedApiCountryCodes = new ArrayList<>();
                            for (int i = 0; i < dataArray.length(); i++) {
                                releaseChangedApiCountryCodes.add(new CountryCode(dataArray.getJSONObject(i).getBoolean("did"), dataArray.getJSONObject(i).getString("name").trim(), dataArray.getJSONObject(i).getString("code"), dataArray.getJSONObject(i).getString("ISO"), dataArray.getJSONObject(i).getString("flag")));
                            }

                            // Merge the changed entries into the stored list
                            AppSettings.countryCodes = AppPreferences.getAlternativeNumberCountryList();
                            // Countries already in the stored list are updated, matched by code
                            // ignoring case; a code that matches several stored entries updates
                            // each of them. Changed entries with no stored match are added, which
                            // seeds the first list.
                            for (CountryCode countryCode : releaseChangedApiCountryCodes) {
                                boolean stored = false;
                                for (CountryCode countryCode2 : AppSettings.countryCodes) {
                                    // Example: incoming code "de" updates a stored "DE" entry in
                                    // place, and its code is then overwritten with "de", so the
                                    // stored casing follows the server.
                                    if (countryCode2.getCode().equalsIgnoreCase(countryCode.getCode())) {
                                        countryCode2.setName(countryCode.getName());
                                        countryCode2.setCode(countryCode.getCode());
                                        countryCode2.setDialCode(countryCode.getDialCode());
                                        countryCode2.setDidStatus(countryCode.isDidStatus());
                                        countryCode2.setImage(countryCode.getImage());
                                        stored = true;
                                    }
                                }
                                if (!stored) {
                                    AppSettings.countryCodes.add(countryCode);
                                }
                            }
                            // The callback receives the live shared list, not a copy, and runs
                            // before the save, so changes the callback makes to it are persisted
                            // too.
                            countryCodeCallback.onCountryCodes(status, "", AppSettings.countryCodes);
                            AppPreferences.setAlternativeNumberCountryList(AppSettings.countryCodes);
                        } else if (didCountryList) {
                            JSONArray data = secondaryObject.getJSONArray("data");
                            AppSettings.recentNumbers.clear();
                            for (int i = 0; i < data.length(); i++) {
                                AppSettings.recentNumbers.add(data.getString(i));
                            }
                            AppSettings.countryCodes = AppPreferences.getAlternativeNumberCountryList();
                            for (String countryCodeString : AppSettings.recentNumbers) {
                                for (CountryCode countryCode : AppSettings.countryCodes) {
                                    if (countryCode.getCode().equalsIgnoreCase(countryCodeString)) {
                                        countryCode.setDidStatus(true);
                                        AppUtils.logInfo("Morgan", "did_country_update countryCode: " + countryCode.toString());
                                    }
                                }
                            }
                            countryCodeCallback.onCountryCodes(status, "", AppSettings.countryCodes);
                            AppPreferences.setAlternativeNumberCountryList(AppSettings.countryCodes);
                        } else {
                            // Full mode: each data item is matched to stored countries by its ISO
                            // field, ignoring case, and every match is overwritten with the item's
                            // details. Items with no stored match are ignored, so this mode never
                            // adds countries. Any absent required key aborts the pass through the
                            // JSONException handler.
                            AppSettings.countryCodes = AppPreferences.getAlternativeNumberCountryList();
                            JSONArray dataArray2 = secondaryObject.getJSONArray("data");
                            AppUtils.logInfo("Devin2", "on response: " + dataArray2.length());
                            for (int i = 0; i < dataArray2.length(); i++) {
                                JSONObject dataObject = dataArray2.getJSONObject(i);
                                // The inner loop keeps going after a match, so an ISO code held by
                                // several stored entries updates each of them.
                                for (CountryCode countryCode : AppSettings.countryCodes) {
                                    if (countryCode.getCode().equalsIgnoreCase(dataArray2.getJSONObject(i).getString("ISO"))) {
                                        countryCode.setDidStatus(dataObject.getBoolean("did"));
                                        countryCode.setName(dataObject.getString("name"));
                                        countryCode.setDialCode(dataObject.getString("code"));
                                        countryCode.setCode(dataObject.getString("ISO"));
                                        countryCode.setVoice(dataObject.getBoolean("voice"));
                                        countryCode.setSms(dataObject.getBoolean("sms"));
                                        countryCode.setCitySelection(dataObject.getBoolean("city_selection"));
                                        countryCode.setNational(dataObject.getBoolean("national_selection"));
                                        countryCode.setVoice_only(dataObject.getBoolean("voice_only"));
                                        countryCode.setVoice_sms(dataObject.getBoolean("voice_sms"));
                                        // An empty area_code_list yields an empty list, so stored
                                        // area codes are always replaced.
                                        JSONArray areaCodeArray = dataObject.getJSONArray("area_code_list");
                                        List<Integer> areaCodes = new ArrayList<>();
                                        if (areaCodeArray.length() > 0) {
                                            for (int j = 0; j < areaCodeArray.length(); j++) {
                                                areaCodes.add(areaCodeArray.getInt(j));
                                            }
                                        }
                                        countryCode.setAreaCodeList(areaCodes);
                                        // The subscription group and price are read only when the
                                        // matching flag is true. Otherwise those keys are not read
                                        // and the stored values stay as they were.
                                        if (dataObject.getBoolean("voice_only")) {
                                            countryCode.setVoice_subscription_group(dataObject.getInt("voice_subscription_group"));
                                            countryCode.setVoice_subscription_price(dataObject.getDouble("voice_subscription_price"));
                                        }
                                        if (dataObject.getBoolean("voice_sms")) {
                                            countryCode.setVoice_sms_subscription_group(dataObject.getInt("voice_sms_subscription_group"));
                                            countryCode.setVoice_sms_subscription_price(dataObject.getDouble("voice_sms_subscription_price"));
                                        }
                                        countryCode.setLocation_tag(dataObject.getString("location_tag"));
                                        countryCode.setDefaultSelection(dataObject.getInt("default"));
                                        // An empty special_selection array leaves the previously
                                        // stored selections in place, unlike the area codes above.
                                        JSONArray specialArray = dataObject.getJSONArray("special_selection");
                                        if (specialArray.length() > 0) {
                                            List<CountryCode.SpecialSelection> specialSelections = new ArrayList<>();
                                            for (int j = 0; j < specialArray.length(); j++) {
                                                CountryCode.SpecialSelection specialSelection = new CountryCode.SpecialSelection();
                                                specialSelection.setDefaultSelection(specialArray.getJSONObject(j).getInt("default"));
                                                specialSelection.setVoice(specialArray.getJSONObject(j).getBoolean("voice"));
                                                specialSelection.setSms(specialArray.getJSONObject(j).getBoolean("sms"));
                                                specialSelection.setCitySelection(specialArray.getJSONObject(j).getBoolean("city_selection"));
                                                specialSelection.setNationalSelection(specialArray.getJSONObject(j).getBoolean("national_selection"));
                                                specialSelection.setLocationTag(specialArray.getJSONObject(j).getString("location_tag"));
                                                specialSelections.add(specialSelection);
                                            }
                                            countryCode.setSpecialSelection(specialSelections);
                                        }
                                        String location_tag;
                                        JSONArray cityArray;
                                        // location_tag decides how locations are read. "city"
                                        // reads a flat city array, while "province" or "state"
                                        // reads an object under a key of that same name. Any other
                                        // tag reads neither. An empty city array leaves the stored
                                        // cities unchanged.
                                        if (countryCode.getLocation_tag().equalsIgnoreCase("city")) {
                                            cityArray = dataObject.getJSONArray("city");
                                            if (cityArray.length() > 0) {
                                                List city = new ArrayList<>();
                                                for (int j = 0; j < cityArray.length(); j++) {
                                                    CountryCode.City city1 = new CountryCode.City();
                                                    city1.setCityId(cityArray.getJSONObject(j).getString("id"));
                                                    city1.setCityName(cityArray.getJSONObject(j).getString("name"));
                                                    city.add(city1);
                                                }
                                                Log.wtf("Morgan", "abcd: " + city.toString());
                                                countryCode.setCity(city);
                                            }
                                        }
                                        // Provinces or states are keyed by name, each holding a list of id/name entries
                                        if (countryCode.getLocation_tag().equalsIgnoreCase("province") || countryCode.getLocation_tag().equalsIgnoreCase("state")) {
                                            JSONObject stateObject;
                                            String mainKey;

                                            location_tag = countryCode.getLocation_tag();
                                            // The tag's own value is the key, so tag "state" reads
                                            // the object stored under "state".
                                            stateObject = dataObject.getJSONObject(location_tag);
                                            ArrayList<CountryCode.Province> provinces = new ArrayList<>();
                                            if (stateObject.length() > 0) {
                                                Iterator<String> eachKey = stateObject.keys();
                                                while (eachKey.hasNext()) {
                                                    // Example: {"Ontario":[{"id":"5","name":"Toronto"}]}
                                                    // yields one Province named Ontario holding a City
                                                    // with id "5" and name "Toronto". A key whose array
                                                    // is empty adds no province, and an empty sub-object
                                                    // adds no city.
                                                    mainKey = eachKey.next();
                                                    Log.wtf("Morgan", "mainKey: " + mainKey);
                                                    JSONArray mainObject = stateObject.getJSONArray(mainKey);
                                                    if (mainObject.length() > 0) {
                                                        CountryCode.Province province = new CountryCode.Province();
                                                        List<CountryCode.City> cities = new ArrayList<>();
                                                        for (int j = 0; j < mainObject.length(); j++) {
                                                            JSONObject subObject = mainObject.getJSONObject(j);
                                                            Log.wtf("Morgan", "subData.length(): " + subObject.length());
                                                            Log.wtf("Morgan", "subData: " + subObject.toString());
                                                            if (subObject.length() > 0) {
                                                                Iterator<String> keys = subObject.keys();
                                                                CountryCode.City city2 = new CountryCode.City();
                                                                // Only the id and name keys are copied, matched
                                                                // ignoring case; other keys in the entry are
                                                                // skipped.
                                                                while (keys.hasNext()) {
                                                                    String key = keys.next();
                                                                    String value = subObject.getString(key);
                                                                    if (key.equalsIgnoreCase("id")) {
                                                                        city2.setCityId(value);
                                                                    }
                                                                    if (key.equalsIgnoreCase("name")) {
                                                                        city2.setCityName(value);
                                                                    }
                                                                }
                                                                cities.add(city2);
                                                            }
                                                        }
                                                        // The province takes its name from its JSON key and
                                                        // keeps its cities in array order.
                                                        province.setProvinceName(mainKey);
                                                        province.setCity(cities);
                                                        provinces.add(province);
                                                    }
                                                    // The same list object is set on every pass of the
                                                    // key loop, so the stored value ends as the full
                                                    // province list. When the object has no keys,
                                                    // provinceOrState is not set at all.
                                                    countryCode.setProvinceOrState(provinces);
                                                }
                                            }
                                        }
                                        AppUtils.logInfo("Morgan", "getCountryList countryCode: " + countryCode.getCode().toString());
                                    }
                                }
                            }
                            countryCodeCallback.onCountryCodes(status, "", AppSettings.countryCodes);
                            AppPreferences.setAlternativeNumberCountryList(AppSettings.countryCodes);
                            // The one-time update preference is cleared only when the refreshed
                            // list has entries, so an empty result leaves it unchanged.
                            if (!(AppSettings.countryCodes == null || AppSettings.countryCodes.isEmpty())) {
                                AppUtils.logInfo("Devin2", "setOneTimeCountryListUpdateOne: false");
                                AppPreferences.setOneTimeCountryListUpdateOne(Boolean.valueOf(false));
                            }
                        }
                    } else {
                        // Failure status reports the server's "error" text with the list cleared
                        // above. A missing "error" key throws and is reported as a parse error.
                        countryCodeCallback.onCountryCodes(status, secondaryObject.getString("error"), AppSettings.countryCodes);
                    }
                } catch (JSONException e2) {
                    // Parse errors restore the earlier entries and are reported to the caller.
                    e2.printStackTrace();
                    // The restore fills whichever list AppSettings.countryCodes points to when the
                    // error is thrown, which may already be the list reloaded from preferences.
                    // The callback then gets false and the exception message.
                    AppSettings.countryCodes.clear();
                    AppSettings.countryCodes.addAll(previousCountryCodes);
                    countryCodeCallback.onCountryCodes(false, e2.getMessage(), AppSettings.countryCodes);
                }
            }
        }).start();
    }
}
