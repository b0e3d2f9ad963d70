/*
 * Turns a raw statistics string into a CallStatistics. It reads two layouts: a '$'-separated
 * report, read by parseCallReport and parseCallSummary, and an '@'-separated compact report, read
 * by parseCompactReport. The parse methods write into this parser's own fields and into its rx and
 * tx objects, and a build method then copies those fields into a new CallStatistics.
 * computeVoiceQuality reads latency, jitter and packetLoss, so it is only meaningful after a
 * parse. The result receives the same rx and tx objects as the parser, not copies, so any later
 * parse on this instance changes statistics that were already returned.
 */
package com.sb.sdk.sipmanager;

import com.sb.sdk.util.AppUtils;

public class CallStatisticsParser {
    /**
     * Fields a parse does not reach keep 0, false or null, and the build methods copy them to the
     * result as they are.
     */
    private String remotePeer;
    private String domain;
    private String callDuration;
    private String codec;
    /**
     * latency, jitter and packetLoss are the only inputs to computeVoiceQuality.
     */
    private float latency;
    private float jitter;
    private float receivedPacket;
    private float sentPacket;
    private float packetLoss;
    private float receiveAndLost;
    private float receiveAndDiscard;
    private int sendAndLost;
    private boolean secured;
    private String rawStats;
    private NetworkStatistics rx;
    private NetworkStatistics tx;

    /**
     * rx and tx are created once here and then filled in place by whichever parse runs.
     */
    public CallStatisticsParser(String rawStats) {
        this.rawStats = rawStats;
        this.rx = new NetworkStatistics();
        this.tx = new NetworkStatistics();
    }

    // Estimates a voice quality score from latency, jitter and packet loss.
    private CallQuality computeVoiceQuality() {
        // The delay is latency plus twice the jitter, and the next step adds 10 more. For example,
        // latency 50 and jitter 10 give an effective delay of 80.
        double delay = this.latency + this.jitter * 2.0d;
        double divisor = 10.0d;
        float effectiveDelay = (float) (delay + 10.0d);
        double scaledDelay;
        // Below 160 the whole effective delay is divided by 40. From 160 upward, 120 is subtracted
        // first and the rest is divided by 10, so 200 becomes 80 / 10 = 8.
        if (effectiveDelay < 160.0f) {
            scaledDelay = effectiveDelay;
            divisor = 40.0d;
        } else {
            scaledDelay = effectiveDelay - 120.0f;
        }
        // Example: an effective delay of 80 with 0 loss gives 93.2 - 80/40 = 91.2. Each unit of
        // packetLoss takes off another 2.5.
        float rating = (float) ((float) (93.2d - scaledDelay / divisor) - this.packetLoss * 2.5d);
        double ratingValue = rating;
        // The score is 1 + 0.035R + 7e-6·R·(R-60)·(100-R). With R = 91.2 this is 1 + 3.192 + 0.175
        // ≈ 4.37, which is EXCELLENT.
        float score = (float) (0.035d * ratingValue + 1.0d + ratingValue * 7.0E-6d * (rating - 60.0f) * (100.0f - rating));
        double scoreValue = score;
        // Each threshold is a strict greater-than, so a score of exactly 4.3 falls to GOOD and
        // exactly 2.6 falls to VBAD.
        if (scoreValue > 4.3d) {
            return CallQuality.EXCELLENT;
        }
        if (score > 4.0f) {
            return CallQuality.GOOD;
        }
        if (scoreValue > 3.6d) {
            return CallQuality.FAIR;
        }
        if (scoreValue > 3.1d) {
            return CallQuality.POOR;
        }
        return scoreValue > 2.6d ? CallQuality.BAD : CallQuality.VBAD;
    }

