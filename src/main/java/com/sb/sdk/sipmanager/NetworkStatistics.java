/*
 * Holds one direction's latency, jitter, packet loss, discard and throughput as text, stored
 * exactly as given, and passes them through a Parcel. writeToParcel and the Parcel constructor use
 * the same field order, so a new field must be added to both at the same position.
 */
package com.sb.sdk.sipmanager;

import android.os.Parcel;
import android.os.Parcelable;

public class NetworkStatistics implements Parcelable {


  /**
   * Android looks up this static field by name to rebuild instances, and it calls the Parcel
   * constructor.
   */
  public static final Parcelable.Creator<NetworkStatistics> CREATOR = new Parcelable.Creator<NetworkStatistics>() {
    @Override
    public NetworkStatistics createFromParcel(Parcel source) {
      return new NetworkStatistics(source);
    }

    @Override
    public NetworkStatistics[] newArray(int size) {
      return new NetworkStatistics[size];
    }
  };
  /**
   * Every field may be null until it is set, and null survives a round trip through the Parcel.
   */
  private String latency;
  private String jitter;
  private String packetLoss;
  private String discard;
  private String throughput;

  public NetworkStatistics() {
  }

  public String getDiscard() {
    return this.discard;
  }

  public String getJitter() {
    return this.jitter;
  }

  public String getLatency() {
    return this.latency;
  }

  public String getPacketLoss() {
    return this.packetLoss;
  }

  public String getThroughput() {
    return this.throughput;
  }

  @Override
  public String toString() {
    return "NetworkStatistics{" +
        "latency='" + this.latency + '\'' +
        ", jitter='" + this.jitter + '\'' +
        ", packetLoss='" + this.packetLoss + '\'' +
        ", discard='" + this.discard + '\'' +
        ", throughput='" + this.throughput + '\'' +
        '}';
  }

  /**
   * The five strings are written in a fixed order that the Parcel constructor reads back in the
   * same sequence.
   */
  @Override
  public void writeToParcel(Parcel parcel, int parcelableFlags) {
    parcel.writeString(this.latency);
    parcel.writeString(this.jitter);
    parcel.writeString(this.packetLoss);
    parcel.writeString(this.discard);
    parcel.writeString(this.throughput);
  }

  /**
   * Reads the five strings in write order. Swapping two reads would silently swap their values.
   */
  protected NetworkStatistics(Parcel in) {
    this.latency = in.readString();
    this.jitter = in.readString();
    this.packetLoss = in.readString();
    this.discard = in.readString();
    this.throughput = in.readString();
  }

  public void setDiscard(String discard) {
    this.discard = discard;
  }

  public void setJitter(String jitter) {
    this.jitter = jitter;
  }

  public void setLatency(String latency) {
    this.latency = latency;
  }

  public void setPacketLoss(String packetLoss) {
    this.packetLoss = packetLoss;
  }

  public void setThroughput(String throughput) {
    this.throughput = throughput;
  }

  /**
   * Returns 0 because no field holds a file descriptor.
   */
  @Override
  public int describeContents() {
    return 0;
  }
}
