/*
 * Declares the operations an XMPP client implementation provides: logging in and out, sending chat
 * messages, reading vCards and names for JIDs, editing roster entries and groups, setting presence
 * from configuration, downloading through an Android Handler, and pinging the server. Only login
 * and the roster add, rename, move and remove operations declare XXException.
 */
package com.norterix.net.microsearchclient.smack;

import android.os.Handler;

import com.norterix.net.microsearchclient.exception.XXException;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smackx.packet.VCard;

public abstract interface Smack
{
  public abstract boolean login(String paramString1, String paramString2)
    throws XXException;

  public abstract boolean logout();

  public abstract boolean isAuthenticated();

  /**
   * Every message field is passed as a String, including the isText, flag and isVoice markers.
   */
  public void sendMessage(String id, String content, String type, String from, String to, String time, String isText, String flag, String isVoice);

  public abstract VCard getVCard(String paramString);

  public abstract String getNameForJID(String paramString);

  public abstract void addRosterItem(String paramString1, String paramString2, String paramString3)
    throws XXException;

  public abstract void requestAuthorizationForRosterItem(String paramString);

  public abstract void renameRosterItem(String paramString1, String paramString2)
    throws XXException;

  public abstract void moveRosterItemToGroup(String paramString1, String paramString2)
    throws XXException;

  public abstract void removeRosterItem(String paramString)
    throws XXException;

  public abstract void renameRosterGroup(String paramString1, String paramString2);

  public abstract void addRosterGroup(String paramString);

  public abstract RosterEntry getRosterEntry(String paramString);

  public abstract void setStatusFromConfig();

  /**
   * The Handler lets an implementation post its results back to the thread that owns that handler.
   */
  public abstract void download(Handler paramHandler, String paramString);
  
  public abstract void sendServerPing();
}
