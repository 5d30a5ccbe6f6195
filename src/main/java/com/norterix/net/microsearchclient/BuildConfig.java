package com.norterix.net.microsearchclient;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
