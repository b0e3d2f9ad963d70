/*
 * Holds one call's statistics as plain fields that are filled through setters and read through
 * getters, and passes them between Android components through a Parcel. writeToParcel and the
 * Parcel constructor handle the same fields in the same order, so a field added to one must be
 * added to the other at the same position. Three fields are not written as plain values:
 * voiceQuality is sent as its enum ordinal, secured as one byte, and rx and tx as nested
 * Parcelables. The no-argument constructor sets codec to an empty string and latency to zero, and
 * every other field keeps its Java default until it is set.
 */
package com.sb.sdk.sipmanager;

import android.os.Parcel;
import android.os.Parcelable;

public class CallStatistics implements Parcelable {


  /**
   * Android looks up this static field by name to rebuild instances from a Parcel. Each instance
   * is read back through the protected Parcel constructor.
   */
  public static final Parcelable.Creator<CallStatistics> CREATOR = new Parcelable.Creator<CallStatistics>() {
    @Override
    public CallStatistics createFromParcel(Parcel source) {
      return new CallStatistics(source);
    }

    @Override
    public CallStatistics[] newArray(int size) {
      return new CallStatistics[size];
    }
  };
  /**
   * The string fields are stored exactly as given, and no setter parses or checks them.
   */
  private String callDuration;
  private String codec;
  private float receivedPacket;
  private String receivedThroughPut;
  private float sentPacket;
  private String sentThroughPut;
  private float receiveAndLost;
  private float receiveAndDiscard;
  private int sendAndLost;
  private float latency;
  /**
   * May be null. That case travels through the parcel as the int -1.
   */
  private CallQuality voiceQuality;
  private String prettifiedCallStatistics;
  private String myExtension;
  private String domain;
  private String remotePeer;
  private boolean secured;
  /**
   * rx and tx may be null, and Parcel writes null and reads it back as null.
   */
  private NetworkStatistics rx;
  private NetworkStatistics tx;

  /**
   * Only codec and latency get explicit starting values, so a fresh object prints codec as '' and
   * the other strings as null.
   */
  public CallStatistics() {
    this.codec = "";
    this.latency = 0.0F;
  }

  public String getCallDuration() {
    return this.callDuration;
  }

  public String getCodec() {
    return this.codec;
  }

  public void setReceiveAndLost(float receiveAndLost) {
    this.receiveAndLost = receiveAndLost;
  }

  public float getLatency() {
    return this.latency;
  }

  public String getPrettifiedCallStatistics() {
    return this.prettifiedCallStatistics;
  }

  public float getReceiveAndDiscard() {
    return this.receiveAndDiscard;
  }

  public float getReceiveAndLost() {
    return this.receiveAndLost;
  }

  public void setSentThroughPut(String sentThroughPut) {
    this.sentThroughPut = sentThroughPut;
  }

  public NetworkStatistics getRx() {
    return this.rx;
  }

  public int getSendAndLost() {
    return this.sendAndLost;
  }

  public NetworkStatistics getTx() {
    return this.tx;
  }

  public CallQuality getVoiceQuality() {
    return this.voiceQuality;
  }

  public boolean isSecured() {
    return this.secured;
  }

  /**
   * Prints every field, including rx and tx through their own toString, so the text grows with
   * each field added here.
   */
  @Override
  public String toString() {
    return "CallStatistics{" +
        "callDuration='" + this.callDuration + '\'' +
        ", codec='" + this.codec + '\'' +
        ", receivedPacket=" + this.receivedPacket +
        ", receivedThroughPut='" + this.receivedThroughPut + '\'' +
        ", sentPacket=" + this.sentPacket +
        ", sentThroughPut='" + this.sentThroughPut + '\'' +
        ", receiveAndLost=" + this.receiveAndLost +
        ", receiveAndDiscard=" + this.receiveAndDiscard +
        ", sendAndLost=" + this.sendAndLost +
        ", latency=" + this.latency +
        ", voiceQuality=" + this.voiceQuality +
        ", prettifiedCallStatistics='" + this.prettifiedCallStatistics + '\'' +
        ", myExtension='" + this.myExtension + '\'' +
        ", domain='" + this.domain + '\'' +
        ", remotePeer='" + this.remotePeer + '\'' +
        ", secured=" + this.secured +
        ", rx=" + this.rx +
        ", tx=" + this.tx +
        '}';
  }

