package com.sb.host;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.sb.app.application.ApiClient;
import com.sb.app.application.AppPreferences;
import com.sb.stubs.api.ProviderApiServer;
import com.sb.stubs.contacts.ContactsProvider;
import com.sb.stubs.iax.IaxPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the start (README, "Start"): boots the app as Android does, from its manifest
 * (the Application it names, then its launcher activity), with the stand-in servers the screens
 * reach (the IAX2 peer, and the provider API that the web_url setting is pointed at), and applies the steps given in the system property "steps", separated by ";":
 * click:ID, type:ID=TEXT (taps the field, or the first text field in the view, and types), code:ID=NUMBER
 * (types the code the verification call spoke to NUMBER), back, drawer (opens the drawer), drawer:ID (opens it and clicks ID),
 * item:TEXT and long:TEXT (tap or long-press the list row, or else the clickable view, showing TEXT), drag:TEXT>TEXT (a finger
 * drags a row by its right end, where a handle sits, onto another row), wait:MS (real time passes too), idle:MS (the device's
 * clock alone moves on, second by second; during both the window in front is drawn frame by frame), launch (the app
 * opened again from the launcher), sms:NUMBER=TEXT (someone at NUMBER texts the signed-up user), grant (the user answers the
 * last permission prompt with Allow) (a view is looked up in the screen, then in a dialog it shows). Settings in "prefs" (key=value,...; true/false and numbers as such) are put in the app's
 * preferences file first; "contacts" (Given Family=+NUMBER,...) are the device's contacts; "subscriber" (a mobile number) starts on a device where that customer signed up and
 * subscribed before. It does the job scheduler's part: a pending job of the app runs in its job service when its window
 * opens. After each step it prints the texts of the screen in front, a toast shown, an intent that leaves the app and
 * the app's rows in the device's contacts when they changed; the last screen is saved as a PNG ("png", default
 * target/start.png). Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Start.StartedServices.class)
public class Start {

    /**
     * Records the intents of startService (Robolectric lists each bindService among the started
     * services too; on Android only startService reaches onStartCommand).
     */
    @Implements(className = "android.app.ContextImpl")
    public static class StartedServices extends ShadowContextImpl {
        static final Set<Intent> started = Collections.newSetFromMap(new IdentityHashMap<>());

        @Implementation
        @Override
        protected ComponentName startService(Intent service) {
            started.add(service);
            return super.startService(service);
        }
    }

