/*
 * Holds the app's custom push-message permission name as a string constant.
 */
package com.norterix.net.microsearchclient;

public final class Manifest { 
  public static final class permission { 
    public static final String JPUSH_MESSAGE="com.norterix.net.microsearchclient.permission.JPUSH_MESSAGE";
  }
}
