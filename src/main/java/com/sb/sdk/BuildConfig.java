package com.sb.sdk;

import java.util.HashMap;
import java.util.Map;

public final class BuildConfig {
  public static final Boolean ENABLED = true;

  public static final Boolean DEFAULT_ENABLED = BuildConfig.ENABLED;

  public static final Map<String, Integer> CODEC_PRIORITIES = new HashMap<String, Integer>(){{
    put("iSVC/8000/1",100);
    put("opus/48000/2",100);
    put("G729/8000/1",90);
    put("GSM/8000/1",80);
    put("PCMU/8000/",70);
    put("PCMA/8000/",70);
    put("G722/16000/1",110);
    put("speex/8000/1",80);
    put("speex/16000/1",80);
    put("speex/32000/1",80);
    put("iLBC/8000/1",60);
    put("G723/8000/1",0);
    put("CODEC2/8000/1",100);
  }};

  public static final Map<String, Boolean> SYNC_ENABLED_CLASSES = new HashMap<String, Boolean>() {{
    put("BuddyListTracker", true);
    put("ContactFavorite", true);
    put("ContactSync", true);
    put("Dialplan", true);
    put("Profile", true);
    put("Recent", true);
    put("SMS", true);
    put("User", true);
    put("UserSettings", true);
    put("MessagingTool", true);
  }};

  public static final Integer RETRY_LIMIT = 15;

  public static final Integer CONNECT_TIMEOUT_MS = 20000;

  public static final Boolean VERBOSE_LOGGING = BuildConfig.DEFAULT_ENABLED;

  public static final Boolean TRACE_ENABLED = BuildConfig.VERBOSE_LOGGING;

  public static final Boolean CRASH_REPORTING = BuildConfig.TRACE_ENABLED;

  public static final Boolean ANALYTICS_ENABLED = BuildConfig.CRASH_REPORTING;

  public static final Boolean PUSH_ENABLED = BuildConfig.ANALYTICS_ENABLED;

  public static final Boolean SOUND_ENABLED = BuildConfig.PUSH_ENABLED;

  public static final Boolean NOTIFICATIONS_ENABLED = BuildConfig.SOUND_ENABLED;

  public static final Boolean LEGACY_MODE = false;

  public static final Map<String, Boolean> TRANSPORT_PROTOCOLS = new HashMap<String, Boolean>() {{
    put("UDP", true);
    put("TCP", false);
    put("TLS", true);
    put("DTLS", false);
  }};

  public static final Integer KEEP_ALIVE_MS = 10000;

  public static final Boolean BACKGROUND_ENABLED = BuildConfig.NOTIFICATIONS_ENABLED;

  public static final Boolean WAKE_LOCK_ENABLED = BuildConfig.BACKGROUND_ENABLED;

  public static final Boolean MULTIPLE_CALLS_ENABLED = true;
}