    private Activity current;
    private ActivityController<? extends Activity> controller;
    /** The activities under the one in front, nearest first. */
    private final java.util.Deque<ActivityController<? extends Activity>> below = new java.util.ArrayDeque<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Map<String, IBinder> binders = new HashMap<>();
    private ProviderApiServer api;
    /** The number of the signed-up user ("subscriber"), without "+". */
    private String did;
    private int toasts;
    /** What the user saw besides the screen since the last print: permission prompts, intents that leave the app. */
    private final StringBuilder seen = new StringBuilder();
    /** The app's pending jobs, each with the time (the device's clock) its next window opens from. */
    private final Map<JobInfo, Long> jobs = new IdentityHashMap<>();
    /** What the last frame drew. */
    private Bitmap frame;
    /** The app's rows in the device's contacts, as last printed. */
    private String deviceContacts = "";

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        applyPrefs(app.getSharedPreferences("com.sb.app", Context.MODE_PRIVATE));
        try (IaxPeer iax = new IaxPeer(0)) {
            System.out.println("IAX2 peer stand-in on 127.0.0.1:" + iax.getPort());
            // The web_url setting points the app at the provider API stand-in, as the app's own
            // hidden setting does.
            api = ProviderApiServer.start(0);
            AppPreferences.setWebUrl(api.getWebUrl());
            ApiClient.Endpoints.refreshUrls();
            // The device's id, which every device has and the verification requests carry.
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "4f2c9a61d0b3e857");
            String phone = System.getProperty("subscriber", "");
            if (!phone.isEmpty()) {
                // A device where this customer signed up and subscribed to a German number with SMS
                // before: the provider holds the account, the app's preferences what sign-up stored.
                String[] account = api.subscriber(phone, "DE");
                did = account[1];
                AppPreferences.setEulaPrivacyLearned(true);
                AppPreferences.setPhoneNumber(phone);
                AppPreferences.setNumberVerified(true);
                AppPreferences.setToken(account[0]);
                AppPreferences.setSelectedDid("+" + did);
                AppPreferences.setSelectedDidCountrySmsStatus(true);
                // The country list that the wizard fetched: names, dial codes and flags, then the numbers each offers.
                countries(true);
                countries(false);
                System.out.println("signed up: " + phone + ", number +" + did);
            }
            // The device's contacts provider, which Robolectric lacks (stand-in, not in the app's manifest).
            Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
            addContacts(app);
            services(app);
            open(new Intent(Intent.ACTION_MAIN).setClassName(app, launcher()));
            print("start");
            String steps = System.getProperty("steps", "");
            for (String step : steps.split(";")) {
                if (!step.trim().isEmpty()) {
                    apply(step.trim());
                    print(step.trim());
                }
            }
            save(new File(System.getProperty("png", "target/start.png")));
        } finally {
            ProviderApiServer.stop();
        }
    }

    private static void countries(boolean seed) throws Exception {
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        ApiClient.getCountryCodes(seed, false, (status, error, list) -> done.countDown());
        for (int i = 0; i < 500 && !done.await(20, java.util.concurrent.TimeUnit.MILLISECONDS); i++) {
            ShadowLooper.idleMainLooper();
        }
    }

    /** The device's contacts ("contacts": Given Family=+NUMBER,...), each as the contacts app adds one. */
    private static void addContacts(Context app) throws Exception {
        for (String contact : System.getProperty("contacts", "").split(",")) {
            int eq = contact.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String[] name = contact.substring(0, eq).trim().split(" ", 2);
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI).build());
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, name[0])
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, name.length > 1 ? name[1] : null).build());
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contact.substring(eq + 1).trim())
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());
            app.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        }
    }

    /** The activity the manifest names for MAIN/LAUNCHER. */
    private static String launcher() throws Exception {
        NodeList activities = manifest().getElementsByTagName("activity");
        for (int i = 0; i < activities.getLength(); i++) {
            Element activity = (Element) activities.item(i);
            NodeList categories = activity.getElementsByTagName("category");
            for (int j = 0; j < categories.getLength(); j++) {
                if ("android.intent.category.LAUNCHER".equals(((Element) categories.item(j)).getAttribute("android:name"))) {
                    return activity.getAttribute("android:name");
                }
            }
        }
        throw new IllegalStateException("no launcher activity in the manifest");
    }

    /**
     * The manifest's services are created as Android creates them for the app's bindings, each
     * handing its onBind binder to whoever binds it (job services are left to the job scheduler's
     * part, runDueJobs).
     */
    @SuppressWarnings("unchecked")
    private void services(Context app) throws Exception {
        NodeList declared = manifest().getElementsByTagName("service");
        for (int i = 0; i < declared.getLength(); i++) {
            Element service = (Element) declared.item(i);
            if ("android.permission.BIND_JOB_SERVICE".equals(service.getAttribute("android:permission"))) {
                continue;
            }
            String name = service.getAttribute("android:name");
            Intent intent = new Intent().setClassName(app, name);
            ServiceController<? extends Service> controller =
                    Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            services.put(name, controller);
            binders.put(name, controller.get().onBind(intent));
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    intent, intent.getComponent(), binders.get(name));
        }
    }

    /**
     * Android gives a started service its start command before the bindings made in the meantime
     * connect: those bindings to it are connected again after the command, where they would first
     * connect.
     */
    @SuppressWarnings("unchecked")
    private static void reconnect(IBinder binder) throws Exception {
        Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        Field field = ShadowInstrumentation.class.getDeclaredField("serviceConnectionDataForServiceConnection");
        field.setAccessible(true);
        List<ServiceConnection> bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections();
        for (Map.Entry<ServiceConnection, Object> connection : new ArrayList<>(((Map<ServiceConnection, Object>) field.get(instrumentation)).entrySet())) {
            Field component = connection.getValue().getClass().getField("componentNameForBindService");
            Field connected = connection.getValue().getClass().getField("binderForBindService");
            component.setAccessible(true);
            connected.setAccessible(true);
            if (connected.get(connection.getValue()) == binder && bound.contains(connection.getKey())) {
                connection.getKey().onServiceConnected((android.content.ComponentName) component.get(connection.getValue()), binder);
            }
        }
    }

    private static org.w3c.dom.Document manifest() throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("src/main/AndroidManifest.xml"));
    }

    private static void applyPrefs(SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        for (String pair : System.getProperty("prefs", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = pair.substring(0, eq).trim();
            String value = pair.substring(eq + 1).trim();
            if (value.equals("true") || value.equals("false")) {
                editor.putBoolean(key, Boolean.parseBoolean(value));
            } else if (value.matches("-?\\d+")) {
                editor.putInt(key, Integer.parseInt(value));
            } else {
                editor.putString(key, value);
            }
        }
        editor.commit();
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (controller != null && !current.isFinishing()) {
            below.push(controller.pause().stop());
        }
        controller = Robolectric.buildActivity(type, intent).setup();
        current = controller.get();
        follow();
    }

    /**
     * Services the app started get their start command, and activities started by the one in
     * front come to the front, as Android would bring them.
     */
    private void follow() throws Exception {
        // An activity the step started comes up before the app's later messages run.
        Intent next = nextActivity();
        if (next == null) {
            ShadowLooper.idleMainLooper();
            runDueJobs();
            Intent started;
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                ServiceController<? extends Service> service = services.get(started.getComponent().getClassName());
                if (service != null && StartedServices.started.remove(started)) {
                    service.withIntent(started).startCommand(0, 1);
                    reconnect(binders.get(started.getComponent().getClassName()));
                }
            }
            ShadowLooper.idleMainLooper();
            next = nextActivity();
        }
        if (next != null) {
            open(next);
        } else if (current.isFinishing() && !below.isEmpty()) {
            // The one below comes back to the front, with the result of the finished one if it
            // asked for it.
            ActivityController<? extends Activity> finished = controller;
            controller = below.pop();
            current = controller.get();
            try {
                shadowOf(current).receiveResult(finished.getIntent(), shadowOf(finished.get()).getResultCode(),
                        shadowOf(finished.get()).getResultIntent());
            } catch (RuntimeException notStartedForResult) {
                // started without asking for a result
            }
            finished.pause().stop().destroy();
            controller.restart().resume();
            follow();
        }
    }

    /**
     * The job scheduler's part: each pending job of the app whose window has opened (a one-off job's
     * minimum latency passed; a periodic one's flex window, again each interval) gets a new
     * instance of its job service, created and bound as JobScheduler binds it, and is handed to it
     * with its id and extras. A one-off job is then done; a service that finished its job at once
     * (onStartJob false) is destroyed.
     */
    @SuppressWarnings("unchecked")
    private void runDueJobs() throws Exception {
        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        long now = SystemClock.elapsedRealtime();
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            long from = jobs.computeIfAbsent(job, scheduled -> now);
            if (now < from + (job.isPeriodic() ? job.getIntervalMillis() - job.getFlexMillis() : job.getMinLatencyMillis())) {
                continue;
            }
            if (job.isPeriodic()) {
                jobs.put(job, from + job.getIntervalMillis());
            } else {
                scheduler.cancel(job.getId());
            }
            Intent intent = new Intent().setComponent(job.getService());
            ServiceController<? extends Service> service =
                    Robolectric.buildService((Class<? extends Service>) Class.forName(job.getService().getClassName()), intent).create().bind();
            JobParameters parameters = new JobParameters(null, null, job.getId(), job.getExtras(), job.getTransientExtras(),
                    null, 0, false, false, false, null, null, null);
            if (!((android.app.job.JobService) service.get()).onStartJob(parameters)) {
                service.unbind().destroy();
            }
        }
    }

    /**
     * The rows the app wrote into the device's contacts under its own account (the sync adapter's),
     * as the contacts app shows them: the contact's name and the detail column of the kind the
     * app's contacts structure declares.
     */
    private static String deviceContacts() throws Exception {
        Element structure = (Element) resourceXml("android.provider.CONTACTS_STRUCTURE").getElementsByTagName("ContactsDataKind").item(0);
        String accountType = resourceXml("android.content.SyncAdapter").getDocumentElement().getAttribute("android:accountType");
        StringBuilder rows = new StringBuilder();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data.DISPLAY_NAME, structure.getAttribute("android:detailColumn")},
                ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.RawContacts.ACCOUNT_TYPE + " = ?",
                new String[]{structure.getAttribute("android:mimeType"), accountType}, ContactsContract.Data.DISPLAY_NAME)) {
            while (cursor != null && cursor.moveToNext()) {
                rows.append("  [device contacts] ").append(cursor.getString(0)).append(": ").append(cursor.getString(1)).append('\n');
            }
        }
        return rows.toString();
    }

    /** The XML resource that the manifest's meta-data of that name points at (@xml/NAME). */
    private static org.w3c.dom.Document resourceXml(String metaData) throws Exception {
        NodeList entries = manifest().getElementsByTagName("meta-data");
        for (int i = 0; i < entries.getLength(); i++) {
            Element entry = (Element) entries.item(i);
            if (metaData.equals(entry.getAttribute("android:name"))) {
                return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
                        new File("src/main/res/xml/" + entry.getAttribute("android:resource").substring("@xml/".length()) + ".xml"));
            }
        }
        throw new IllegalStateException("no meta-data " + metaData + " in the manifest");
    }

    /** The next activity of the app's that was started; an intent that leaves the app is printed. */
    private Intent nextActivity() {
        Intent next;
        while ((next = shadowOf(current).getNextStartedActivity()) != null
                || (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(current.getPackageName())) {
                return next;
            }
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                // The system's permission prompt, answered with the step grant.
                seen.append("  [permission prompt] ").append(String.join(", ", next.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"))).append('\n');
            } else {
                seen.append("  [leaves the app] ").append(next).append('\n');
            }
        }
        return null;
    }

    private void apply(String step) throws Exception {
        String[] parts = step.split(":", 2);
        switch (parts[0]) {
            case "click":
                view(parts[1]).performClick();
                break;
            case "type":
            case "code":
                String[] target = parts[1].split("=", 2);
                // A field is tapped, then typed into; a code is what the verification call spoke to
                // the number, as the user heard it.
                TextView field = field(view(target[0]));
                field.requestFocus();
                field.setText(parts[0].equals("code") ? api.lastSpokenCode(target[1]) : target[1]);
                if (field instanceof android.widget.EditText) {
                    // The cursor stands after the typed text, as typing leaves it.
                    ((android.widget.EditText) field).setSelection(field.length());
                }
                break;
            case "sms":
                // Someone at the number texts the signed-up user: the provider holds it for them.
                String[] sms = parts[1].split("=", 2);
                api.deliverSms(did, sms[0], sms[1]);
                break;
            case "back":
                current.onBackPressed();
                break;
            case "grant":
                // The user answers the last permission prompt with Allow: the prompt, in front of the
                // activity, hands it the result and the activity resumes.
                ShadowActivity.PermissionsRequest request = shadowOf(current).getLastRequestedPermission();
                int[] results = new int[request.requestedPermissions.length];
                java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                shadowOf(current.getApplication()).grantPermissions(request.requestedPermissions);
                controller.pause();
                current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                controller.resume();
                break;
            case "launch":
                // The user opens the app again from the launcher.
                open(new Intent(Intent.ACTION_MAIN).setClassName(current, launcher()));
                break;
            case "drawer":
                DrawerLayout drawer = (DrawerLayout) view("drawer_layout");
                drawer.openDrawer(GravityCompat.START, false);
                if (parts.length > 1) {
                    view(parts[1]).performClick();
                }
                break;
            case "item":
            case "long":
                row(parts[0].equals("long"), parts[1]);
                break;
            case "drag":
                String[] ends = parts[1].split(">", 2);
                drag(ends[0], ends[1]);
                break;
            case "wait":
                // Real time passes too, so the replies the app awaits on other threads arrive.
                for (long left = Long.parseLong(parts[1]); left > 0; left -= 20) {
                    Thread.sleep(20);
                    ShadowLooper.idleMainLooper(Math.min(20, left), java.util.concurrent.TimeUnit.MILLISECONDS);
                    frame();
                    runDueJobs();
                }
                break;
            case "idle":
                // The device lies idle: its clock moves on (not real time), second by second, and
                // the app's delayed work and the jobs whose windows open run at their time.
                for (long left = Long.parseLong(parts[1]); left > 0; left -= 1000) {
                    ShadowLooper.idleMainLooper(Math.min(1000, left), java.util.concurrent.TimeUnit.MILLISECONDS);
                    frame();
                    runDueJobs();
                }
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
        follow();
    }

    /**
     * A frame of the window in front, drawn as the device draws one while time passes: the
     * window's animations that step as it is drawn (a drawer's slide, a pager's scroll) go on.
     */
    private void frame() {
        View root = current.getWindow().getDecorView();
        if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight()) {
            frame = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        }
        root.draw(new Canvas(frame));
    }

    /** Taps (or long-presses) the list row showing the text, as a finger on it would. */
    private void row(boolean longPress, String text) {
        View row = rowOf(text);
        if (row.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            if (longPress) {
                list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
            } else {
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
            }
        } else if (longPress) {
            row.performLongClick();
        } else if (!row.hasOnClickListeners() && row.getParent() instanceof androidx.recyclerview.widget.RecyclerView) {
            // A list that reads its taps from the touches: a finger taps the middle of the row on
            // the settled screen (a second passes and a frame is drawn, so a page scroll lands).
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            frame();
            ShadowLooper.idleMainLooper();
            View root = current.getWindow().getDecorView();
            int[] at = new int[2];
            row.getLocationInWindow(at);
            float x = at[0] + row.getWidth() / 2f, y = at[1] + row.getHeight() / 2f;
            long t = android.os.SystemClock.uptimeMillis();
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        } else {
            row.performClick();
        }
    }

    /**
     * A finger pressed on the right end of the row showing one text (where a drag handle sits),
     * moved over the row showing the other, and lifted there.
     */
    private void drag(String fromText, String toText) {
        View from = rowOf(fromText);
        View to = rowOf(toText);
        int[] a = new int[2];
        int[] b = new int[2];
        from.getLocationInWindow(a);
        to.getLocationInWindow(b);
        float x = a[0] + from.getWidth() - 12 * current.getResources().getDisplayMetrics().density;
        float y0 = a[1] + from.getHeight() / 2f;
        float y1 = b[1] + to.getHeight() / 2f + Math.signum(b[1] - a[1]) * to.getHeight() / 2f;
        View root = current.getWindow().getDecorView();
        long t = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int i = 1; i <= 20; i++) {
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 20, 0));
            ShadowLooper.idleMainLooper();
        }
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, x, y1, 0));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** The row (a list's child) showing the text. */
    private View rowOf(String text) {
        View row = find(current.getWindow().getDecorView(), text);
        if (row == null) {
            throw new IllegalArgumentException("no row " + text + " on " + current.getClass().getSimpleName());
        }
        View shown = row;
        while (!(row.getParent() instanceof android.widget.AdapterView || row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            if (!(row.getParent() instanceof View)) {
                // In no list: the tab (or other clickable view) showing it.
                for (row = shown; row != null && !row.isClickable(); row = row.getParent() instanceof View ? (View) row.getParent() : null) {
                }
                if (row == null) {
                    throw new IllegalArgumentException(text + " is in no list on " + current.getClass().getSimpleName());
                }
                return row;
            }
            row = (View) row.getParent();
        }
        return row;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && !(view instanceof android.widget.EditText) && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view itself if it shows text, else the first text field in it. */
    private static TextView field(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView field = field(((ViewGroup) view).getChildAt(i));
            if (field instanceof android.widget.EditText) {
                return field;
            }
        }
        return null;
    }

    private View view(String idName) {
        int id = current.getResources().getIdentifier(idName, "id", current.getPackageName());
        View view = id == 0 ? null : current.findViewById(id);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (view == null && id != 0 && dialog != null && dialog.isShowing()) {
            view = dialog.findViewById(id);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + current.getClass().getSimpleName());
        }
        return view;
    }

    private void print(String step) throws Exception {
        StringBuilder texts = new StringBuilder();
        collect(current.getWindow().getDecorView(), texts);
        System.out.println("== " + step + " -> " + current.getClass().getSimpleName() + (current.isFinishing() ? " (finishing)" : ""));
        System.out.println(texts.toString().trim());
        if (toasts < ShadowToast.shownToastCount()) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
        }
        System.out.print(seen);
        seen.setLength(0);
        String rows = deviceContacts();
        if (!rows.equals(deviceContacts)) {
            deviceContacts = rows;
            System.out.print(rows.isEmpty() ? "  [device contacts] none of the app's\n" : rows);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            StringBuilder dialogTexts = new StringBuilder();
            collect(dialog.getWindow().getDecorView(), dialogTexts);
            System.out.println("  [dialog]\n" + dialogTexts.toString().replaceAll("(?m)^", "  ").trim());
        }
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private void save(File png) throws Exception {
        ShadowLooper.idleMainLooper();
        View root = current.getWindow().getDecorView();
        // Laid out at the display's size, as the window would be.
        int width = current.getResources().getDisplayMetrics().widthPixels;
        int height = current.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to " + png.getPath());
    }
}
