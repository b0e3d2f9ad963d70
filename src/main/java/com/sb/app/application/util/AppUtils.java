/*
 * Static helpers for the app: building android.resource URIs, listing audio codecs for the SIP
 * stack, looking up country data, checking connectivity, loading auth credentials from an asset
 * into preferences, and telling an untouched install from an updated one. Each country lookup
 * walks AppPreferences.getAlternativeNumberCountryList in order and returns the first match. Each
 * returns null for null, empty or unmatched input.
 */
package com.sb.app.application.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.sb.app.application.AppPreferences;
import com.sb.sdk.ProvisioningManager.CountryCode;
import com.sb.sdk.ServiceRegistry;
import com.sb.sdk.sipmanager.Codec;
import com.sb.sdk.sipmanager.CodecParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppUtils {

    public static final Uri getResourceUri(Context context, int resourceId) {
        Resources res = context.getResources();
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                res.getResourcePackageName(resourceId) + '/'
                + res.getResourceTypeName(resourceId) + '/'
                + res.getResourceEntryName(resourceId));
    }

    /**
     * The list order follows the adds below, starting with iSVC. OPUS, G729, GSM and G722 get a
     * short value of 0 whether their preference is on or off. Only G711u and G711a change, to 60
     * when enabled. SPEEX8000 always gets 100.
     */
    public static List<CodecParam> getAudioCodecs() {
        List<CodecParam> audioCodecs = new ArrayList<>();
        audioCodecs.add(new CodecParam(Codec.iSVC, (short) 0));
        if (AppPreferences.isCodecOpus())
            audioCodecs.add(new CodecParam(Codec.OPUS, (short) 0));
        else audioCodecs.add(new CodecParam(Codec.OPUS, (short) 0));

        if (AppPreferences.isCodec729())
            audioCodecs.add(new CodecParam(Codec.G729, (short) 0));
        else audioCodecs.add(new CodecParam(Codec.G729, (short) 0));

        if (AppPreferences.isCodecGsm())
            audioCodecs.add(new CodecParam(Codec.GSM, (short) 0));
        else audioCodecs.add(new CodecParam(Codec.GSM, (short) 0));

        if (AppPreferences.isCodec711u())
            audioCodecs.add(new CodecParam(Codec.G711u, (short) 60));
        else audioCodecs.add(new CodecParam(Codec.G711u, (short) 0));

        if (AppPreferences.isCodec711a())
            audioCodecs.add(new CodecParam(Codec.G711a, (short) 60));
        else audioCodecs.add(new CodecParam(Codec.G711a, (short) 0));

        if (AppPreferences.isCodecG722())
            audioCodecs.add(new CodecParam(Codec.G722, (short) 0));
        else audioCodecs.add(new CodecParam(Codec.G722, (short) 0));


        // The Speex, iLBC and CODEC2 entries do not depend on any preference.
        audioCodecs.add(new CodecParam(Codec.SPEEX8000, (short) 100));
        audioCodecs.add(new CodecParam(Codec.SPEEX16000, (short) 0));
        audioCodecs.add(new CodecParam(Codec.SPEEX32000, (short) 0));


        audioCodecs.add(new CodecParam(Codec.iLBC, (short) 0));
        audioCodecs.add(new CodecParam(Codec.CODEC2, (short) 0));
        return audioCodecs;
    }


    /**
     * The whole result of keepNumericSigns must equal a dial code. There is no prefix match, so a
     * number with digits beyond the dial code finds no country.
     */
    public static String getCountryImageByNumber(String phoneNumber) {
        if (phoneNumber != null && !phoneNumber.isEmpty()) {
            List<CountryCode> allCode = AppPreferences.getAlternativeNumberCountryList();
            for (CountryCode code : allCode) {
                String numSign = com.sb.sdk.util.AppUtils.keepNumericSigns(phoneNumber);
                if (code.getDialCode().equals(numSign)) {
                    return code.getImage();
                }

            }
        }
        return null;
    }


    /**
     * Matches the same way as getCountryImageByNumber, but returns the country's code instead of
     * its image.
     */
    public static String getCountryCodeByNumber(String phoneNumber) {
        if (phoneNumber != null && !phoneNumber.isEmpty()) {
            List<CountryCode> allCode = AppPreferences.getAlternativeNumberCountryList();
            for (CountryCode code : allCode) {
                String numSign = com.sb.sdk.util.AppUtils.keepNumericSigns(phoneNumber);
                if (code.getDialCode().equals(numSign)) {
                    return code.getCode();
                }

            }
        }
        return null;
    }


    /**
     * Skips entries whose code is null and compares the rest with Objects.equals.
     */
    public static String getCountryImageByCode(String countryCode) {
        if (countryCode != null && !countryCode.isEmpty()) {
            List<CountryCode> allCode = AppPreferences.getAlternativeNumberCountryList();
            for (CountryCode code : allCode) {
                if (code.getCode() != null && Objects.equals(code.getCode(), countryCode)) {
                    return code.getImage();
                }
            }
        }
        return null;
    }


    /**
     * The first entry whose code equals countryCode exactly, case included, supplies the dial
     * code.
     */
    public static String getDialCodeByCode(String countryCode) {
        if (countryCode != null && !countryCode.isEmpty()) {
            List<CountryCode> allCode = AppPreferences.getAlternativeNumberCountryList();
            for (CountryCode code : allCode) {
                if (code.getCode().equals(countryCode)) {
                    return code.getDialCode();
                }
            }
        }
        return null;
    }


    /**
     * Names are matched exactly, case and spacing included.
     */
    public static String getCodeByCountryName(String countryName) {
        if (countryName != null && !countryName.isEmpty()) {
            List<CountryCode> allCode = AppPreferences.getAlternativeNumberCountryList();
            for (CountryCode code : allCode) {
                if (code.getName().equals(countryName)) {
                    return code.getCode();
                }
            }
        }
        return null;
    }


    public static String getCountryNameByCode(String countryCode) {
        if (countryCode != null && !countryCode.isEmpty()) {
            List<CountryCode> allCode = AppPreferences.getAlternativeNumberCountryList();
            for (CountryCode code : allCode) {
                if (code.getCode().equals(countryCode)) {
                    return code.getName();
                }
            }
        }
        return null;
    }

    /**
     * A null context throws NullPointerException from requireNonNull. With no active network the
     * result is false, and a network that is still connecting already counts as connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) Objects.requireNonNull(context).getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Reads the asset through hashAssetContent and expects JSON with agent, user and pass strings.
     * A parse error or a missing key is only logged. Keys read before the failure stay saved, so
     * agent can be updated while user and pass are not.
     */
    public static void loadCredentials(){
        String jsonString = com.sb.sdk.util.AppUtils.hashAssetContent(ServiceRegistry.getContext(), "phoring.txt");

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            AppPreferences.setAuthAgent(jsonObject.getString("agent"));
            AppPreferences.setAuthUser(jsonObject.getString("user"));
            AppPreferences.setAuthPass(jsonObject.getString("pass"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Equal first-install and last-update times mean the app has not been updated since it was
     * installed. If the package lookup fails, the method returns false.
     */
    public static boolean isFirstInstall(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime
                    == context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }
}
