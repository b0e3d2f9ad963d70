/*
 * Maps one row of the ORMLite "profile" table to a Java object: the connection settings
 * (extension, password, server address and port), flags for security and transport options,
 * registration and messaging status, and an eagerly loaded collection of dial plans read in
 * priority order. The public FIELD_NAME_ constants supply the column names to the annotations and
 * can be reused by query code, so each column name is defined in one place. ORMLite builds
 * instances through the no-argument constructor and fills the fields according to the annotations.
 * Application code builds new profiles through the long constructor and the setters. toString
 * dumps every declared field by reflection and masks only the password.
 */
package com.sb.sdk.dbmanager;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import com.sb.sdk.profilemanager.ProfileType;
import com.sb.sdk.profilemanager.ConnectionMode;
import com.sb.sdk.util.CommonUtils;

import java.lang.reflect.Field;

/**
 * ORMLite maps the class to the table named by TABLE_NAME_PROFILE, so changing that constant
 * renames the table and rows stored under the old name are no longer read.
 */
@DatabaseTable(tableName = ProfileDataModel.TABLE_NAME_PROFILE)
public class ProfileDataModel {

    /**
     * getTableNameProfile returns this same value.
     */
    public static final String TABLE_NAME_PROFILE = "profile";

    /**
     * Each FIELD_NAME_ value is the real column name in the table, so changing one alters the
     * schema and every query that passes the constant.
     */
    public static final String FIELD_NAME_ID = "id";
    public static final String FIELD_NAME_PROFILE_NAME = "profile_name";
    public static final String FIELD_NAME_PROFILE_STATE = "profile_state";
    public static final String FIELD_NAME_PROFILE_TYPE = "profile_type";

    public static final String FIELD_NAME_UUID = "uuid";

    public static final String FIELD_NAME_EXTENSION = "extension";
    public static final String FIELD_NAME_PASSWORD = "password";

    public static final String FIELD_NAME_SERVER_ADDRESS = "server_address";
    public static final String FIELD_NAME_SERVER_PORT = "server_port";

    public static final String FIELD_NAME_IS_REGISTERED = "is_registered";
    public static final String FIELD_NAME_REGISTRATION_MSG = "registration_msg";
    public static final String FIELD_NAME_SIP_PROFILE_TYPE = "sip_profile_type";

    public static final String FIELD_NAME_SECURED = "secured";
    public static final String FIELD_NAME_USE_ZRTP = "use_zrtp";
    public static final String FIELD_NAME_SECURED_ACCOUNT = "secured_account";
    public static final String FIELD_NAME_USE_STUN = "use_stun";
    public static final String FIELD_NAME_CABIN_ROUTER = "cabin_router";
    public static final String FIELD_NAME_ACCOUNT_TYPE = "account_type";
    public static final String FIELD_NAME_MANUFACTURER = "manufacturer";

    public static final String FIELD_NAME_IS_INBAND = "in_band";
    public static final String FIELD_NAME_OUT_BAND = "out_band";

    public static final String FIELD_NAME_DIALPLANS = "dialplans";
    public static final String FIELD_NAME_DISPLAY_NAME = "display_name";

    public static final String FIELD_NAME_META_DATA = "meta_data";
    public static final String FIELD_NAME_SERVER_NAME = "server_name";

    public static final String FIELD_NAME_RING_GROUP = "ring_group";

    public static final String FIELD_NAME_SECURE_MESSAGE = "secure_message";
    public static final String FIELD_NAME_MESSAGING_STATUS = "messaging_status";
    public static final String FIELD_NAME_MESSAGING_STATUS_MESSAGE = "messaging_status_message";

    /**
     * generatedId makes the database assign the key when a row is created, and ORMLite writes that
     * key back into this field; DAO updates and deletes then find the row by it.
     */
    @DatabaseField(columnName = FIELD_NAME_ID, generatedId = true)
    private int id;

