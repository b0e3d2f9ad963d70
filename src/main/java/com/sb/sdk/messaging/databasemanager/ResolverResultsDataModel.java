/*
 * Holds one cached resolution for a domain: the hostname and IP to connect to, the port, a
 * priority, and flags for direct TLS and for whether the result was authenticated. OrmLite maps
 * the annotated fields to the xmpp_resolver_results table and rebuilds rows through the empty
 * constructor, while ResolverResultsDAOManager writes these rows and looks them up by domain. The
 * Parcelable members copy all eight fields in one fixed order.
 */
package com.sb.sdk.messaging.databasemanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = ResolverResultsDataModel.TABLE_NAME_RESOLVER_RESULTS)
public class ResolverResultsDataModel implements Parcelable {
    public static final String TABLE_NAME_RESOLVER_RESULTS = "xmpp_resolver_results";
    public static final String FIELD_NAME_ID = "id";
    public static final String FIELD_NAME_DOMAIN = "domain";
    public static final String FIELD_NAME_HOSTNAME = "hostname";
    public static final String FIELD_NAME_IP = "ip";
    public static final String FIELD_NAME_PRIORITY = "priority";
    public static final String FIELD_NAME_DIRECT_TLS = "directTls";
    public static final String FIELD_NAME_AUTHENTICATED = "authenticated";
    public static final String FIELD_NAME_PORT = "port";

    /**
     * The database generates this on create and writes it back into the object; update and delete
     * then use it to find the row.
     */
    @DatabaseField(columnName = FIELD_NAME_ID, generatedId = true)
    private int id;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_DOMAIN)
    private String domain;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_HOSTNAME)
    private String hostname;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_IP)
    private String ip;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_DIRECT_TLS)
    private boolean directTls;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_AUTHENTICATED)
    private boolean authenticated;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_PORT)
    private int port;

    /**
     * Besides the column type, this definition appends the table constraint UNIQUE(domain) ON
     * CONFLICT REPLACE. Storing a result for a domain that is already present therefore deletes
     * the old row and inserts the new one, which keeps one row per domain and gives that row a new
     * id.
     */
    @DatabaseField(canBeNull = false, columnDefinition = "VARCHAR, UNIQUE(domain) ON CONFLICT REPLACE", columnName = FIELD_NAME_PRIORITY)
    private int priority;

    public ResolverResultsDataModel() {
        //Needed for OrmLite
    }

    public boolean getAuthenticated() {
        return authenticated;
    }

    public boolean getDirectTls() {
        return directTls;
    }

    public String getDomain() {
        return domain;
    }

    public String getHostname() {
        return hostname;
    }

    public int getId() {
        return id;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public int getPriority() {
        return priority;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public void setDirectTls(boolean directTls) {
        this.directTls = directTls;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public String toString() {
        return "ResolverResultsDataModel{" +
                "id=" + id +
                ", domain='" + domain + '\'' +
                ", hostname='" + hostname + '\'' +
                ", ip='" + ip + '\'' +
                ", priority='" + priority + '\'' +
                ", directTls='" + directTls + '\'' +
                ", authenticated='" + authenticated + '\'' +
                ", port='" + port + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeInt(id);
        out.writeString(domain);
        out.writeString(hostname);
        out.writeString(ip);
        out.writeInt(priority);
        // Each boolean goes into the parcel as one byte, 1 for true and 0 for false; the reader
        // turns any nonzero byte back into true.
        out.writeByte((byte) (directTls ? 1 : 0));
        out.writeByte((byte) (authenticated ? 1 : 0));
        out.writeInt(port);
    }

    public static final Parcelable.Creator<ResolverResultsDataModel> CREATOR = new Parcelable.Creator<ResolverResultsDataModel>() {
        public ResolverResultsDataModel createFromParcel(Parcel in) {
            return new ResolverResultsDataModel(in);
        }

        public ResolverResultsDataModel[] newArray(int size) {
            return new ResolverResultsDataModel[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel wrote: id, domain, hostname, ip, priority, the two
     * flag bytes, then port. If two reads of the same type, such as priority and port, were
     * swapped, their values would be exchanged without any error.
     */
    protected ResolverResultsDataModel(Parcel in) {
        id = in.readInt();
        domain = in.readString();
        hostname = in.readString();
        ip = in.readString();
        priority = in.readInt();
        directTls = in.readByte() != 0;
        authenticated = in.readByte() != 0;
        port = in.readInt();
    }
}