    /**
     * Reads the '$' sections at fixed indexes, stores the peer, codec, domain, encryption flag,
     * packet counts, jitter, loss and latency, and builds a multi-line text for display. It
     * returns null when there are fewer than 18 sections or when a later section splits into too
     * few parts. Fields set before that return keep their new values. Sections 1 to 3 are indexed
     * without a length check, so a short section throws, and an unparseable number throws
     * NumberFormatException.
     */
    private String parseCallReport() {
        String withEncryption;
        // '$' sits inside a character class, so the regex treats it as a literal rather than an
        // end-of-input anchor.
        String[] sections = this.rawStats.split("[$]");
        if (sections.length < 18) {
            return null;
        }
        String[] peerFields = sections[1].split("[ ;]");
        if (sections.length < 4) {
            return null;
        }
        String withPeer = String.format("Remote Peer: %s", peerFields[2]);
        // Every character other than a digit or '.' becomes a space, and the first run that
        // remains becomes remotePeer. For example, "a1001b7" becomes "1001 7", which gives "1001".
        String[] peerParts = stripNonNumeric(peerFields[2]).trim().split("\\s+");
        if (peerParts.length > 0) {
            this.remotePeer = peerParts[0];
        }
        String[] timeFields = sections[2].split("[ ,]");
        if (sections.length < 15) {
            return null;
        }
        String withCallTime = String.format("%s\nCall time: %s\nAUDIO", withPeer, timeFields[4]);
        // The codec section is split on space, comma and '='. Index 4 is the codec name, index 5
        // is the rate, and index 10 is the peer address.
        String[] codecFields = sections[3].split("[ ,=]");
        if (sections.length < 11) {
            return null;
        }
        String codecName = codecFields[4];
        // PCMA, PCMU, G729 and G722 are given display names. Any other name, opus included, is
        // kept unchanged.
        if (codecName.equals("PCMA")) {
            codecName = "G.711 A-Law";
        } else if (codecName.equals("PCMU")) {
            codecName = "G.711 \u03bc-Law";
        } else if (codecName.equals("G729")) {
            codecName = "G.729";
        } else if (!codecName.equals("opus") && codecName.equals("G722")) {
            codecName = "HD VOICE";
        }
        codecFields[5] = codecFields[5].replace("@", "");
        String codecText = String.format("%s %s", codecName, codecFields[5]);
        this.codec = codecText;
        String withPeerIp = String.format("%s\n  Peer IP: %s", String.format("%s\n  Codec: %s", withCallTime, codecText), codecFields[10]);
        // Keeps only the text before the first ':', so "host:5060" gives the domain "host".
        this.domain = firstField(codecFields[10]);
        // Only the exact text "Not active" marks the call unencrypted. Any other content in
        // section 4 sets secured to true.
        if (sections[4].contains("Not active")) {
            this.secured = false;
            withEncryption = String.format("%s  Encryption: NO", withPeerIp);

        } else {
            this.secured = true;
            withEncryption = String.format("%s  Encryption: YES", withPeerIp);
        }
        String withReceived = String.format("%s\n  Data Recieved", withEncryption);
        // Splits on runs of spaces and takes index 3 as the packet count. digitsOnly removes
        // everything but digits, so "(1234)" gives 1234. If no digit is left, Float.valueOf("")
        // throws.
        String[] rxPacketFields = sections[6].split("([ ]+)");
        if (rxPacketFields.length < 8) {
            return null;
        }
        String withRxPackets = String.format("%s\n    Packets: %s", withReceived, rxPacketFields[3]);
        this.receivedPacket = Float.valueOf(digitsOnly(rxPacketFields[3])).floatValue();
        // Only the text between the first and second '=' is kept as the throughput.
        String[] rxThroughputFields = sections[6].split("[=]");
        if (rxThroughputFields.length < 2) {
            return null;
        }
        this.rx.setThroughput(rxThroughputFields[1]);
        String withRxThroughput = String.format("%s\n    Throughput: %s", withRxPackets, rxThroughputFields[1]);
        String[] rxLossFields = sections[7].split("[=,]");
        if (rxLossFields.length < 8) {
            return null;
        }
        // The '%' becomes a space, and the number inside the parentheses becomes packetLoss. For
        // example, "12 (3.5%)" leads to "3.5 )" after the '(' split and to 3.5 after trimming. A
        // field with no '(' throws ArrayIndexOutOfBoundsException.
        String rxLoss = rxLossFields[1].replace('%', ' ');
        this.rx.setPacketLoss(rxLoss);
        this.packetLoss = Float.parseFloat(rxLoss.split("[(]")[1].replace(')', ' ').trim());
        rxLossFields[1].replace('%', ' ');
        this.rx.setDiscard(rxLossFields[3]);
        // No discard value is read for the sent side, so tx gets an empty string here rather than
        // staying null.
        this.tx.setDiscard("");
        // The Lost text shown here is the raw field with its '%' still in place. The copy with the
        // '%' replaced went only to rx.
        String withRxDiscarded = String.format("%s\n    Discarded: %s", String.format("%s    Lost: %s", withRxThroughput, rxLossFields[1]), rxLossFields[3]);
        String[] rxJitterFields = sections[10].split("([ ]+)");
        if (rxJitterFields.length < 7) {
            return null;
        }
        this.rx.setJitter(rxJitterFields[4]);
        // The same jitter text is parsed as a float, because computeVoiceQuality uses it.
        this.jitter = Float.valueOf(rxJitterFields[4].trim()).floatValue();
        String withSent = String.format("%s\n  Data Sent", String.format("%s\n    Jitter: %s", withRxDiscarded, rxJitterFields[4]));
        // The sent side reads sections 12, 13 and 16 in the same layout as the received side. Its
        // loss is kept only as text, so the voice quality depends only on the received loss.
        String[] txPacketFields = sections[12].split("([ ]+)");
        if (txPacketFields.length < 8) {
            return null;
        }
        String withTxPackets = String.format("%s\n    Packets: %s", withSent, txPacketFields[3]);
        this.sentPacket = Float.valueOf(digitsOnly(txPacketFields[3])).floatValue();
        String[] txThroughputFields = sections[12].split("[=]");
        if (txThroughputFields.length < 2) {
            return null;
        }
        this.tx.setThroughput(txThroughputFields[1]);
        String withTxThroughput = String.format("%s\n    Throughput: %s", withTxPackets, txThroughputFields[1]);
        String[] txLossFields = sections[13].split("[=,]");
        if (txLossFields.length < 6) {
            return null;
        }
        this.tx.setPacketLoss(txLossFields[1]);
        // Lines built without a leading "\n", such as Lost and Encryption, join the end of the
        // previous line of the report.
        String withTxLoss = String.format("%s    Lost: %s", withTxThroughput, txLossFields[1]);
        String[] txJitterFields = sections[16].split("([ ]+)");
        if (txJitterFields.length < 7) {
            return null;
        }
        this.tx.setJitter(txJitterFields[4]);
        String withTxJitter = String.format("%s\n    Jitter: %s", withTxLoss, txJitterFields[4]);
        String[] latencyFields = sections[17].split("([ ]+)");
        if (latencyFields.length < 8) {
            return null;
        }
        // The latency comes from section 17 at index 5. The same text is then stored on both rx
        // and tx.
        float latencyValue = Float.valueOf(latencyFields[5].trim()).floatValue();
        this.latency = latencyValue;
        this.rx.setLatency(latencyFields[5]);
        this.tx.setLatency(latencyFields[5]);
        return String.format("%s\n  Latency: %s", withTxJitter, latencyFields[5]);
    }