  /**
   * The write order must match the Parcel constructor field for field. receivedThroughPut and
   * sentThroughPut are written as strings and read back as written, null included.
   */
  @Override
  public void writeToParcel(Parcel parcel, int parcelableFlags) {
    parcel.writeString(this.callDuration);
    parcel.writeString(this.codec);
    parcel.writeFloat(this.receivedPacket);
    parcel.writeString(this.receivedThroughPut);
    parcel.writeFloat(this.sentPacket);
    parcel.writeString(this.sentThroughPut);
    parcel.writeFloat(this.receiveAndLost);
    parcel.writeFloat(this.receiveAndDiscard);
    parcel.writeInt(this.sendAndLost);
    parcel.writeFloat(this.latency);
    // Uses -1 as the null marker because a real ordinal is never negative. For example, the third
    // CallQuality constant is written as 2 and read back through values()[2], so the reader must
    // use the same enum order.
    int i = this.voiceQuality == null ? -1 : this.voiceQuality.ordinal();
    parcel.writeInt(i);
    parcel.writeString(this.prettifiedCallStatistics);
    parcel.writeString(this.myExtension);
    parcel.writeString(domain);
    parcel.writeString(remotePeer);
    // Written as 1 or 0. The reader treats any nonzero byte as true.
    parcel.writeByte(secured ? (byte) 1 : 0);
    // The flags are passed through unchanged to the nested NetworkStatistics writers.
    parcel.writeParcelable(rx, parcelableFlags);
    parcel.writeParcelable(tx, parcelableFlags);
  }

  public void setCallDuration(String callDuration) {
    this.callDuration = callDuration;
  }

  public void setCodec(String codec) {
    this.codec = codec;
  }

  public String getDomain() {
    return domain;
  }

  public void setMyExtension(String myExtension) {
    this.myExtension = myExtension;
  }

  public void setPrettifiedCallStatistics(String prettifiedCallStatistics) {
    this.prettifiedCallStatistics = prettifiedCallStatistics;
  }

  public void setReceivedThroughPut(String receivedThroughPut) {
    this.receivedThroughPut = receivedThroughPut;
  }

  public void setRemotePeer(String remotePeer) {
    this.remotePeer = remotePeer;
  }

  public String getRemotePeer() {
    return remotePeer;
  }

  public void setLatency(float latency) {
    this.latency = latency;
  }

  public void setReceiveAndDiscard(float receiveAndDiscard) {
    this.receiveAndDiscard = receiveAndDiscard;
  }

  public void setDomain(String domain) {
    this.domain = domain;
  }

  public void setReceivedPacket(float receivedPacket) {
    this.receivedPacket = receivedPacket;
  }

  public void setSentPacket(float sentPacket) {
    this.sentPacket = sentPacket;
  }

  /**
   * Reads the fields in exactly the order writeToParcel writes them. One skipped or swapped read
   * would shift every later field.
   */
  protected CallStatistics(Parcel in) {
    this.callDuration = in.readString();
    this.codec = in.readString();
    this.receivedPacket = in.readFloat();
    this.receivedThroughPut = in.readString();
    this.sentPacket = in.readFloat();
    this.sentThroughPut = in.readString();
    this.receiveAndLost = in.readFloat();
    this.receiveAndDiscard = in.readFloat();
    this.sendAndLost = in.readInt();
    this.latency = in.readFloat();
    int tmpVoiceQuality = in.readInt();
    // Maps -1 back to null. Any other value indexes CallQuality.values(), so an out-of-range
    // number throws ArrayIndexOutOfBoundsException.
    this.voiceQuality = tmpVoiceQuality == -1 ? null : CallQuality.values()[tmpVoiceQuality];
    this.prettifiedCallStatistics = in.readString();
    this.myExtension = in.readString();
    this.domain = in.readString();
    this.remotePeer = in.readString();
    this.secured = in.readByte() != 0;
    // Passes the class loader of NetworkStatistics so that Parcel can find that class's CREATOR.
    this.rx = in.readParcelable(NetworkStatistics.class.getClassLoader());
    this.tx = in.readParcelable(NetworkStatistics.class.getClassLoader());
  }

  public void setVoiceQuality(CallQuality voiceQuality) {
    this.voiceQuality = voiceQuality;
  }

  public void setTx(NetworkStatistics tx) {
    this.tx = tx;
  }

  public void setSendAndLost(int sendAndLost) {
    this.sendAndLost = sendAndLost;
  }

  public void setSecured(boolean secured) {
    this.secured = secured;
  }

  public void setRx(NetworkStatistics rx) {
    this.rx = rx;
  }

  /**
   * Returns 0 because no field holds a file descriptor.
   */
  @Override
  public int describeContents() {
    return 0;
  }
}
