package com.velrerel.callingcardplus;

/** This stores the build-time configuration */
public final class BuildConfig
{
  public final static boolean DEBUG = true;
}
