/*
 * Gathers device, system and network data into one DeviceInfoModel that a caller reads through
 * getDeviceInfo after collectAll. Most collectors fill their fields synchronously. Memory, CPU and
 * traffic figures are refreshed by Runnables that repost themselves every second on the Handler,
 * and the public IP arrives later from PublicIpTask. A model read right after collectAll can
 * therefore still hold earlier values, such as the constructor's "0" for memory and CPU. DNS,
 * gateway and Wi-Fi IP come from the DhcpInfo captured once in the constructor, and Tx/Rx call
 * figures are copied from the static sipManager or blanked when it is null.
 */
package com.sb.sdk.aeroprobe;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.sb.sdk.ServiceRegistry;
import com.sb.sdk.StringResources;
import com.sb.sdk.aeroprobe.model.CpuUtilisationReader;
import com.sb.sdk.aeroprobe.model.DeviceInfoModel;
import com.sb.sdk.sipmanager.CallStatistics;
import com.sb.sdk.util.AppUtils;
import com.sb.sdk.util.PermissionChecker;
import com.sb.sdk.util.PreferenceStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceInfoCollector extends BaseProbe {

    /**
     * Static, so every instance shares it; fillDeviceInfo reads it and finalize clears it.
     */
    private static CallStatistics sipManager;
    private DeviceInfoModel deviceInfo;
    private WifiManager wifiManager;
    private DhcpInfo dhcpInfo;
    /**
     * The no-arg Handler binds to the Looper of the thread that constructs this collector, so
     * construction needs a thread with a Looper, and both updaters run on that thread.
     */
    private Handler handler = new Handler();


    /**
     * Fetches the first line from the public-IP lookup (PreferenceStore.getPublicIpUrl). An
     * IOException yields "", and a null result (an empty response) is also stored as "".
     */
    private class PublicIpTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            String ip = "";
            try {
                URL url = new URL(PreferenceStore.getPublicIpUrl());
                try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()))) {
                    ip = in.readLine();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                // Runs on the worker thread; onPostExecute then writes extip again with the ""
                // returned below.
                deviceInfo.getConnection().setExtip("");
            }

            return ip;

        }

        protected void onPostExecute(String result) {

            if (result != null) {
                deviceInfo.getConnection().setExtip(result);
            } else {
                deviceInfo.getConnection().setExtip("");
            }
        }


    }

    public DeviceInfoCollector() {
        this.deviceInfo = new DeviceInfoModel();
        // Starting values, so mem and cpu are not empty before the first updater tick one second
        // later.
        this.deviceInfo.setMem("0");
        this.deviceInfo.setCpu("0");
        this.wifiManager = (WifiManager) ServiceRegistry.getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // Captured once; later DNS, gateway and IP lookups all reuse this snapshot even if the
        // Wi-Fi network changes.
        this.dhcpInfo = wifiManager.getDhcpInfo();
    }

    private void setAppVersion() {
        this.deviceInfo.setAppVer(ServiceRegistry.appVersion);
    }


    /**
     * Divides by 1048576, so 5242880 bytes give 5.0.
     */
    private static double bytesToMegabytes(double bytes) {
        return bytes / (1024 * 1024);
    }

    private void startTrafficMonitor() {

        // Check compatibility with the current device we are running
        if (TrafficStats.getTotalRxBytes() == TrafficStats.UNSUPPORTED ||
                TrafficStats.getTotalTxBytes() == TrafficStats.UNSUPPORTED) {
            return;
        }

        this.handler.postDelayed(trafficUpdater, 1000);
    }

    private final Runnable trafficUpdater = new Runnable() {
        public void run() {

            // These are running totals since boot, not per-second rates; for example, 10485760
            // received bytes become down "10.000".
            double rxBytes = (double) TrafficStats.getTotalRxBytes();
            double txBytes = (double) TrafficStats.getTotalTxBytes();

            rxBytes = bytesToMegabytes(rxBytes);
            txBytes = bytesToMegabytes(txBytes);

            deviceInfo.getBandwidth().setDown(String.format("%.3f", rxBytes));
            deviceInfo.getBandwidth().setUp(String.format("%.3f", txBytes));

            // After this has finished, we redo it.
            handler.postDelayed(this, 1000);
        }
    };


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void collectBatteryLevel() {

        BatteryManager bm = (BatteryManager)
                ServiceRegistry.getContext().getSystemService(Context.BATTERY_SERVICE);
        // BATTERY_PROPERTY_CAPACITY is the remaining charge as a percent, stored as text such as
        // "85".
        int batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        deviceInfo.setBatt(String.valueOf(batLevel));

    }

    private void collectCpuUsage() {

        // Only on API level 26 exactly is CPU reported as "0" instead of being read.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            deviceInfo.setCpu("0");
        } else {
            // Read cpu usage
            CpuUtilisationReader.refresh();
            float cpu = CpuUtilisationReader.getCpuUsage();
            this.deviceInfo.setCpu(Float.toString(cpu));
        }
    }

    private void collectMemoryUsage() {

        ActivityManager m = (ActivityManager)
                ServiceRegistry.getContext().getSystemService(ServiceRegistry.getContext().ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        m.getMemoryInfo(mi);

        // Both values become whole megabytes before dividing. For example, 4096 total and 1024
        // available give (4096 - 1024) / 4096 * 100 = "75.00".
        long flush = (1024 * 1024);
        long availMemory = mi.availMem / flush;  //available memory
        long totalMemory = mi.totalMem / flush;  //total memory

        @SuppressLint("StringFormatMatches") String memoryUsage = String.format("%.2f",
                ((totalMemory - availMemory) / (double) totalMemory) * 100);
        this.deviceInfo.setMem(memoryUsage);

    }

    /**
     * The first memory and CPU refresh happens after one second, and memoryUpdater then keeps
     * reposting itself.
     */
    private void startMemoryUpdates() {

        this.handler.postDelayed(memoryUpdater, 1000);
    }

    private final Runnable memoryUpdater = new Runnable() {
        public void run() {

            collectMemoryUsage();
            collectCpuUsage();

            // After this has finished, we redo it.
            handler.postDelayed(this, 1000);
        }
    };

    private void collectNetworkAddresses() {

        // formatIpAddress turns the packed int addresses in DhcpInfo into dotted strings.
        String dns = Formatter.formatIpAddress(this.dhcpInfo.dns1);
        String gateway = Formatter.formatIpAddress(this.dhcpInfo.gateway);

        this.deviceInfo.getConnection().setDns(dns);
        this.deviceInfo.getConnection().setGateway(gateway);

        // -- Public IP
        new PublicIpTask().execute();

        // Collect connection info
        this.collectConnectionInfo();
        this.deviceInfo.getConnection().setNetwork(this.deviceInfo.getConnection().getNetwork());

    }

    private void collectTimestamp() {
        this.deviceInfo.setTs(BaseProbe.getCurrentTimeMillis());
    }

    private void collectStorage() {

        // Measures the external storage root only, using float products of block size and block
        // counts.
        StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());

        float block = (float) sf.getBlockSize();
        // The total number of blocks
        float total = (float) sf.getBlockCount() * block;
        // The number of blocks available to non-root users
        float available = (float) sf.getAvailableBlocks() * block;
        // free holds total minus available, which is the used space, and is stored as used. For
        // example, 64 GiB total with 16 GiB available gives used "48.00" and free "16.00".
        float free = total - available;

        // Refresh Disk
        this.deviceInfo.getDisk().setUsed(String.format("%.2f", free / (1024 * 1024 * 1024)));
        this.deviceInfo.getDisk().setFree(String.format("%.2f", available / (1024 * 1024 * 1024)));
    }

    private void collectBluetoothName() {

        BluetoothAdapter bluetoothAdapter;
        // Without an adapter, the model field is left as it was.
        if ((bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()) != null) {

            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            String agent = manufacturer + " " + model;

            // Produces "<adapter name>(<manufacturer> <model>)" with no space before the
            // parenthesis.
            String btName = bluetoothAdapter.getName() + "(" + agent + ")";

            this.deviceInfo.setModel(btName);

        }
    }

    private void collectOsVersion() {

        String osV = "Android " + Build.VERSION.RELEASE;
        this.deviceInfo.setOs(osV);

    }

    private void collectProfileName() {

        // The owner becomes "Unknown" without contact permission, with a null cursor, or when
        // there is no profile row.
        if (PermissionChecker.hasContactPermissions(ServiceRegistry.getContext())) {

            Cursor c = ServiceRegistry.getContext().getContentResolver()
                    .query(ContactsContract.Profile.CONTENT_URI, null, null, null, null);

            if (c != null && c.getCount() > 0) {

                c.moveToFirst();
                // Reads display_name from the first profile row only.
                String owner = c.getString(c.getColumnIndex("display_name"));
                deviceInfo.setOwner(owner);

                c.close();

            } else {
                if (c != null) {
                    c.close();
                }
                deviceInfo.setOwner("Unknown");
            }

        } else {
            deviceInfo.setOwner("Unknown");
        }
    }

    private void collectDeviceId() {
        String uuid = BaseProbe.getDeviceId();
        this.deviceInfo.setUuid(uuid);
    }

    private void collectConnectionInfo() {

        // Check for connectivity info
        if (isNetworkConnected(ServiceRegistry.getContext())) {
            // YES when either the mobile or the Wi-Fi network is connected, so it does not mean
            // Wi-Fi alone.
            this.deviceInfo.getConnection().getWifi().setStat("YES");
        } else {
            this.deviceInfo.getConnection().getWifi().setStat("NO");
        }

        this.deviceInfo.getConnection().getWifi().setSsid(getWifiSsid(ServiceRegistry.getContext()));
        // The IP comes from the constructor's DhcpInfo snapshot, not from a fresh query.
        this.deviceInfo.getConnection().getWifi().setIp(getIpAddress(ServiceRegistry.getContext()));
        this.deviceInfo.getConnection().getWifi().setSubnet(getWifiNetmask(ServiceRegistry.getContext()));
    }

    /**
     * Drops the handler, model and static sipManager references when this collector is
     * garbage-collected; because sipManager is static, clearing it also affects other instances.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        // Remove resource
        this.handler = null;
        this.deviceInfo = null;
        sipManager = null;

    }

    private static String getWifiSsid(final Context context) {

        ConnectivityManager cm = (ConnectivityManager) context.
                getSystemService(Context.CONNECTIVITY_SERVICE);

        String ssid = null;
        // The SSID is looked up only while the Wi-Fi NetworkInfo reports connected; otherwise the
        // result is "".
        if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {

            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            final WifiInfo connectionInfo = wm.getConnectionInfo();

            if (connectionInfo != null && !TextUtils.isEmpty(connectionInfo.getSSID())) {
                ssid = connectionInfo.getSSID();
            }
        }

        if (ssid != null) {
            // Strips every double quote, so a quoted SSID such as "Home" becomes Home.
            ssid = ssid.replace("\"", "");
        } else {
            ssid = "";
        }

        return ssid;
    }

    private String getIpAddress(final Context context) {

        return Formatter.formatIpAddress(this.dhcpInfo.ipAddress);
    }

    private String getWifiNetmask(final Context context) {

        String mask = "0.0.0.0";
        final String cmd = "ifconfig wlan0";
        // Runs ifconfig wlan0 through the shell and lowercases the output so both patterns match
        // regardless of case.
        final String output = AppUtils.runShellCommand(cmd).toLowerCase();


        //mask 255.255.255.0 /24
        Pattern pattern = Pattern.compile("mask ([\\w\\.]+)\\s");
        Matcher m = pattern.matcher(output);

        if(m.find()){
            mask = m.group(1);
        }
        else{

            //mask:255.255.255.0
            pattern = Pattern.compile("mask:([\\w\\.]+)\\s");
            m = pattern.matcher(output);

            if(m.find()){
                mask = m.group(1);
            }
        }

        return mask;

    }

    private boolean isTablet(Context context) {
        // A LARGE or XLARGE screen size counts as a tablet; every other size is reported as
        // Mobile.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE || (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private void collectAppName() {

        String appName = ServiceRegistry.getContext().getResources().getString(StringResources.app_name).toLowerCase();
        this.deviceInfo.setAppNam(appName);

    }

    private boolean isNetworkConnected(final Context context) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null NetworkInfo for either type counts as not connected.
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) ||
                (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED));

    }

    public DeviceInfoModel getDeviceInfo() {
        return this.deviceInfo;
    }

    private void collectDeviceType() {

        if (isTablet(ServiceRegistry.getContext())) {
            this.deviceInfo.setAgt("Tablet");
        } else {
            this.deviceInfo.setAgt("Mobile");
        }

    }

    /**
     * clear=true blanks every Tx and Rx field to "". Otherwise each field is copied from the
     * matching getter of sipManager.
     */
    private void fillDeviceInfo(boolean clear) {

        if (!clear) {
            // Tx
            this.deviceInfo.getConnection().getNetwork().getUp().setLat(sipManager.getTx().getLatency());
            this.deviceInfo.getConnection().getNetwork().getUp().setJit(sipManager.getTx().getJitter());
            this.deviceInfo.getConnection().getNetwork().getUp().setPloss(sipManager.getTx().getPacketLoss());
            this.deviceInfo.getConnection().getNetwork().getUp().setDis(sipManager.getTx().getDiscard());
            this.deviceInfo.getConnection().getNetwork().getUp().setThr(sipManager.getTx().getThroughput());

            // Rx
            this.deviceInfo.getConnection().getNetwork().getDown().setLat(sipManager.getRx().getLatency());
            this.deviceInfo.getConnection().getNetwork().getDown().setJit(sipManager.getRx().getJitter());
            this.deviceInfo.getConnection().getNetwork().getDown().setPloss(sipManager.getRx().getPacketLoss());
            this.deviceInfo.getConnection().getNetwork().getDown().setDis(sipManager.getRx().getDiscard());
            this.deviceInfo.getConnection().getNetwork().getDown().setThr(sipManager.getRx().getThroughput());
        } else {
            // Tx
            this.deviceInfo.getConnection().getNetwork().getUp().setLat("");
            this.deviceInfo.getConnection().getNetwork().getUp().setJit("");
            this.deviceInfo.getConnection().getNetwork().getUp().setPloss("");
            this.deviceInfo.getConnection().getNetwork().getUp().setDis("");
            this.deviceInfo.getConnection().getNetwork().getUp().setThr("");

            // Rx
            this.deviceInfo.getConnection().getNetwork().getDown().setLat("");
            this.deviceInfo.getConnection().getNetwork().getDown().setJit("");
            this.deviceInfo.getConnection().getNetwork().getDown().setPloss("");
            this.deviceInfo.getConnection().getNetwork().getDown().setDis("");
            this.deviceInfo.getConnection().getNetwork().getDown().setThr("");

        }

    }

    public void collectAll() {

        this.collectDeviceType();
        this.collectOsVersion();
        this.collectBluetoothName();
        this.collectDeviceId();
        this.collectProfileName();
        this.collectTimestamp();
        this.collectAppName();
        this.collectBatteryLevel();
        this.setAppVersion();
        this.startMemoryUpdates();
        this.collectStorage();
        this.startTrafficMonitor();
        this.collectNetworkAddresses();

        // With no sipManager, the Tx and Rx fields are set to "" instead of keeping their previous
        // values.
        if (sipManager != null) {
            this.fillDeviceInfo(false);
        } else {
            this.fillDeviceInfo(true);
        }

    }

}
