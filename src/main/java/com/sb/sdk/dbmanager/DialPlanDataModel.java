/*
 * Maps one row of the dialplan table through ORMLite annotations: a profile reference, a name, a
 * number to match, a prefix to remove, a prefix to add and a priority. When reading rows, ORMLite
 * builds each object with the no-argument constructor and fills the private fields. The other
 * constructor and the setters build or change objects in code before they are saved through a DAO.
 */
package com.sb.sdk.dbmanager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import com.sb.sdk.util.AppUtils;

import java.lang.reflect.Field;

@DatabaseTable(tableName = DialPlanDataModel.TABLE_NAME_DIALPLAN)
public class DialPlanDataModel {
  public static final String FIELD_NAME_ADD_PREFIX = "add_prefix";
  public static final String FIELD_NAME_ID = "id";
  public static final String FIELD_NAME_MATCH_NUMBER = "match_number";
  public static final String FIELD_NAME_NAME = "name  ";
  public static final String FIELD_NAME_PRIORITY = "priority";
  public static final String FIELD_NAME_PROFILE_ID = "profile_id";
  public static final String FIELD_NAME_REMOVE_PREFIX = "remove_prefix";
  public static final String TABLE_NAME_DIALPLAN = "dialplan";
  /**
   * The database generates this id. It stays 0 on a new object until a DAO create stores the row
   * and writes the new id back.
   */
  @DatabaseField(columnName = FIELD_NAME_ID, generatedId = true)
  private int id;
  /**
   * No columnName is given, so ORMLite names this column after the field, user_id. Neither
   * constructor sets it.
   */
  @DatabaseField(canBeNull = true)
  private int user_id;
  /**
   * Stored as the profile's id in profile_id. With foreignAutoRefresh, ORMLite loads the full
   * profile each time a dial plan is read. Because canBeNull is false, a row cannot be saved
   * without a profile.
   */
  @DatabaseField(columnName = FIELD_NAME_PROFILE_ID, foreign = true, foreignAutoRefresh = true, canBeNull = false)
  private ProfileDataModel profile;
  @DatabaseField(columnName = FIELD_NAME_NAME, canBeNull = false)
  private String name;
  /**
   * This and the two prefix columns below declare an empty string as their column default.
   */
  @DatabaseField(columnName = FIELD_NAME_MATCH_NUMBER, canBeNull = true, defaultValue = "")
  private String match_number;
  @DatabaseField(columnName = FIELD_NAME_REMOVE_PREFIX, canBeNull = true, defaultValue = "")
  private String remove_prefix;
  @DatabaseField(columnName = FIELD_NAME_ADD_PREFIX, canBeNull = true, defaultValue = "")
  private String add_prefix;
  /**
   * Both priority orderings used by the DAO managers put lower values first.
   */
  @DatabaseField(columnName =
      FIELD_NAME_PRIORITY, canBeNull = true, defaultValue = "0")
  private int priority;

  /**
   * Required by ORMLite, which creates an empty instance for each row it reads before filling its
   * fields.
   */
  public DialPlanDataModel() {

  }

  /**
   * Leaves id at 0 and user_id unset; the object gets an id only once it is created through a DAO.
   */
  public DialPlanDataModel(ProfileDataModel profile, String name, String match_number, String remove_prefix,
      String add_prefix, int priority) {
    this.profile = profile;
    this.name = name;
    this.match_number = match_number;
    this.remove_prefix = remove_prefix;
    this.add_prefix = add_prefix;
    this.priority = priority;
  }

  public String getAdd_prefix() {
    return add_prefix;
  }

  public int getId() {
    return id;
  }

  public String getMatch_number() {
    return match_number;
  }

  public String getName() {
    return name;
  }

  public int getPriority() {
    return priority;
  }

  public ProfileDataModel getProfile() {
    return profile;
  }

  public String getRemove_prefix() {
    return remove_prefix;
  }

  public int getUser_id() {
    return user_id;
  }

  public void setAdd_prefix(String add_prefix) {
    this.add_prefix = add_prefix;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setMatch_number(String match_number) {
    this.match_number = match_number;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setPriority(int priority) {
    this.priority = priority;
  }

  public void setProfile(ProfileDataModel profile) {
    this.profile = profile;
  }

  public void setRemove_prefix(String remove_prefix) {
    this.remove_prefix = remove_prefix;
  }

  public void setUser_id(int user_id) {
    this.user_id = user_id;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    String newLine = System.getProperty("line.separator");

    sb.append(DialPlanDataModel.class
        .getName());
    sb.append(" DialPlan Object {");
    sb.append(newLine);

    //determine fields declared in this class only (no fields of superclass)
    Field[] fields = DialPlanDataModel.class
        .getDeclaredFields();

    //print field names paired with their values
    for (Field field : fields) {
      sb.append("  ");
      try {
        sb.append(field.getName());
        sb.append(": ");
        sb.append(field.get(this));
      } catch (IllegalAccessException ex) {
        // On failure the line keeps the name and ": " with no value, and the message is logged
        // under this class's simple name.
        AppUtils.logInfo(DialPlanDataModel.class.getSimpleName(), ex.getMessage());
      }
      sb.append(newLine);
    }
    sb.append("}");
    return sb.toString();
  }
}
