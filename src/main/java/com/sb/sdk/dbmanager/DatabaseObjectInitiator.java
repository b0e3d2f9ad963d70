/*
 * Builds one manager object for each of twenty-one database tables from a single Android Context
 * and keeps them in public fields, so callers reach every table through one holder. The
 * constructor creates all of them in field order. closeDatabaseObjectInitiator closes them and
 * drops the references, and toString lists the fields by reflection. The holder keeps no state
 * besides these fields, and after closing every field is null.
 */
package com.sb.sdk.dbmanager;

import android.content.Context;

import com.sb.sdk.messaging.databasemanager.ConversationsDAOManager;
import com.sb.sdk.messaging.databasemanager.DiscoveryResultsDAOManager;
import com.sb.sdk.messaging.databasemanager.IdentitiesDAOManager;
import com.sb.sdk.messaging.databasemanager.MessagesDAOManager;
import com.sb.sdk.messaging.databasemanager.MessagesIndexDAOManager;
import com.sb.sdk.messaging.databasemanager.PrekeysDAOManager;
import com.sb.sdk.messaging.databasemanager.PresenceTemplatesDAOManager;
import com.sb.sdk.messaging.databasemanager.ResolverResultsDAOManager;
import com.sb.sdk.messaging.databasemanager.SessionsDAOManager;
import com.sb.sdk.messaging.databasemanager.SignedPrekeysDAOManager;
import com.sb.sdk.messaging.databasemanager.XMPPAccountDAOManager;
import com.sb.sdk.messaging.databasemanager.XMPPContactDAOManager;

import java.lang.reflect.Field;

public class DatabaseObjectInitiator {
  public UserSettingsDAOManager userSettingsDAOManager;
  public RecentDAOManager recentDAOManager;
  public ProfileDAOManager profileDAOManager;
  public DialPlanDAOManager dialPlanDAOManager;
  public UserDAOManager userDAOManager;
  public ContactSyncDAOManager contactSyncDAOManager;
  public ContactFavoriteDAOManager contactFavoriteDAOManager;
  public BuddyListTrackerDAOManager buddyListTrackerDAOManager;
  public SMSDAOManager smsdaoManager;
  /**
   * The fields from here down hold managers from the messaging database package; the nine above
   * come from this package.
   */
  public ConversationsDAOManager conversationsDAOManager;
  public DiscoveryResultsDAOManager discoveryResultsDAOManager;
  public IdentitiesDAOManager identitiesDAOManager;
  public MessagesDAOManager messagesDAOManager;
  public MessagesIndexDAOManager messagesIndexDAOManager;
  public PrekeysDAOManager prekeysDAOManager;
  public PresenceTemplatesDAOManager presenceTemplatesDAOManager;
  public ResolverResultsDAOManager resolverResultsDAOManager;
  public SessionsDAOManager sessionsDAOManager;
  public SignedPrekeysDAOManager signedPrekeysDAOManager;
  public XMPPAccountDAOManager xmppAccountDAOManager;
  public XMPPContactDAOManager xmppContactDAOManager;

