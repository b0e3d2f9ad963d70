// Stand-in for the native SIP library sbsip (libsbsip.so cannot be had; README, Stand-ins): its JNI
// class. The natives that the wrappers call are plain Java here. Native objects are kept by handle:
// a struct is a map of its fields, a vector a list of element handles (elements are copied in, as a
// C++ vector copies them), a media port a struct with its conference port id, levels and sinks.
package com.sb.sdk.sipmanager.sipstack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class sbsua2JNI {
    private static final Map<Long, Object> heap = new ConcurrentHashMap<>();
    private static final AtomicLong handles = new AtomicLong(1);
    /** Conference port ids; 0 is the sound device. */
    private static final AtomicInteger ports = new AtomicInteger(1);

    /** A vector: element handles (or ints) and the capacity asked for. */
    private static class Vec extends ArrayList<Object> {
        long reserved;
    }

    static long alloc(Object object) {
        long handle = handles.getAndIncrement();
        heap.put(handle, object);
        return handle;
    }

    static long struct() {
        return alloc(Collections.synchronizedMap(new HashMap<String, Object>()));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(long handle) {
        Object object = heap.get(handle);
        if (object == null) {
            throw new IllegalStateException("no native object " + handle);
        }
        return (Map<String, Object>) object;
    }

    @SuppressWarnings("unchecked")
    static <T> T get(long handle, String field, T unset) {
        Object value = map(handle).get(field);
        return value == null ? unset : (T) value;
    }

    static void put(long handle, String field, Object value) {
        map(handle).put(field, value);
    }

    static void free(long handle) {
        heap.remove(handle);
    }

    private static long copy(long handle) {
        return handle == 0 ? 0 : alloc(Collections.synchronizedMap(new HashMap<>(map(handle))));
    }

    /** An embedded struct: made on first use and kept in its parent. */
    private static long sub(long handle, String field) {
        synchronized (map(handle)) {
            Long child = get(handle, field, null);
            if (child == null) {
                child = struct();
                put(handle, field, child);
            }
            return child;
        }
    }

    /** Frees a vector of structs with the copies it holds. */
    private static void freeElements(long vector) {
        Vec vec = (Vec) heap.remove(vector);
        if (vec != null) {
            for (Object element : vec) {
                free((Long) element);
            }
        }
    }

    private static Vec vec(long handle) {
        return (Vec) heap.get(handle);
    }

    /** n elements: new structs, or fill (a null pointer or 0). */
    private static long vector(long n, Object fill) {
        Vec vec = new Vec();
        for (long i = 0; i < n; i++) {
            vec.add(fill == null ? struct() : fill);
        }
        return alloc(vec);
    }

    private static void reserve(long vector, long n) {
        vec(vector).reserved = n;
    }

    /**
     * Capacity here is the larger of the size and the last reserve argument. A C++ std::vector
     * behaves differently: its capacity never drops below an earlier reserve, and clear keeps it.
     * After reserve(10) then reserve(2), this gives 2 on an empty vector where std::vector gives
     * at least 10. Five adds then clear give 0 here, where std::vector still gives at least 5.
     */
    private static long capacity(long vector) {
        return Math.max(vec(vector).size(), vec(vector).reserved);
    }

    /** A new conference port. */
    static long port(int id) {
        long handle = struct();
        put(handle, "port", id);
        put(handle, "type", sbmedia_type.SBMEDIA_TYPE_AUDIO.swigValue());
        put(handle, "tx", 1f);
        put(handle, "rx", 1f);
        put(handle, "sinks", Collections.synchronizedSet(new HashSet<Integer>()));
        return handle;
    }

    static long port() {
        return port(ports.getAndIncrement());
    }

    /** Connects a port to a sink port in the conference bridge. */
    static void connect(long source, long sink) throws Exception {
        if (!heap.containsKey(source) || !heap.containsKey(sink)) {
            throw new Exception("invalid conference port");
        }
        Set<Integer> sinks = get(source, "sinks", null);
        sinks.add(get(sink, "port", -1));
    }

    public static int Media_getType(long media, Media self) {
        return get(media, "type", 0);
    }

    public static void delete_Media(long media) {
        free(media);
    }

    // Audio of an IAX call: frames in through addAudioFrame (with jitter buffer counts),
    // formats as IAX2 format bits.

    public static long new_AudioCallMedia(long clockRate, long channelCount, long samplesPerFrame, int callId) {
        long handle = port();
        put(handle, "clockRate", clockRate);
        put(handle, "channelCount", channelCount);
        put(handle, "samplesPerFrame", samplesPerFrame);
        put(handle, "callId", callId);
        return handle;
    }

    public static long AudioCallMedia_SWIGUpcast(long media) {
        return media;
    }

    /**
     * SWIG's director_connect ties the native object to the Java object, so native virtual calls
     * reach the Java overrides, with a weak or strong reference as the flags say. This stub only
     * stores self under "director" and ignores own and weak.
     */
    public static void AudioCallMedia_director_connect(AudioCallMedia self, long media, boolean own, boolean weak) {
        put(media, "director", self);
    }

    /**
     * SWIG's change_ownership switches the director between a strong and a weak reference to the
     * Java object. Here the body is empty, so the own argument has no effect.
     */
    public static void AudioCallMedia_change_ownership(AudioCallMedia self, long media, boolean own) {
    }

    public static int AudioCallMedia_getCallId(long media, AudioCallMedia self) {
        return get(media, "callId", -1);
    }

    public static void AudioCallMedia_initCodec(long media, AudioCallMedia self, int format) {
        // GSM, u-law, a-law and Speex narrowband.
        if (format == 2 || format == 4 || format == 8 || format == 512) {
            put(media, "codec", new_Codec(format));
        }
    }

    public static boolean AudioCallMedia_isCodecInitialized(long media, AudioCallMedia self) {
        return get(media, "codec", 0L) != 0;
    }

    public static long AudioCallMedia_getCodec(long media, AudioCallMedia self) {
        return get(media, "codec", 0L);
    }

    public static void AudioCallMedia_addAudioFrame(long media, AudioCallMedia self, long frame, AudioFrame audioFrame) {
        if (!AudioCallMedia_isCodecInitialized(media, self)) {
            throw new IllegalStateException("codec not initialized");
        }
        synchronized (map(media)) {
            int seq = get(frame, "seq", 0);
            int last = get(media, "last", -1);
            if (last >= 0 && seq <= last) {
                put(media, "discard", get(media, "discard", 0) + 1);
            } else {
                if (last >= 0) {
                    put(media, "lost", get(media, "lost", 0) + seq - last - 1);
                }
                put(media, "last", seq);
            }
        }
    }

    public static void AudioCallMedia_resetAudioBuffer(long media, AudioCallMedia self) {
        put(media, "last", null);
    }

    public static long AudioCallMedia_getCallStatistics(long media, AudioCallMedia self) {
        long state = struct();
        put(state, "lost", get(media, "lost", 0));
        put(state, "discard", get(media, "discard", 0));
        return state;
    }

    /** A frame from the conference bridge into the call's encoder. */
    public static int AudioCallMedia_onPutFrame(long media, AudioCallMedia self, byte[] buffer, int len) {
        put(media, "sent", get(media, "sent", 0L) + len);
        return sb_constants_.SB_SUCCESS.swigValue();
    }

    public static int AudioCallMedia_onPutFrameSwigExplicitAudioCallMedia(long media, AudioCallMedia self, byte[] buffer, int len) {
        return AudioCallMedia_onPutFrame(media, self, buffer, len);
    }

    public static void delete_AudioCallMedia(long media) {
        free(media);
    }

    public static long new_AudioFrame() {
        return struct();
    }

    public static void AudioFrame_setFrame(long frame, AudioFrame self, byte[] buf) {
        put(frame, "frame", buf);
    }

    public static void AudioFrame_setSeqence(long frame, AudioFrame self, int seq) {
        put(frame, "seq", seq);
    }

    public static void delete_AudioFrame(long frame) {
        free(frame);
    }

    public static long new_Codec(int format) {
        long codec = struct();
        put(codec, "format", format);
        // 20 ms at 8 kHz
        put(codec, "samplesPerFrame", 160L);
        return codec;
    }

    public static long Codec_getSamplesPerFrame(long codec, Codec self) {
        return get(codec, "samplesPerFrame", 0L);
    }

    public static void delete_Codec(long codec) {
        free(codec);
    }

    public static long new_JbState() {
        return struct();
    }

    public static int JbState_getAvgDelaySize(long s, JbState self) {
        return get(s, "avgDelay", 0);
    }

    public static int JbState_getDiscardSize(long s, JbState self) {
        return get(s, "discard", 0);
    }

    public static int JbState_getLostSize(long s, JbState self) {
        return get(s, "lost", 0);
    }

    public static int JbState_getMinDelaySize(long s, JbState self) {
        return get(s, "minDelay", 0);
    }

    public static void JbState_setAvgDelaySize(long s, JbState self, int value) {
        put(s, "avgDelay", value);
    }

    public static void JbState_setDiscardSize(long s, JbState self, int value) {
        put(s, "discard", value);
    }

    public static void JbState_setLostSize(long s, JbState self, int value) {
        put(s, "lost", value);
    }

    public static void JbState_setMinDelaySize(long s, JbState self, int value) {
        put(s, "minDelay", value);
    }

    public static void delete_JbState(long s) {
        free(s);
    }

    // Vectors: struct elements are copied in; AudioMediaVector holds pointers.

    public static long new_AudioDevInfoVector__SWIG_0() {
        return vector(0, null);
    }

    public static long new_AudioDevInfoVector__SWIG_1(long n) {
        return vector(n, null);
    }

    public static void AudioDevInfoVector_add(long v, AudioDevInfoVector self, long x, AudioDevInfo o) {
        vec(v).add(copy(x));
    }

    public static long AudioDevInfoVector_capacity(long v, AudioDevInfoVector self) {
        return capacity(v);
    }

    public static void AudioDevInfoVector_clear(long v, AudioDevInfoVector self) {
        vec(v).clear();
    }

    public static long AudioDevInfoVector_get(long v, AudioDevInfoVector self, int i) {
        return (Long) vec(v).get(i);
    }

    public static boolean AudioDevInfoVector_isEmpty(long v, AudioDevInfoVector self) {
        return vec(v).isEmpty();
    }

    public static void AudioDevInfoVector_reserve(long v, AudioDevInfoVector self, long n) {
        reserve(v, n);
    }

    public static void AudioDevInfoVector_set(long v, AudioDevInfoVector self, int i, long x, AudioDevInfo o) {
        vec(v).set(i, copy(x));
    }

    public static long AudioDevInfoVector_size(long v, AudioDevInfoVector self) {
        return vec(v).size();
    }

    public static void delete_AudioDevInfoVector(long v) {
        freeElements(v);
    }

    public static long new_AudioMediaVector__SWIG_0() {
        return vector(0, 0L);
    }

    public static long new_AudioMediaVector__SWIG_1(long n) {
        return vector(n, 0L);
    }

    public static void AudioMediaVector_add(long v, AudioMediaVector self, long x, AudioMedia o) {
        vec(v).add(x);
    }

    public static long AudioMediaVector_capacity(long v, AudioMediaVector self) {
        return capacity(v);
    }

    public static void AudioMediaVector_clear(long v, AudioMediaVector self) {
        vec(v).clear();
    }

    public static long AudioMediaVector_get(long v, AudioMediaVector self, int i) {
        return (Long) vec(v).get(i);
    }

    public static boolean AudioMediaVector_isEmpty(long v, AudioMediaVector self) {
        return vec(v).isEmpty();
    }

    public static void AudioMediaVector_reserve(long v, AudioMediaVector self, long n) {
        reserve(v, n);
    }

    public static void AudioMediaVector_set(long v, AudioMediaVector self, int i, long x, AudioMedia o) {
        vec(v).set(i, x);
    }

    public static long AudioMediaVector_size(long v, AudioMediaVector self) {
        return vec(v).size();
    }

    public static void delete_AudioMediaVector(long v) {
        free(v);
    }

    public static long new_CallMediaInfoVector__SWIG_0() {
        return vector(0, null);
    }

    public static long new_CallMediaInfoVector__SWIG_1(long n) {
        return vector(n, null);
    }

    public static void CallMediaInfoVector_add(long v, CallMediaInfoVector self, long x, CallMediaInfo o) {
        vec(v).add(copy(x));
    }

    public static long CallMediaInfoVector_capacity(long v, CallMediaInfoVector self) {
        return capacity(v);
    }

    public static void CallMediaInfoVector_clear(long v, CallMediaInfoVector self) {
        vec(v).clear();
    }

    public static long CallMediaInfoVector_get(long v, CallMediaInfoVector self, int i) {
        return (Long) vec(v).get(i);
    }

    public static boolean CallMediaInfoVector_isEmpty(long v, CallMediaInfoVector self) {
        return vec(v).isEmpty();
    }

    public static void CallMediaInfoVector_reserve(long v, CallMediaInfoVector self, long n) {
        reserve(v, n);
    }

    public static void CallMediaInfoVector_set(long v, CallMediaInfoVector self, int i, long x, CallMediaInfo o) {
        vec(v).set(i, copy(x));
    }

    public static long CallMediaInfoVector_size(long v, CallMediaInfoVector self) {
        return vec(v).size();
    }

    public static void delete_CallMediaInfoVector(long v) {
        freeElements(v);
    }

    public static long new_CodecFmtpVector__SWIG_0() {
        return vector(0, null);
    }

    public static long new_CodecFmtpVector__SWIG_1(long n) {
        return vector(n, null);
    }

    public static void CodecFmtpVector_add(long v, CodecFmtpVector self, long x, CodecFmtp o) {
        vec(v).add(copy(x));
    }

    public static long CodecFmtpVector_capacity(long v, CodecFmtpVector self) {
        return capacity(v);
    }

    public static void CodecFmtpVector_clear(long v, CodecFmtpVector self) {
        vec(v).clear();
    }

    public static long CodecFmtpVector_get(long v, CodecFmtpVector self, int i) {
        return (Long) vec(v).get(i);
    }

    public static boolean CodecFmtpVector_isEmpty(long v, CodecFmtpVector self) {
        return vec(v).isEmpty();
    }

    public static void CodecFmtpVector_reserve(long v, CodecFmtpVector self, long n) {
        reserve(v, n);
    }

    public static void CodecFmtpVector_set(long v, CodecFmtpVector self, int i, long x, CodecFmtp o) {
        vec(v).set(i, copy(x));
    }

    public static long CodecFmtpVector_size(long v, CodecFmtpVector self) {
        return vec(v).size();
    }

    public static void delete_CodecFmtpVector(long v) {
        freeElements(v);
    }

    public static long new_CodecInfoVector__SWIG_0() {
        return vector(0, null);
    }

    public static long new_CodecInfoVector__SWIG_1(long n) {
        return vector(n, null);
    }

    public static void CodecInfoVector_add(long v, CodecInfoVector self, long x, CodecInfo o) {
        vec(v).add(copy(x));
    }

    public static long CodecInfoVector_capacity(long v, CodecInfoVector self) {
        return capacity(v);
    }

    public static void CodecInfoVector_clear(long v, CodecInfoVector self) {
        vec(v).clear();
    }

    public static long CodecInfoVector_get(long v, CodecInfoVector self, int i) {
        return (Long) vec(v).get(i);
    }

    public static boolean CodecInfoVector_isEmpty(long v, CodecInfoVector self) {
        return vec(v).isEmpty();
    }

    public static void CodecInfoVector_reserve(long v, CodecInfoVector self, long n) {
        reserve(v, n);
    }

    public static void CodecInfoVector_set(long v, CodecInfoVector self, int i, long x, CodecInfo o) {
        vec(v).set(i, copy(x));
    }

    public static long CodecInfoVector_size(long v, CodecInfoVector self) {
        return vec(v).size();
    }

    public static void delete_CodecInfoVector(long v) {
        freeElements(v);
    }

    public static long new_IntVector__SWIG_0() {
        return vector(0, 0);
    }

    public static long new_IntVector__SWIG_1(long n) {
        return vector(n, 0);
    }

    public static void IntVector_add(long v, IntVector self, int x) {
        vec(v).add(x);
    }

    public static long IntVector_capacity(long v, IntVector self) {
        return capacity(v);
    }

    public static void IntVector_clear(long v, IntVector self) {
        vec(v).clear();
    }

    public static int IntVector_get(long v, IntVector self, int i) {
        return (Integer) vec(v).get(i);
    }

    public static boolean IntVector_isEmpty(long v, IntVector self) {
        return vec(v).isEmpty();
    }

    public static void IntVector_reserve(long v, IntVector self, long n) {
        reserve(v, n);
    }

    public static void IntVector_set(long v, IntVector self, int i, int x) {
        vec(v).set(i, x);
    }

    public static long IntVector_size(long v, IntVector self) {
        return vec(v).size();
    }

    public static void delete_IntVector(long v) {
        free(v);
    }

    public static long new_MediaFormatVector__SWIG_0() {
        return vector(0, null);
    }

    public static long new_MediaFormatVector__SWIG_1(long n) {
        return vector(n, null);
    }

    public static void MediaFormatVector_add(long v, MediaFormatVector self, long x, MediaFormat o) {
        vec(v).add(copy(x));
    }

    public static long MediaFormatVector_capacity(long v, MediaFormatVector self) {
        return capacity(v);
    }

    public static void MediaFormatVector_clear(long v, MediaFormatVector self) {
        vec(v).clear();
    }

    public static long MediaFormatVector_get(long v, MediaFormatVector self, int i) {
        return (Long) vec(v).get(i);
    }

    public static boolean MediaFormatVector_isEmpty(long v, MediaFormatVector self) {
        return vec(v).isEmpty();
    }

    public static void MediaFormatVector_reserve(long v, MediaFormatVector self, long n) {
        reserve(v, n);
    }

    public static void MediaFormatVector_set(long v, MediaFormatVector self, int i, long x, MediaFormat o) {
        vec(v).set(i, copy(x));
    }

    public static long MediaFormatVector_size(long v, MediaFormatVector self) {
        return vec(v).size();
    }

    public static void delete_MediaFormatVector(long v) {
        freeElements(v);
    }

    public static long new_VideoDevInfoVector__SWIG_0() {
        return vector(0, null);
    }

    public static long new_VideoDevInfoVector__SWIG_1(long n) {
        return vector(n, null);
    }

    public static void VideoDevInfoVector_add(long v, VideoDevInfoVector self, long x, VideoDevInfo o) {
        vec(v).add(copy(x));
    }

    public static long VideoDevInfoVector_capacity(long v, VideoDevInfoVector self) {
        return capacity(v);
    }

    public static void VideoDevInfoVector_clear(long v, VideoDevInfoVector self) {
        vec(v).clear();
    }

    public static long VideoDevInfoVector_get(long v, VideoDevInfoVector self, int i) {
        return (Long) vec(v).get(i);
    }

    public static boolean VideoDevInfoVector_isEmpty(long v, VideoDevInfoVector self) {
        return vec(v).isEmpty();
    }

    public static void VideoDevInfoVector_reserve(long v, VideoDevInfoVector self, long n) {
        reserve(v, n);
    }

    public static void VideoDevInfoVector_set(long v, VideoDevInfoVector self, int i, long x, VideoDevInfo o) {
        vec(v).set(i, copy(x));
    }

    public static long VideoDevInfoVector_size(long v, VideoDevInfoVector self) {
        return vec(v).size();
    }

    public static void delete_VideoDevInfoVector(long v) {
        freeElements(v);
    }

    // Structs

    public static long new_CodecFmtp() {
        return struct();
    }

    public static void delete_CodecFmtp(long s) {
        free(s);
    }

    public static String CodecFmtp_name_get(long s, CodecFmtp self) {
        return get(s, "name", null);
    }

    public static void CodecFmtp_name_set(long s, CodecFmtp self, String value) {
        put(s, "name", value);
    }

    public static String CodecFmtp_val_get(long s, CodecFmtp self) {
        return get(s, "val", null);
    }

    public static void CodecFmtp_val_set(long s, CodecFmtp self, String value) {
        put(s, "val", value);
    }

    public static long new_LossType() {
        return struct();
    }

    public static void delete_LossType(long s) {
        free(s);
    }

    public static long LossType_burst_get(long s, LossType self) {
        return get(s, "burst", 0L);
    }

    public static void LossType_burst_set(long s, LossType self, long value) {
        put(s, "burst", value);
    }

    public static long LossType_random_get(long s, LossType self) {
        return get(s, "random", 0L);
    }

    public static void LossType_random_set(long s, LossType self, long value) {
        put(s, "random", value);
    }

    public static long new_MediaCoordinate() {
        return struct();
    }

    public static void delete_MediaCoordinate(long s) {
        free(s);
    }

    public static int MediaCoordinate_x_get(long s, MediaCoordinate self) {
        return get(s, "x", 0);
    }

    public static void MediaCoordinate_x_set(long s, MediaCoordinate self, int value) {
        put(s, "x", value);
    }

    public static int MediaCoordinate_y_get(long s, MediaCoordinate self) {
        return get(s, "y", 0);
    }

    public static void MediaCoordinate_y_set(long s, MediaCoordinate self, int value) {
        put(s, "y", value);
    }

    public static long new_OnZrtpNegotiationFailedParam() {
        return struct();
    }

    public static void delete_OnZrtpNegotiationFailedParam(long s) {
        free(s);
    }

    public static int OnZrtpNegotiationFailedParam_callId_get(long s, OnZrtpNegotiationFailedParam self) {
        return get(s, "callId", 0);
    }

    public static void OnZrtpNegotiationFailedParam_callId_set(long s, OnZrtpNegotiationFailedParam self, int value) {
        put(s, "callId", value);
    }

    public static int OnZrtpNegotiationFailedParam_severity_get(long s, OnZrtpNegotiationFailedParam self) {
        return get(s, "severity", 0);
    }

    public static void OnZrtpNegotiationFailedParam_severity_set(long s, OnZrtpNegotiationFailedParam self, int value) {
        put(s, "severity", value);
    }

    public static int OnZrtpNegotiationFailedParam_subCode_get(long s, OnZrtpNegotiationFailedParam self) {
        return get(s, "subCode", 0);
    }

    public static void OnZrtpNegotiationFailedParam_subCode_set(long s, OnZrtpNegotiationFailedParam self, int value) {
        put(s, "subCode", value);
    }

    public static long new_OnZrtpNotSupportedOtherParam() {
        return struct();
    }

    public static void delete_OnZrtpNotSupportedOtherParam(long s) {
        free(s);
    }

    public static int OnZrtpNotSupportedOtherParam_callId_get(long s, OnZrtpNotSupportedOtherParam self) {
        return get(s, "callId", 0);
    }

    public static void OnZrtpNotSupportedOtherParam_callId_set(long s, OnZrtpNotSupportedOtherParam self, int value) {
        put(s, "callId", value);
    }

    public static long new_OnZrtpShowSASParam() {
        return struct();
    }

    public static void delete_OnZrtpShowSASParam(long s) {
        free(s);
    }

    public static int OnZrtpShowSASParam_callId_get(long s, OnZrtpShowSASParam self) {
        return get(s, "callId", 0);
    }

    public static void OnZrtpShowSASParam_callId_set(long s, OnZrtpShowSASParam self, int value) {
        put(s, "callId", value);
    }

    public static String OnZrtpShowSASParam_sas_get(long s, OnZrtpShowSASParam self) {
        return get(s, "sas", null);
    }

    public static void OnZrtpShowSASParam_sas_set(long s, OnZrtpShowSASParam self, String value) {
        put(s, "sas", value);
    }

    public static int OnZrtpShowSASParam_verified_get(long s, OnZrtpShowSASParam self) {
        return get(s, "verified", 0);
    }

    public static void OnZrtpShowSASParam_verified_set(long s, OnZrtpShowSASParam self, int value) {
        put(s, "verified", value);
    }

    public static long new_OnZrtpUpdateTransportParam() {
        return struct();
    }

    public static void delete_OnZrtpUpdateTransportParam(long s) {
        free(s);
    }

    public static int OnZrtpUpdateTransportParam_callId_get(long s, OnZrtpUpdateTransportParam self) {
        return get(s, "callId", 0);
    }

    public static void OnZrtpUpdateTransportParam_callId_set(long s, OnZrtpUpdateTransportParam self, int value) {
        put(s, "callId", value);
    }

    public static long new_RegProgressParam() {
        return struct();
    }

    public static void delete_RegProgressParam(long s) {
        free(s);
    }

    public static int RegProgressParam_code_get(long s, RegProgressParam self) {
        return get(s, "code", 0);
    }

    public static void RegProgressParam_code_set(long s, RegProgressParam self, int value) {
        put(s, "code", value);
    }

    public static boolean RegProgressParam_isRegister_get(long s, RegProgressParam self) {
        return get(s, "isRegister", false);
    }

    public static void RegProgressParam_isRegister_set(long s, RegProgressParam self, boolean value) {
        put(s, "isRegister", value);
    }

    public static long new_VideoSwitchParam() {
        return struct();
    }

    public static void delete_VideoSwitchParam(long s) {
        free(s);
    }

    public static int VideoSwitchParam_target_id_get(long s, VideoSwitchParam self) {
        return get(s, "target_id", 0);
    }

    public static void VideoSwitchParam_target_id_set(long s, VideoSwitchParam self, int value) {
        put(s, "target_id", value);
    }

    public static long new_MediaFormat() {
        return struct();
    }

    public static void delete_MediaFormat(long s) {
        free(s);
    }

    public static int MediaFormat_type_get(long s, MediaFormat self) {
        return get(s, "type", 0);
    }

    public static void MediaFormat_type_set(long s, MediaFormat self, int value) {
        put(s, "type", value);
    }

    public static long new_MediaEvent() {
        return struct();
    }

    public static void delete_MediaEvent(long s) {
        free(s);
    }

    public static int MediaEvent_type_get(long s, MediaEvent self) {
        return get(s, "type", 0);
    }

    public static void MediaEvent_type_set(long s, MediaEvent self, int value) {
        put(s, "type", value);
    }

    public static long new_CodecParam() {
        return struct();
    }

    public static void delete_CodecParam(long s) {
        free(s);
    }

    public static long new_VideoWindowHandle() {
        return struct();
    }

    public static void delete_VideoWindowHandle(long s) {
        free(s);
    }

    public static long MediaFormat_id_get(long s, MediaFormat self) {
        return get(s, "id", 0L);
    }

    public static void MediaFormat_id_set(long s, MediaFormat self, long value) {
        put(s, "id", value);
    }

    public static long MediaEvent_data_get(long s, MediaEvent self) {
        return sub(s, "data");
    }

    public static void MediaEvent_data_set(long s, MediaEvent self, long value, MediaEventData data) {
        put(s, "data", copy(value));
    }

    public static long MediaEvent_sbMediaEvent_get(long s, MediaEvent self) {
        return get(s, "sbMediaEvent", 0L);
    }

    public static void MediaEvent_sbMediaEvent_set(long s, MediaEvent self, long value) {
        put(s, "sbMediaEvent", value);
    }

    public static long CodecParam_info_get(long s, CodecParam self) {
        return sub(s, "info");
    }

    public static void CodecParam_info_set(long s, CodecParam self, long value, CodecParamInfo info) {
        put(s, "info", copy(value));
    }

    public static long CodecParam_setting_get(long s, CodecParam self) {
        return sub(s, "setting");
    }

    public static void CodecParam_setting_set(long s, CodecParam self, long value, CodecParamSetting setting) {
        put(s, "setting", copy(value));
    }

    public static long VideoWindowHandle_handle_get(long s, VideoWindowHandle self) {
        return sub(s, "handle");
    }

    public static void VideoWindowHandle_handle_set(long s, VideoWindowHandle self, long value, WindowHandle handle) {
        put(s, "handle", copy(value));
    }

    /** The caller owns the returned value, so it gets a copy. */
    public static long VideoWindowHandle_type_get(long s, VideoWindowHandle self) {
        return copy(sub(s, "type"));
    }

    public static void VideoWindowHandle_type_set(long s, VideoWindowHandle self, long value) {
        put(s, "type", copy(value));
    }

    // Abstract bases: their work is in the subclasses, which have none here.

    public static void PendingJob_execute(long job, PendingJob self, boolean cleanup) {
    }

    public static void delete_PendingJob(long job) {
        free(job);
    }

    public static void PersistentObject_readObject(long object, PersistentObject self, long node, ContainerNode containerNode) {
    }

    public static void PersistentObject_writeObject(long object, PersistentObject self, long node, ContainerNode containerNode) {
    }

    public static void delete_PersistentObject(long object) {
        free(object);
    }
}
