package com.sb.sdk.sipmanager.sipstack.sbsip;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class that represents the TURN server configuration.
 */
public class SbSIPTurnServerConfig implements Parcelable {
    /**
     * Package-private host names for other classes here; the constructor keeps whatever host it is
     * given.
     */
    static final String PRIMARY_TURN_SERVER = "turn.eu.sip-relay.example";
    static final String SECONDARY_TURN_SERVER = "turn.us.sip-relay.example";


    /**
     * TURN server address
     */
    private String turnServer;

    /**
     * User to authenticate using TURN
     */
    private String userName;

    /**
     * Password to authenticate using TURN
     */
    private String password;

    /**
     * Realm to authenticate using TURN
     */
    private String realm;

    /**
     * Constructor
     *
     * @param turnServer TURN server host
     * @param authUserName TURN user name
     * @param authPassword TURN user password
     * @param realm TURN realm
     */
    public SbSIPTurnServerConfig(String turnServer, String authUserName, String authPassword, String realm) {
        // Arguments are stored as given, including null; writeString and readString carry null
        // across a parcel.
        this.turnServer = turnServer;
        this.userName = authUserName;
        this.password = authPassword;
        this.realm = realm;
    }

    /**
     * Get password to authenticate using TURN.
     *
     * @return password to authenticate using TURN
     */
    public String getPassword() {
        return password;
    }

    /**
     * Get realm to authenticate using TURN.
     *
     * @return realm to authenticate using TURN
     */
    public String getRealm() {
        return realm;
    }

    /**
     * Get TURN server hostname.
     *
     * @return TURN server hostname
     */
    public String getTurnServer() {
        return turnServer;
    }

    /**
     * Get user name to authenticate using TURN.
     *
     * @return user name to authenticate using TURN
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Set password to authenticate using TURN.
     *
     * @param password password to authenticate using TURN
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Set realm to authenticate using TURN.
     *
     * @param realm realm to authenticate using TURN
     */
    public void setRealm(String realm) {
        this.realm = realm;
    }

    /**
     * Set TURN server hostname.
     *
     * @param turnServer TURN server hostname
     */
    public void setTurnServer(String turnServer) {
        this.turnServer = turnServer;
    }

    /**
     * Set user name to authenticate using TURN.
     *
     * @param userName user name to authenticate using TURN
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        return "SbSIPTurnServerConfig{" +
                "turnServer='" + turnServer + '\'' +
                ", userName='" + userName + '\'' +
                ", password=" + (password == null ? "null" : "'****'") +
                ", realm='" + realm + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in the Parcel constructor. Swapping one side
        // silently swaps values, e.g. the user name read back as the password.
        dest.writeString(this.turnServer);
        dest.writeString(this.userName);
        dest.writeString(this.password);
        dest.writeString(this.realm);
    }

    /**
     * Reads in the order writeToParcel writes: server, user name, password, realm.
     */
    protected SbSIPTurnServerConfig(Parcel in) {
        this.turnServer = in.readString();
        this.userName = in.readString();
        this.password = in.readString();
        this.realm = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<SbSIPTurnServerConfig> CREATOR = new Parcelable.Creator<SbSIPTurnServerConfig>() {
        @Override
        public SbSIPTurnServerConfig createFromParcel(Parcel source) {
            return new SbSIPTurnServerConfig(source);
        }

        @Override
        public SbSIPTurnServerConfig[] newArray(int size) {
            // Returns an array of nulls of the requested size for the caller to fill.
            return new SbSIPTurnServerConfig[size];
        }
    };
}
