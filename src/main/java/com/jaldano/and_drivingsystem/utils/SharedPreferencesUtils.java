/*
 * Typed string accessors for session values kept in the BasePreferences file: token, license,
 * phone, user id, face-auth id and phone, and the last expire-tip time. Every getter defaults to
 * an empty string, so "" means never set or cleared.
 */
package com.jaldano.and_drivingsystem.utils;

public class SharedPreferencesUtils extends BasePreferences{
	private final static String ACCESS_TOKEN = "access_token";
	private final static String DRIVING_LICENSE = "driving_license";
	private final static String PHONE = "phone";
	private final static String USERID = "UserId";
	private final static String FACE_AUTH_ID = "faceid";

	/**
	 * Keys are case-sensitive, so "Phone" here and "phone" above are two separate entries.
	 */
	private final static String FACE_AUTH_PHONE = "Phone";

	private final static String LAST_EXPIRE_TIPS_DATE = "LastExpireTipsDate";// 上次开车过期时的提示时间

	public static void setaccess_token(String value) {
		setValue(ACCESS_TOKEN, value);
	}

	public static String getaccess_token() {
		return getValue(ACCESS_TOKEN, "");
	}
	public static void sedriving_license(String value) {
		setValue(DRIVING_LICENSE, value);
	}

	public static String getdriving_license() {
		return getValue(DRIVING_LICENSE, "");
	}

	public static void setphone(String value) {
		setValue(PHONE, value);
	}

	public static String getphone() {
		return getValue(PHONE, "");
	}
	public static void setUserId(String value) {
		setValue(USERID, value);
	}

	public static String getUserId() {
		return getValue(USERID, "");
	}
	public static void setFaceAuthId(String value) {
		setValue(FACE_AUTH_ID, value);
	}

	public static String getFaceAuthId() {
		return getValue(FACE_AUTH_ID, "");
	}

	public static void setFacePhone(String value) {
		setValue(FACE_AUTH_PHONE, value);
	}

	public static String getFacePhone() {
		return getValue(FACE_AUTH_PHONE, "");
	}
	public static String getLastExpireTipsDate(){
		return getValue(LAST_EXPIRE_TIPS_DATE,"");
	}

	/**
	 * Stored as given; its format is whatever callers write and compare.
	 */
	public static void setLastExpireTipsDate(String time){
		setValue(LAST_EXPIRE_TIPS_DATE,time);
	}

	/**
	 * Wipes the whole preferences file, including the access token, so later requests carry an
	 * empty token.
	 */
	public static void getClear() {
		clear();
	}
}
