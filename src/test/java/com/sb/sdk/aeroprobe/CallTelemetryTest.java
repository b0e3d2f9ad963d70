/*
 * Runs the probe pipeline end to end against a local ProviderApiServer acting as collector.
 * ProbeManager schedules jobs on the JobScheduler, ApJobService runs them by tag, and the
 * manager's sender posts JSON bodies to the collector's store_data and store_call_data endpoints.
 * setUp clears the registry's cached probe manager and points both the probe and public-IP URLs at
 * the collector. The first test checks the device probe and a mapped call probe. The second checks
 * that probes the collector could not take are held and later sent in priority order.
 */
package com.sb.sdk.aeroprobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sb.app.application.util.AeroProbeMapper;
import com.sb.app.call.CallModel;
import com.sb.sdk.ServiceRegistry;
import com.sb.sdk.aeroprobe.model.DeviceInfoModel;
import com.sb.sdk.aeroprobe.model.ErrorModel;
import com.sb.sdk.aeroprobe.model.SettingModel;
import com.sb.sdk.dbmanager.DatabaseTestSupport;
import com.sb.sdk.dbmanager.DialPlanDataModel;
import com.sb.sdk.sipmanager.CallLogType;
import com.sb.sdk.sipmanager.CallQuality;
import com.sb.sdk.sipmanager.CallState;
import com.sb.sdk.sipmanager.CallStatistics;
import com.sb.sdk.sipmanager.NetworkStatistics;
import com.sb.sdk.util.PreferenceStore;
import com.sb.stubs.api.ProviderApiServer;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CallTelemetryTest {
    private Context context;
    private ProviderApiServer collector;

    @Before
    public void setUp() throws Exception {
        context = DatabaseTestSupport.start();
        ServiceRegistry.getInstance().init(context, "1.3.6");
        // Clears the static probeManager, which otherwise lives on across tests in the same
        // process and would keep a context and URLs from an earlier test.
        ReflectionHelpers.setStaticField(ServiceRegistry.class, "probeManager", null);
        // Port 0 asks for any free port; the URLs below are built from the address the server then
        // reports.
        collector = ProviderApiServer.start(0);
        // The public-IP lookup also goes to the collector, which is why the external address later
        // reads as the loopback address.
        PreferenceStore.setProbeServerUrl("http://" + collector.getPlainWebUrl() + "/");
        PreferenceStore.setPublicIpUrl("http://" + collector.getPlainWebUrl() + "/");
    }

    @After
    public void tearDown() {
        ProviderApiServer.stop();
        DatabaseTestSupport.reset();
    }

    @Test
    public void theJobsSendACollectedDeviceProbeAndAMappedCallProbeToTheCollector() throws Exception {
        // the device's state: battery, the Wi-Fi's DHCP answer; the public-IP lookup runs at once
        shadowOf((BatteryManager) context.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 77);
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo holds addresses as packed ints; the dotted strings asserted for gateway and
        // Wi-Fi IP show how the device probe converts them.
        dhcp.gateway = 0x0101A8C0;
        dhcp.ipAddress = 0x0501A8C0;
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        // With Runnable::run as executor, each AsyncTask body runs synchronously on the thread
        // that starts it, so no background work is left pending.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        // the manager schedules both jobs of ApJobService
        ProbeManager manager = ServiceRegistry.getProbeManager();
        List<String> tags = new ArrayList<>();
        // Every pending job must target ApJobService, and each carries its job name in the "tag"
        // extra; the loop collects those names.
        for (JobInfo job : ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            assertEquals(ApJobService.class.getName(), job.getService().getClassName());
            tags.add(job.getExtras().getString("tag"));
        }
        assertTrue(tags.contains("device_info_job") && tags.contains("periodic_job"));

        // Building through Robolectric runs the service's create step before any job is started on
        // it.
        ApJobService service = Robolectric.buildService(ApJobService.class).create().get();
        // The job handler gets only the tag from the lambda; device_info_job gathers battery,
        // gateway, Wi-Fi and external IP into a device probe.
        service.onStartJob(() -> "device_info_job");
        // Idling the main looper runs work the job posted there before the call probe is built.
        shadowOf(Looper.getMainLooper()).idle();

        // a finished call, as VoipService submits it
        CallModel call = new CallModel();
        // These fields map to the asserted probe values: OutgoingCall becomes "Outgoing",
        // DISCONNECTED becomes "Disconnected", 42 becomes "42" and a true mute becomes 1.
        call.setType(CallLogType.OutgoingCall);
        call.setState(CallState.DISCONNECTED);
        call.setExtension("+4930123456");
        call.setCallDuration(42);
        call.setMuteStatus(true);
        CallStatistics statistics = new CallStatistics();
        statistics.setCodec("PCMU");
        statistics.setVoiceQuality(CallQuality.GOOD);
        statistics.setRx(new NetworkStatistics());
        statistics.getRx().setJitter("12");
        statistics.setTx(new NetworkStatistics());
        statistics.getTx().setPacketLoss("3");
        // The mapper builds the call part from the model, base extension "101" and an empty dial
        // plan, and the log part from the statistics; ProbeFactory joins them into one probe.
        manager.submit(ProbeFactory.createProbe(AeroProbeMapper.buildProbeCallModel(call, "101", new DialPlanDataModel()),
                AeroProbeMapper.buildProbeCallStatistics(statistics)));

        // periodic_job is the other scheduled job; it runs before the sender is flushed.
        service.onStartJob(() -> "periodic_job");
        // flush returns a future, and get blocks until the uploads finish, so the collector's
        // received lists are complete when read.
        manager.getSender().flush().get();

        JsonObject device = JsonParser.parseString(collector.received("store_data").get(0)).getAsJsonObject();
        assertEquals("77", device.get("batt").getAsString());
        assertEquals("1.3.6", device.get("app_ver").getAsString());
        assertEquals("Mobile", device.get("agt").getAsString());
        JsonObject connection = device.getAsJsonObject("conn");
        assertEquals("192.168.1.1", connection.get("gateway").getAsString());
        assertEquals("192.168.1.5", connection.getAsJsonObject("wifi").get("ip").getAsString());
        assertEquals("127.0.0.1", connection.get("extip").getAsString());

        JsonObject probe = JsonParser.parseString(collector.received("store_call_data").get(0)).getAsJsonObject();
        // Both probes carry the same uuid, which ties the call probe to the device that sent it.
        assertEquals(device.get("uuid"), probe.get("uuid"));
        JsonObject mapped = probe.getAsJsonObject("call");
        assertEquals("Outgoing", mapped.get("typ").getAsString());
        assertEquals("Disconnected", mapped.get("stat").getAsString());
        assertEquals("101", mapped.get("base").getAsString());
        assertEquals("+4930123456", mapped.get("dest").getAsString());
        assertEquals("42", mapped.get("dur").getAsString());
        assertEquals(1, mapped.get("mute").getAsInt());
        JsonObject log = probe.getAsJsonObject("log");
        assertEquals("PCMU", log.get("codec").getAsString());
        assertEquals("GOOD", log.get("voiceQuality").getAsString());
        // Statistics fields are renamed in the payload: jitter becomes "jit" and packet loss
        // becomes "ploss".
        assertEquals("12", log.getAsJsonObject("rx").get("jit").getAsString());
        assertEquals("3", log.getAsJsonObject("tx").get("ploss").getAsString());
    }

    @Test
    public void probesTheCollectorDidNotTakeAreSentLaterHighestPriorityFirst() throws Exception {
        // Binding to port 0 and closing the socket at once yields a local port with no listener,
        // so uploads to it fail.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        PreferenceStore.setProbeServerUrl("http://127.0.0.1:" + closedPort + "/");
        ProbeManager manager = ServiceRegistry.getProbeManager();
        // Submitted in the order SETTING, DEVICE_INFO, ERROR.
        manager.submit(new SettingModel());
        manager.submit(new DeviceInfoModel());
        manager.submit(new ErrorModel());
        // This flush cannot reach the closed port, so all three probes stay queued.
        manager.getSender().flush().get();

        PreferenceStore.setProbeServerUrl("http://" + collector.getPlainWebUrl() + "/");
        // With the URL back on the collector, the held probes go out; the order ERROR,
        // DEVICE_INFO, SETTING is the reverse of submission, so priority decides it, not arrival.
        manager.getSender().flush().get();
        List<String> types = new ArrayList<>();
        for (String body : collector.received("store_data")) {
            types.add(JsonParser.parseString(body).getAsJsonObject().get("type").getAsString());
        }
        assertEquals(List.of("ERROR", "DEVICE_INFO", "SETTING"), types);

        // what was taken is not sent again
        manager.getSender().flush().get();
        // A third flush adds nothing; the count stays at the three already taken.
        assertEquals(3, collector.received("store_data").size());
    }
}