    /**
     * Reads an '@'-separated report of at least 12 fields. Field 0 is ignored, and each other
     * field is "name:value" where only the text between the first and second ':' is used. With
     * fewer fields it returns an empty string and changes no state. A value that is present but
     * not numeric throws NumberFormatException.
     */
    private String parseCompactReport() {
        String report = new String();
        String[] fields = this.rawStats.split("@");
        if (fields.length > 11) {
            String lostField = fields[1];
            String discardedField = fields[2];
            String jitterField = fields[3];
            String latencyField = fields[4];
            String durationField = fields[5];
            String totalPacketsField = fields[6];
            String payloadBytesField = fields[7];
            String packetCountField = fields[8];
            String remotePeerField = fields[9];
            String peerIpField = fields[10];
            String codecField = fields[11];
            String[] lostParts = lostField.split(":");
            // Index 1 is the text after the first ':'. A field with nothing after the ':' takes
            // the default.
            float lost = lostParts.length > 1 ? Float.valueOf(lostParts[1]).floatValue() : 0.0f;
            String[] discardedParts = discardedField.split(":");
            float discarded = discardedParts.length > 1 ? Float.valueOf(discardedParts[1]).floatValue() : 0.0f;
            String[] jitterParts = jitterField.split(":");
            float jitterTenths = jitterParts.length > 1 ? Float.valueOf(jitterParts[1]).floatValue() : 0.0f;
            String[] latencyParts = latencyField.split(":");
            float latencyTenths = latencyParts.length > 1 ? Float.valueOf(latencyParts[1]).floatValue() : 0.0f;
            String[] durationParts = durationField.split(":");
            long durationMs;
            if (durationParts.length > 1) {
                durationMs = Long.valueOf(durationParts[1]).longValue();
            } else {
                durationMs = 0;
            }
            String[] totalPacketsParts = totalPacketsField.split(":");
            int totalPackets;
            if (totalPacketsParts.length > 1) {
                totalPackets = Integer.valueOf(totalPacketsParts[1]).intValue();
            } else {
                totalPackets = 0;
            }
            String[] payloadBytesParts = payloadBytesField.split(":");
            long payloadBytes;
            if (payloadBytesParts.length > 1) {
                payloadBytes = Long.valueOf(payloadBytesParts[1]).longValue();
            } else {
                payloadBytes = 0;
            }
            String[] packetCountParts = packetCountField.split(":");
            int packetCount;
            if (packetCountParts.length > 1) {
                packetCount = Integer.valueOf(packetCountParts[1]).intValue();
            } else {
                packetCount = 0;
            }
            String[] remotePeerParts = remotePeerField.split(":");
            String peerName;
            if (remotePeerParts.length > 1) {
                peerName = String.valueOf(remotePeerParts[1]);
            } else {
                peerName = "";
            }
            String[] peerIpParts = peerIpField.split(":");
            String peerIp;
            if (peerIpParts.length > 1) {
                peerIp = String.valueOf(peerIpParts[1]);
            } else {
                peerIp = "";
            }
            String[] codecParts = codecField.split(":");
            String rawCodec = codecParts.length > 1 ? String.valueOf(codecParts[1]) : "";
            // Four codec names are mapped to display names. Any other name is kept as it arrives.
            String codecName = rawCodec.equals("GSM Full Rate") ? "GSM 8kHz" : rawCodec.equals("G.711 a-law") ? "G.711 A-Law 8kHz" : rawCodec.equals("G.711 mu-law") ? "G.711 \u03bc-Law 8kHz" : rawCodec.equals("Speex") ? "speex 8kHz" : rawCodec;
            float packets = (float) totalPackets;
            // Float division, so a total of 0 packets gives NaN for a zero count and Infinity
            // otherwise. Only packetLoss below checks for this, and these ratios are stored as
            // they are.
            float lostRatio = lost / packets;
            float discardedRatio = discarded / packets;
            // Jitter and latency arrive in tenths, so an input of 25 becomes 2.5.
            float jitterValue = jitterTenths / 10.0f;
            float latencyValue = latencyTenths / 10.0f;
            // Integer division drops the leftover milliseconds, so 61999 ms is passed as 61
            // seconds.
            String formatDurationColon = AppUtils.formatDurationColon(durationMs / 1000);
            long durationScaled = durationMs * 1000;
            // This is float division, so a zero duration gives Infinity or NaN. Example: 16000
            // payload bytes over 10000 ms gives 128000000 / 10000000 = 12.8, then 6.4 after
            // halving. The fraction is kept.
            float payloadBitrate = (float) (payloadBytes * 8L * 1000L) / durationScaled / 2L;
            // Each packet adds 40 bytes of header overhead.
            float totalBitrate = (float) ((payloadBytes + packetCount * 40) * 8L * 1000L) / durationScaled / 2L;
            // Built as "payload/total", for example "6.40 Kbps/7.20 Kbps".
            String throughput = formatBitrate(payloadBitrate) + "/" + formatBitrate(totalBitrate);
            this.remotePeer = peerName;
            this.codec = codecName;
            this.domain = peerIp;
            // The compact layout has no encryption field, so secured is always false here.
            this.secured = false;
            // packetLoss takes the lost value as a percentage of total packets, while
            // receiveAndLost takes that value divided by total packets.
            this.packetLoss = packets > 0 ? lostRatio * 100.0f : 0.0f;
            this.receiveAndLost = lostRatio;
            this.receiveAndDiscard = discardedRatio;
            this.jitter = jitterValue;
            this.latency = latencyValue;
            // Only the rx throughput and jitter are filled. rx loss, discard and latency, and
            // every tx value, stay null.
            this.rx.setThroughput(throughput);
            this.rx.setJitter(String.valueOf(jitterValue));
            this.callDuration = formatDurationColon;
            String withPeer = String.format("Remote Peer: %s", peerName);
            String withCallTime = String.format("%s\nCall time: %s\nAUDIO", withPeer, this.callDuration);
            String withCodec = String.format("%s\n  Codec: %s", withCallTime, codecName);
            String withPeerIp = String.format("%s\n  Peer IP: %s", withCodec, peerIp);
            this.secured = false;
            String withEncryption = String.format("%s  Encryption: NO", withPeerIp);
            String withReceived = String.format("%s\n  Data Recieved", withEncryption);
            String withThroughput = String.format("%s\n    Throughput: %s", withReceived, throughput);
            String withLost = String.format("%s    Lost: %s", withThroughput, Float.valueOf(lost));
            String withDiscarded = String.format("%s\n    Discarded: %s", withLost, Float.valueOf(discarded));
            String withJitter = String.format("%s\n    Jitter: %s", withDiscarded, Float.valueOf(jitterValue));
            String withLatency = String.format("%s\n  Latency: %s", withJitter, Float.valueOf(latencyValue));
            String withSent = String.format("%s\n  Data Sent", withLatency);
            // The sent block is appended with every value left empty, because the compact layout
            // carries no sent-side data. receivedPacket, sentPacket and sendAndLost are never set
            // by this path.
            report = String.format("%s\n  Latency: %s", String.format("%s\n    Jitter: %s", String.format("%s\n    Discarded: %s", String.format("%s    Lost: %s", String.format("%s\n    Throughput: %s", withSent, ""), ""), ""), ""), "");
        }
        return report;
    }