    /**
     * canBeNull = false makes the column NOT NULL, here and on the extension, password, server
     * address and port columns, so saving a profile with any of them null fails with an
     * SQLException from the DAO.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_PROFILE_NAME)
    private String profile_name;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_PROFILE_STATE, dataType = DataType.BOOLEAN)
    private boolean profile_state;

    /**
     * ENUM_STRING stores the constant's name as text, so renaming a ProfileType constant leaves
     * existing rows holding a name that no longer matches.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_PROFILE_TYPE, dataType = DataType.ENUM_STRING)
    private ProfileType profile_type;

    /**
     * Neither constructor sets uuid, and the empty-string default exists only in the table schema,
     * so a newly constructed object holds null until setUUID is called.
     */
    @DatabaseField(columnName = FIELD_NAME_UUID, defaultValue = "", dataType = DataType.STRING)
    private String uuid;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_EXTENSION)
    private String extension;
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_PASSWORD)
    private String password;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_SERVER_ADDRESS)
    private String server_address;
    /**
     * The port is kept as text rather than as a number, and nothing in this class checks its
     * format.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_SERVER_PORT)
    private String server_port;

    /**
     * The "false" default matches what an unset Java boolean holds, so the schema default and an
     * object from the no-argument constructor agree for this column and the boolean columns below.
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_IS_REGISTERED, defaultValue = "false", dataType = DataType.BOOLEAN)
    private boolean is_registered;
    /**
     * The long constructor assigns this same "Not Registered" text when it creates a profile.
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_REGISTRATION_MSG, defaultValue = "Not Registered")
    private String registration_msg;

    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_SECURED, defaultValue = "false", dataType = DataType.BOOLEAN)
    private boolean secured;
    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_USE_ZRTP, defaultValue = "false", dataType = DataType.BOOLEAN)
    private boolean use_zrtp;
    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_SECURED_ACCOUNT, defaultValue = "false", dataType = DataType.BOOLEAN)
    private boolean secured_account;
    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_USE_STUN, defaultValue = "false", dataType = DataType.BOOLEAN)
    private boolean use_stun;

    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_CABIN_ROUTER)
    private String cabin_router;
    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_ACCOUNT_TYPE)
    private String account_type;
    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_MANUFACTURER)
    private String manufacturer;

    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_IS_INBAND, defaultValue = "false", dataType = DataType.BOOLEAN)
    private boolean in_band;
    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_OUT_BAND, defaultValue = "false", dataType = DataType.BOOLEAN)
    private boolean out_band;

    /**
     * ENUM_STRING stores the ConnectionMode name, and "OFFLINE" is the stored text used as the
     * default, so it reads back as a value only if ConnectionMode has a constant with that exact
     * name.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_SIP_PROFILE_TYPE, defaultValue = "OFFLINE", dataType = DataType.ENUM_STRING)
    private ConnectionMode sip_profile_type;

    @DatabaseField(columnName = FIELD_NAME_SECURE_MESSAGE, defaultValue = "false", dataType = DataType.BOOLEAN)
    private boolean secure_message;
    @DatabaseField(columnName = FIELD_NAME_MESSAGING_STATUS, defaultValue = "false", dataType = DataType.BOOLEAN)
    private boolean messaging_status;
    /**
     * The long constructor stores "Not Registered" here rather than this empty column default.
     */
    @DatabaseField(columnName = FIELD_NAME_MESSAGING_STATUS_MESSAGE, defaultValue = "", dataType = DataType.STRING)
    private String messaging_status_message;

    @DatabaseField(columnName = FIELD_NAME_DISPLAY_NAME, canBeNull = true)
    private String display_name;

    /**
     * LONG_STRING maps the field to a long text column type instead of the standard string type,
     * so metadata longer than an ordinary string column still fits.
     */
    @DatabaseField(columnName = FIELD_NAME_META_DATA, defaultValue = "", canBeNull = true, dataType = DataType.LONG_STRING)
    private String meta_data;

    @DatabaseField(columnName = FIELD_NAME_SERVER_NAME, defaultValue = "unknown", canBeNull = true)
    private String server_name;

    /**
     * -1 is only the column default in the schema; neither constructor assigns ring_group, so a
     * new object holds Java's 0 until setRing_group is called.
     */
    @DatabaseField(columnName = FIELD_NAME_RING_GROUP, defaultValue = "-1", canBeNull = true)
    private int ring_group;

    /**
     * eager = true makes ORMLite load the related DialPlanDataModel rows as soon as the profile is
     * read, sorted by their priority column; neither constructor sets this field, so it is null on
     * a newly constructed object.
     */
    @ForeignCollectionField(columnName = FIELD_NAME_DIALPLANS, orderColumnName = "priority", eager = true)
    private ForeignCollection<DialPlanDataModel> dialplans;

    public String getAccount_type() {
        return account_type;
    }

    public String getCabin_router() {
        return cabin_router;
    }

    public ForeignCollection<DialPlanDataModel> getDialPlans() {
        return dialplans;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public String getExtension() {
        return extension;
    }

    public int getId() {
        return id;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getMessaging_status_message() {
        return messaging_status_message;
    }

    public String getMeta_data() {
        return meta_data;
    }

    public String getPassword() {
        return password;
    }

    public String getProfile_name() {
        return profile_name;
    }

    public ProfileType getProfile_type() {
        return profile_type;
    }

    public String getRegistration_msg() {
        return registration_msg;
    }

    public int getRing_group() {
        return ring_group;
    }

    public String getServer_address() {
        return server_address;
    }

    public String getServer_name() {
        return server_name;
    }

    public String getServer_port() {
        return server_port;
    }

    public ConnectionMode getSip_profile_type() {
        return sip_profile_type;
    }

    public String getUUID() {
        return uuid;
    }

    public boolean isIn_band() {
        return in_band;
    }

    public boolean isMessaging_status() {
        return messaging_status;
    }

    public boolean isOut_band() {
        return out_band;
    }

    public boolean isProfile_state() {
        return profile_state;
    }

    public boolean isSecure_message() {
        return secure_message;
    }

    public boolean isSecured() {
        return secured;
    }

    public boolean isSecuredAccount() {
        return secured_account;
    }

    public boolean isUseStun() {
        return use_stun;
    }

    public boolean isUseZrtp() {
        return use_zrtp;
    }

    public boolean is_registered() {
        return is_registered;
    }

    public void setAccount_type(String account_type) {
        this.account_type = account_type;
    }

    public void setCabin_router(String cabin_router) {
        this.cabin_router = cabin_router;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    /**
     * DAO update and delete locate the row by this id, so changing it on a loaded object points
     * those calls at a different row.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setIn_band(boolean in_band) {
        this.in_band = in_band;
    }

    public void setIs_registered(boolean is_registered) {
        this.is_registered = is_registered;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setMessaging_status(boolean messaging_status) {
        this.messaging_status = messaging_status;
    }

    public void setMessaging_status_message(String messaging_status_message) {
        this.messaging_status_message = messaging_status_message;
    }

    public void setMeta_data(String meta_data) {
        this.meta_data = meta_data;
    }

    public void setOut_band(boolean out_band) {
        this.out_band = out_band;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setProfile_name(String profile_name) {
        this.profile_name = profile_name;
    }

    public void setProfile_state(boolean profile_state) {
        this.profile_state = profile_state;
    }

    public void setProfile_type(ProfileType profile_type) {
        this.profile_type = profile_type;
    }

    public void setRegistration_msg(String registration_msg) {
        this.registration_msg = registration_msg;
    }

    public void setRing_group(int ring_group) {
        this.ring_group = ring_group;
    }

    public void setSecure_message(boolean secure_message) {
        this.secure_message = secure_message;
    }

    public void setSecured(boolean secured) {
        this.secured = secured;
    }

    public void setSecuredAccount(boolean secured_account) {
        this.secured_account = secured_account;
    }

    public void setServer_address(String server_address) {
        this.server_address = server_address;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public void setServer_port(String server_port) {
        this.server_port = server_port;
    }

    public void setSip_profile_type(ConnectionMode sip_profile_type) {
        this.sip_profile_type = sip_profile_type;
    }

    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    public void setUseStun(boolean use_stun) {
        this.use_stun = use_stun;
    }

    public void setUseZrtp(boolean use_zrtp) {
        this.use_zrtp = use_zrtp;
    }

    public static String getTableNameProfile() {
        return TABLE_NAME_PROFILE;
    }

    /**
     * ORMLite needs a no-argument constructor to create an object for each row before it fills the
     * fields.
     */
    public ProfileDataModel() {

    }

    /**
     * Fills the connection and option fields from the arguments and resets registration and
     * messaging status. id, uuid, display name, meta data, server name, ring group and dial plans
     * are not parameters, so they keep Java defaults (0 or null). The booleans secured, use_zrtp,
     * secured_account and use_stun are adjacent, so a call that swaps two of them still compiles
     * and callers have to keep the order.
     */
    public ProfileDataModel(String profile_name,
                            boolean profile_state,
                            ProfileType profile_type,
                            String extension,
                            String password,
                            String server_address,
                            String server_port,
                            boolean secured,
                            boolean use_zrtp,
                            boolean secured_account,
                            boolean use_stun,
                            boolean in_band,
                            boolean out_band,
                            ConnectionMode sip_profile_type,
                            boolean secure_message,
                            String account_type,
                            String manufacturer,
                            String cabin_router) {
        this.profile_name = profile_name;
        this.profile_state = profile_state;
        this.profile_type = profile_type;
        this.extension = extension;
        this.password = password;
        this.server_address = server_address;
        this.server_port = server_port;

        // A new profile always starts unregistered, whatever the other arguments are; these two
        // fields change only through their setters.
        this.is_registered = false;
        this.registration_msg = "Not Registered";

        this.secured = secured;
        this.use_zrtp = use_zrtp;
        this.secured_account = secured_account;
        this.use_stun = use_stun;

        this.in_band = in_band;
        this.out_band = out_band;

        this.sip_profile_type = sip_profile_type;

        this.secure_message = secure_message;
        // Messaging status likewise starts false, with the same "Not Registered" text.
        this.messaging_status = false;
        this.messaging_status_message = "Not Registered";

        this.account_type = account_type;
        this.manufacturer = manufacturer;
        this.cabin_router = cabin_router;
    }

    @Override
    public String toString() {


        // Each field goes on its own line, using the platform line separator.
        String line = System.getProperty("line.separator");
        StringBuilder result = new StringBuilder();
        // The output starts with the fully qualified name, e.g.
        // "com.sb.sdk.dbmanager.ProfileDataModel Profile Object {".
        result.append(ProfileDataModel.class.getName());
        result.append(" Profile Object {");
        result.append(line);

        // determine fields declared in this class only (no fields of superclass)
        Field[] fields = ProfileDataModel.class.getDeclaredFields();

        // print field names paired with their values
        for (Field field : fields) {
            // getDeclaredFields also returns the static FIELD_NAME_ and TABLE_NAME constants and
            // every private field, password included. field.get(this) reads all of them, so the
            // output lists each constant as well; the password value is masked.
            result.append("  ");
            // The name and ": " are appended before the value is read, so if field.get throws,
            // that line is left as "  name: " with no value, the message is logged and the loop
            // moves on; a null field value is appended as the text "null".
            try {
                result.append(field.getName());
                result.append(": ");
                //requires access to private field:
                result.append("password".equals(field.getName()) ? "********" : field.get(this));
            } catch (IllegalAccessException ex) {
                CommonUtils.log(ProfileDataModel.class.getSimpleName(), ex.getMessage());
            }
            result.append(line);
        }
        // The closing brace goes on its own line, after the separator of the last field.
        result.append("}");
        return result.toString();
    }
}
