/*
 * Maps one row of xmpp_identities for ORMLite, holding one identity key or pre-verified
 * fingerprint per account and contact name, and makes it Parcelable so it can travel in Android
 * Parcels. The FIELD_NAME constants are the column names that IdentitiesDAOManager uses in its
 * query, update and raw SQL statements, so the schema and those queries depend on the same
 * strings.
 */
package com.sb.sdk.messaging.databasemanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = IdentitiesDataModel.TABLE_NAME_IDENTITIES)
public class IdentitiesDataModel
		implements Parcelable
{
	// table name
	public static final String TABLE_NAME_IDENTITIES = "xmpp_identities";
	// field names
	public static final String FIELD_NAME_ID = "id";
	public static final String FIELD_NAME_ACCOUNT = "account";
	public static final String FIELD_NAME_NAME = "name";
	public static final String FIELD_NAME_OWN_KEY = "ownkey";
	public static final String FIELD_NAME_FINGER_PRINT = "fingerprint";
	public static final String FIELD_NAME_CERTIFICATE = "certificate";
	public static final String FIELD_NAME_TRUST = "trust";
	public static final String FIELD_NAME_ACTIVE = "active";
	public static final String FIELD_NAME_LAST_ACTIVATION = "last_activation";
	public static final String FIELD_NAME_KEY = "key";
	public static final String FIELD_NAME_ZZZZZ = "zzzzz";

	/**
	 * Generated by the database on insert; the DAO's update and delete find rows by it.
	 */
	@DatabaseField(columnName = IdentitiesDataModel.FIELD_NAME_ID, generatedId = true)private int id;
	@DatabaseField(columnName = IdentitiesDataModel.FIELD_NAME_ACCOUNT, canBeNull = false)private String account;
	@DatabaseField(columnName = IdentitiesDataModel.FIELD_NAME_NAME, canBeNull = false)private String name;
	/**
	 * 1 for the account's own key pair, 0 for a contact's key.
	 */
	@DatabaseField(columnName = IdentitiesDataModel.FIELD_NAME_OWN_KEY, canBeNull = false)private int ownkey;
	@DatabaseField(columnName = IdentitiesDataModel.FIELD_NAME_FINGER_PRINT, canBeNull = false)private String fingerprint;
	/**
	 * Base64 of a DER-encoded certificate; may be null.
	 */
	@DatabaseField(columnName = IdentitiesDataModel.FIELD_NAME_CERTIFICATE)private String certificate;
	@DatabaseField(columnName = IdentitiesDataModel.FIELD_NAME_TRUST, canBeNull = false)private String trust;
	/**
	 * A row counts as active when this is greater than zero.
	 */
	@DatabaseField(columnName = IdentitiesDataModel.FIELD_NAME_ACTIVE, canBeNull = false)private int active;
	@DatabaseField(columnName = IdentitiesDataModel.FIELD_NAME_LAST_ACTIVATION, canBeNull = false)private long last_activation;
	/**
	 * Base64 of a serialized key; for own rows it is the whole key pair.
	 */
	@DatabaseField(columnName = IdentitiesDataModel.FIELD_NAME_KEY, canBeNull = false)private String key;
	/**
	 * Placeholder column whose definition text ends its own INTEGER type and then adds a
	 * table-level UNIQUE(account, name, fingerprint) ON CONFLICT IGNORE. This makes SQLite skip an
	 * insert that repeats an existing triple. SQLite requires table constraints after all column
	 * definitions, so this field has to stay the last one declared. It is neither parceled nor
	 * printed.
	 */
	@DatabaseField(columnName = IdentitiesDataModel.FIELD_NAME_ZZZZZ, columnDefinition = "INTEGER, UNIQUE(account, name, fingerprint)" + " ON CONFLICT IGNORE")private int zzzzz;

	/**
	 * No-argument constructor that ORMLite needs to build instances when reading rows.
	 */
	public IdentitiesDataModel(){}

	public String getAccount()
	{
		return account;
	}

	public int getActive()
	{
		return active;
	}

	public String getCertificate()
	{
		return certificate;
	}

	public String getFingerprint()
	{
		return fingerprint;
	}

	public int getId()
	{
		return id;
	}

	public String getKey()
	{
		return key;
	}

	public long getLast_activation()
	{
		return last_activation;
	}

	public String getName()
	{
		return name;
	}

	public int getOwnkey()
	{
		return ownkey;
	}

	public String getTrust()
	{
		return trust;
	}

	public void setAccount(String account)
	{
		this.account = account;
	}

	public void setActive(int active)
	{
		this.active = active;
	}

	public void setCertificate(String certificate)
	{
		this.certificate = certificate;
	}

	public void setFingerprint(String fingerprint)
	{
		this.fingerprint = fingerprint;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public void setLast_activation(long last_activation)
	{
		this.last_activation = last_activation;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setOwnkey(int ownkey)
	{
		this.ownkey = ownkey;
	}

	public void setTrust(String trust)
	{
		this.trust = trust;
	}

	@Override
	public String toString()
	{
		// Prints every stored field, key and certificate included.
		return "IdentitiesDataModel{" + "id=" + id + ", account='" + account + '\'' + ", name='" + name + '\'' + ", ownkey='" + ownkey + '\'' + ", fingerprint='" + fingerprint + '\'' + ", certificate='" + certificate + '\'' + ", trust='" + trust + '\'' + ", active='" + active + '\'' + ", last_activation='" + last_activation + '\'' + ", key='" + key + '\'' + '}';
	}

	//parcelable
	protected IdentitiesDataModel(Parcel in)
	{
		// Reads the fields in exactly the order writeToParcel writes them; a change to one method
		// must be mirrored in the other.
		id = in.readInt();
		account = in.readString();
		name = in.readString();
		ownkey = in.readInt();
		fingerprint = in.readString();
		certificate = in.readString();
		trust = in.readString();
		active = in.readInt();
		last_activation = in.readLong();
		key = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(id);
		dest.writeString(account);
		dest.writeString(name);
		dest.writeInt(ownkey);
		dest.writeString(fingerprint);
		dest.writeString(certificate);
		dest.writeString(trust);
		dest.writeInt(active);
		dest.writeLong(last_activation);
		dest.writeString(key);
	}

	@Override
	public int describeContents()
	{
		// 0 because the parcel carries no file descriptors.
		return 0;
	}

	/**
	 * Lets Android rebuild single instances and arrays from a Parcel through the protected
	 * constructor.
	 */
	public static final Creator<IdentitiesDataModel> CREATOR = new Creator<IdentitiesDataModel>() {
		@Override
		public IdentitiesDataModel createFromParcel(Parcel in)
		{
			return new IdentitiesDataModel(in);
		}

		@Override
		public IdentitiesDataModel[] newArray(int size)
		{
			return new IdentitiesDataModel[size];
		}
	};

}