  /**
   * Every manager is built eagerly here with the same context, so creating this holder constructs
   * all twenty-one at once rather than on first use.
   */
  public DatabaseObjectInitiator(Context context) {
    this.userSettingsDAOManager = new UserSettingsDAOManager(context);
    this.recentDAOManager = new RecentDAOManager(context);
    this.profileDAOManager = new ProfileDAOManager(context);
    this.dialPlanDAOManager = new DialPlanDAOManager(context);
    this.userDAOManager = new UserDAOManager(context);
    this.contactSyncDAOManager = new ContactSyncDAOManager(context);
    this.contactFavoriteDAOManager = new ContactFavoriteDAOManager(context);
    this.buddyListTrackerDAOManager = new BuddyListTrackerDAOManager(context);
    this.smsdaoManager = new SMSDAOManager(context);
    this.conversationsDAOManager = new ConversationsDAOManager(context);
    this.discoveryResultsDAOManager = new DiscoveryResultsDAOManager(context);
    this.identitiesDAOManager = new IdentitiesDAOManager(context);
    this.messagesDAOManager = new MessagesDAOManager(context);
    this.messagesIndexDAOManager = new MessagesIndexDAOManager(context);
    this.prekeysDAOManager = new PrekeysDAOManager(context);
    this.presenceTemplatesDAOManager = new PresenceTemplatesDAOManager(context);
    this.resolverResultsDAOManager = new ResolverResultsDAOManager(context);
    this.sessionsDAOManager = new SessionsDAOManager(context);
    this.signedPrekeysDAOManager = new SignedPrekeysDAOManager(context);
    this.xmppAccountDAOManager = new XMPPAccountDAOManager(context);
    this.xmppContactDAOManager = new XMPPContactDAOManager(context);
  }

  /**
   * Closes the nine managers from this package and clears their fields, then does the same for the
   * twelve messaging managers. Each close runs before its field is nulled, because the reference
   * is needed to make the call. Call this only once: afterwards every field is null, so a second
   * call or any later use of a field throws NullPointerException. If one close throws, the
   * managers after it stay open and their fields stay set.
   */
  public void closeDatabaseObjectInitiator() {
    this.userSettingsDAOManager.close();
    this.recentDAOManager.close();
    this.profileDAOManager.close();
    this.dialPlanDAOManager.close();
    this.userDAOManager.close();
    this.contactSyncDAOManager.close();
    this.contactFavoriteDAOManager.close();
    this.buddyListTrackerDAOManager.close();
    this.smsdaoManager.close();

    this.userSettingsDAOManager = null;
    this.recentDAOManager = null;
    this.profileDAOManager = null;
    this.dialPlanDAOManager = null;
    this.userDAOManager = null;
    this.contactSyncDAOManager = null;
    this.contactFavoriteDAOManager = null;
    this.buddyListTrackerDAOManager = null;
    this.smsdaoManager = null;

    this.conversationsDAOManager.close();
    this.discoveryResultsDAOManager.close();
    this.identitiesDAOManager.close();
    this.messagesDAOManager.close();
    this.messagesIndexDAOManager.close();
    this.prekeysDAOManager.close();
    this.presenceTemplatesDAOManager.close();
    this.resolverResultsDAOManager.close();
    this.sessionsDAOManager.close();
    this.signedPrekeysDAOManager.close();
    this.xmppAccountDAOManager.close();
    this.xmppContactDAOManager.close();

    this.conversationsDAOManager = null;
    this.discoveryResultsDAOManager = null;
    this.identitiesDAOManager = null;
    this.messagesDAOManager = null;
    this.messagesIndexDAOManager = null;
    this.prekeysDAOManager = null;
    this.presenceTemplatesDAOManager = null;
    this.resolverResultsDAOManager = null;
    this.sessionsDAOManager = null;
    this.signedPrekeysDAOManager = null;
    this.xmppAccountDAOManager = null;
    this.xmppContactDAOManager = null;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    String newLine = System.getProperty("line.separator");

    sb.append(DatabaseObjectInitiator.class
        .getName());
    sb.append(" Object {");
    sb.append(newLine);

    //determine fields declared in this class only (no fields of superclass)
    Field[] fields = DatabaseObjectInitiator.class
        .getDeclaredFields();

    //print field names paired with their values
    for (Field field : fields) {
      sb.append("  ");
      // All declared fields are public, so access is expected to succeed. If get throws, the name
      // and ": " are already appended, and the empty catch leaves the line ending there.
      try {
        sb.append(field.getName());
        sb.append(": ");
        sb.append(field.get(this));
      } catch (IllegalAccessException ex) {
      }
      sb.append(newLine);
    }
    sb.append("}");

    return sb.toString();
  }
}
