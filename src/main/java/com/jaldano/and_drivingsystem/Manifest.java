/*
 * Declares the app's custom push message permission name as a constant.
 */
package com.jaldano.and_drivingsystem;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.jaldano.and_drivingsystem.permission.JPUSH_MESSAGE";
  }
}
