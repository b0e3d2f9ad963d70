package com.sb.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers of the SDK: logging, phone number clean-up and formatting, time and duration
 * texts, and small Android conveniences. Times are Unix epoch values; call and recent times are in
 * seconds.
 */
public final class AppUtils {

    private static boolean loggingEnabled = true;

    private AppUtils() {
    }

    /**
     * Silences logInfo and log (and the TaggedLogger built on them) for the rest of the process.
     */
    public static void disableLogging() {
        loggingEnabled = false;
    }

    public static void logInfo(String tag, String message) {
        if (loggingEnabled) {
            Log.i(tag, String.valueOf(message));
        }
    }

    public static void log(String tag, String message) {
        if (loggingEnabled) {
            Log.d(tag, String.valueOf(message));
        }
    }

    /**
     * Every screen of the app runs in portrait.
     */
    public static void prepareActivity(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Formats a number for display in the region of the context's locale; a number that is not a
     * valid phone number there comes back unchanged.
     */
    public static String formatPhoneNumber(String number, Context context) {
        if (number == null || number.isEmpty()) {
            return number;
        }
        String region = context.getResources().getConfiguration().locale.getCountry();
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber parsed = util.parse(number, region);
            if (!util.isValidNumber(parsed)) {
                return number;
            }
            return util.format(parsed, number.startsWith("+")
                    ? PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL : PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
        } catch (NumberParseException e) {
            return number;
        }
    }

    public static boolean isGlobalPhoneNumber(String number) {
        return PhoneNumberUtils.isGlobalPhoneNumber(number);
    }

    /**
     * Drops the visual separators (spaces, dashes, brackets, dots) and keeps what can be dialled.
     */
    public static String stripPhoneFormatting(String number) {
        return PhoneNumberUtils.stripSeparators(number);
    }

    /** Keeps digits, '+', '*' and '#'. */
    public static String keepDialChars(String number) {
        return number == null ? null : number.replaceAll("[^0-9+*#]", "");
    }

    /** Keeps the digits, the form of a country's dial code ("+49 " gives "49"). */
    public static String keepNumericSigns(String number) {
        return number == null ? null : number.replaceAll("[^0-9]", "");
    }

    /** Keeps digits only. */
    public static String stripSymbols(String number) {
        return number == null ? null : number.replaceAll("[^0-9]", "");
    }

    /** Keeps letters and digits. */
    public static String keepAlphanumeric(String text) {
        return text == null ? null : text.replaceAll("[^A-Za-z0-9]", "");
    }

    /**
     * Keeps what a SIP address may hold (letters, digits and "+*#@:._-"), so both a dialled number
     * and a sip: URI survive.
     */
    public static String keepPhoneAllowedForAddress(String address) {
        return address == null ? null : address.replaceAll("[^A-Za-z0-9+*#@:._-]", "");
    }

    /** "1", "true" and "yes" in any case are true; everything else, null included, is false. */
    public static boolean isTruthy(String value) {
        return value != null && ("1".equals(value.trim()) || "true".equalsIgnoreCase(value.trim())
                || "yes".equalsIgnoreCase(value.trim()));
    }

    /** "hello WORLD" becomes "Hello World". */
    public static String toTitleCase(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(text.length());
        boolean startOfWord = true;
        for (char c : text.toCharArray()) {
            builder.append(startOfWord ? Character.toUpperCase(c) : Character.toLowerCase(c));
            startOfWord = Character.isWhitespace(c);
        }
        return builder.toString();
    }

    public static Spanned fromHtmlCompat(String html) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html);
    }

    /** Unix epoch time in milliseconds, the unit of the SMS times. */
    public static Long currentUnixTime() {
        return System.currentTimeMillis();
    }

    /**
     * The last number of a range that starts at begin, ends at end and holds at most limit numbers:
     * (100, 200, 60) gives 159, (100, 120, 60) gives 120.
     */
    public static int getRangeEnd(int begin, int end, int limit) {
        return Math.min(end, begin + limit - 1);
    }

    /** "Foreign" when the text needs more than 7-bit ASCII (an SMS then carries 70 characters). */
    public static String getCharset(String text) {
        return StandardCharsets.US_ASCII.newEncoder().canEncode(text) ? "ASCII" : "Foreign";
    }

    /** Cuts the text into parts of at most partLength characters; an empty text gives one part. */
    public static List<String> splitMessage(String text, int partLength) {
        List<String> parts = new ArrayList<>();
        for (int start = 0; start < text.length(); start += partLength) {
            parts.add(text.substring(start, Math.min(text.length(), start + partLength)));
        }
        if (parts.isEmpty()) {
            parts.add(text);
        }
        return parts;
    }

    /** "Today", "Yesterday" or the date of a time in seconds. */
    public static String relativeDayLabel(long seconds) {
        long millis = seconds * 1000L;
        if (DateUtils.isToday(millis)) {
            return "Today";
        }
        if (DateUtils.isToday(millis + DateUtils.DAY_IN_MILLIS)) {
            return "Yesterday";
        }
        return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date(millis));
    }

    /** "05 Mar" for a time in seconds. */
    public static String formatDateMonth(long seconds) {
        return new SimpleDateFormat("dd MMM", Locale.getDefault()).format(new Date(seconds * 1000L));
    }

    /** "09:41 AM" for a UTC time in seconds, shown in the device's time zone. */
    public static String formatClockTime(long seconds) {
        return new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(new Date(seconds * 1000L));
    }

    /** "1 h 2 min 5 sec", "2 min 5 sec" or "5 sec" for a duration in seconds. */
    public static String formatDurationSpaced(long seconds) {
        long hours = seconds / 3600, minutes = seconds % 3600 / 60;
        String text = seconds % 60 + " sec";
        if (hours > 0 || minutes > 0) {
            text = minutes + " min " + text;
        }
        return hours > 0 ? hours + " h " + text : text;
    }

    /** "01:02:05" for a duration in seconds. */
    public static String formatDurationColon(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /** "02:05" for a duration in seconds. */
    public static String formatMinutesSecondsColon(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** "02 min 05 sec" for a duration in seconds. */
    public static String formatMinutesSecondsLabeled(int seconds) {
        return String.format(Locale.US, "%02d min %02d sec", seconds / 60, seconds % 60);
    }

    public static Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static void loadImageInto(Uri uri, ImageView imageView) {
        imageView.setImageURI(uri);
    }

    /** Runs a command and returns its standard output, or "" when it cannot run. */
    public static String runShellCommand(String command) {
        StringBuilder output = new StringBuilder();
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    output.append(line).append('\n');
                }
            }
        } catch (Exception e) {
            logInfo("AppUtils", "runShellCommand: " + e);
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return output.toString();
    }

    /**
     * The pin of the certificate in a raw resource: Base64 (without line breaks, as
     * PinnedTrustManager computes it) of the SHA-256 of the certificate's public key.
     */
    public static String certificatePublicKeyHash(int rawResId, Context context) {
        try (InputStream in = context.getResources().openRawResource(rawResId)) {
            X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(certificate.getPublicKey().getEncoded());
            return new String(Base64.encode(digest, Base64.NO_WRAP));
        } catch (Exception e) {
            logInfo("AppUtils", "certificatePublicKeyHash: " + e);
            return null;
        }
    }

    /**
     * The asset is stored encoded. This build carries no decoder for it, so it always refuses.
     */
    public static String hashAssetContent(Context context, String assetName) {
        throw new UnsupportedOperationException("no decoder for asset " + assetName);
    }
}