    /**
     * Parses the '$' layout. Parsing runs first because every setter after it reads fields that
     * the parse fills, and computeVoiceQuality must follow the parse. If parseCallReport stops
     * early and returns null, the values it did not reach stay at their defaults and the quality
     * is computed from them.
     */
    public CallStatistics buildStatistics() throws Exception {
        CallStatistics callStatistics = new CallStatistics();
        try {
            callStatistics.setPrettifiedCallStatistics(parseCallReport());
            callStatistics.setLatency(this.latency);
            callStatistics.setVoiceQuality(computeVoiceQuality());
            callStatistics.setCodec(this.codec);
            callStatistics.setSecured(this.secured);
            callStatistics.setRx(this.rx);
            callStatistics.setTx(this.tx);
            callStatistics.setReceivedPacket(this.receivedPacket);
            callStatistics.setSentPacket(this.sentPacket);
            callStatistics.setDomain(this.domain);
            callStatistics.setRemotePeer(this.remotePeer);
            // parseCallSummary splits rawStats again. Its codec and domain overwrite this parser's
            // fields, but the result already holds the earlier values, so only the duration and
            // the loss counts are copied from it.
            if (parseCallSummary()) {
                callStatistics.setCallDuration(this.callDuration);
                callStatistics.setReceiveAndDiscard(this.receiveAndDiscard);
                callStatistics.setReceiveAndLost(this.receiveAndLost);
                callStatistics.setSendAndLost(this.sendAndLost);
            }
            return callStatistics;
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * Same flow as buildStatistics but for the '@' layout. The duration and ratios are copied
     * without a success check, so short input leaves them null or zero.
     */
    public CallStatistics buildFullStatistics() throws Exception {
        CallStatistics callStatistics = new CallStatistics();
        try {
            callStatistics.setPrettifiedCallStatistics(parseCompactReport());
            callStatistics.setLatency(this.latency);
            callStatistics.setVoiceQuality(computeVoiceQuality());
            callStatistics.setCodec(this.codec);
            callStatistics.setSecured(this.secured);
            callStatistics.setRx(this.rx);
            callStatistics.setTx(this.tx);
            callStatistics.setReceivedPacket(this.receivedPacket);
            callStatistics.setSentPacket(this.sentPacket);
            callStatistics.setDomain(this.domain);
            callStatistics.setRemotePeer(this.remotePeer);
            callStatistics.setCallDuration(this.callDuration);
            callStatistics.setReceiveAndDiscard(this.receiveAndDiscard);
            callStatistics.setReceiveAndLost(this.receiveAndLost);
            callStatistics.setSendAndLost(this.sendAndLost);
            return callStatistics;
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * Returns false when there are fewer than 18 sections or when a loss section is short. Fields
     * set before that return keep their new values.
     */
    public boolean parseCallSummary() {
        String empty = new String();
        String[] sections = this.rawStats.split("[$]");
        if (sections.length < 18) {
            return false;
        }
        String[] timeFields = sections[2].split("[ ,]");
        if (sections.length < 15) {
            return false;
        }
        this.callDuration = timeFields[4];
        String[] codecFields = sections[3].split("[ ,=]");
        if (sections.length < 11) {
            return false;
        }
        String codecName = codecFields[4];
        if (codecName.equals("PCMA")) {
            codecName = "G.711 A-Law";
        } else if (codecName.equals("PCMU")) {
            codecName = "G.711 \u03bc-Law";
        } else if (codecName.equals("G729")) {
            codecName = "G.729";
        } else if (!codecName.equals("opus") && codecName.equals("G722")) {
            codecName = "HD VOICE";
        }
        codecFields[5] = codecFields[5].replace("@", "");
        this.codec = String.format("%s %s", codecName, codecFields[5]);
        String.format("%s\n  Peer IP: %s", empty, codecFields[10]);
        this.domain = codecFields[10];
        String[] rxLossFields = sections[7].split("[=,]");
        if (rxLossFields.length < 8) {
            return false;
        }
        rxLossFields[1].replace('%', ' ');
        String.format("%s    Lost: %s", empty, rxLossFields[1]);
        String rxLost = rxLossFields[1];
        // Takes the text from after '(' up to but not including the character just before ')',
        // which drops the '%', and rounds it to a whole number. For example, "12 (3.6%)" gives 3.6
        // and then 4. A missing ')' makes substring throw.
        this.receiveAndLost = (int) Math.round(Double.parseDouble(rxLost.substring(rxLost.indexOf("(") + 1, rxLost.indexOf(")") - 1)));
        String rxDiscarded = rxLossFields[3];
        // The discarded count uses the same parentheses rule on index 3.
        this.receiveAndDiscard = (int) Math.round(Double.parseDouble(rxDiscarded.substring(rxDiscarded.indexOf("(") + 1, rxDiscarded.indexOf(")") - 1)));
        String[] txLossFields = sections[13].split("[=,]");
        if (txLossFields.length < 6) {
            return false;
        }
        String txLost = txLossFields[1];
        // The sent loss uses the same rule on index 1 of section 13.
        this.sendAndLost = (int) Math.round(Double.parseDouble(txLost.substring(txLost.indexOf("(") + 1, txLost.indexOf(")") - 1)));
        return true;
    }

    /**
     * Keeps only the digits, so a decimal point is removed as well. Null gives an empty string.
     */
    private String digitsOnly(String value) {
        if (value != null) {
            return value.replaceAll("[^\\d]", "");
        }
        return "";
    }

    /**
     * Returns the whole string when it has no ':'. Null gives an empty string.
     */
    private String firstField(String value) {
        if (value != null) {
            return value.split(":")[0];
        }
        return "";
    }

    /**
     * Replaces each character rather than removing it, so the numbers stay separated by spaces.
     */
    private String stripNonNumeric(String value) {
        if (value != null) {
            return value.replaceAll("[^\\d.]", " ");
        }
        return "";
    }

    /**
     * Values below 1000 are shown as Kbps, and larger ones are divided by 1000 and shown as Mbps
     * with no space. For example, 6.4 gives "6.40 Kbps" and 1500 gives "1.50Mbps". String.format
     * uses the default locale, so the decimal separator can differ.
     */
    private String formatBitrate(float bitrate) {
        if (bitrate < 1000.0f) {
            return String.format("%.2f Kbps", Float.valueOf(bitrate));
        }
        return String.format("%.2fMbps", Float.valueOf(bitrate / 1000.0f));
    }
}
