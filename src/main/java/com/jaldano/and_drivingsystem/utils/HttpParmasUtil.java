/*
 * Builds request parameters for the backend. POST methods return a new HashMap of form fields, and
 * GET methods return a full URL by appending key=value pairs to a HttpUtil prefix that already
 * ends in "?". The access token is read from SharedPreferencesUtils on each call, so it is
 * whatever is stored at that moment, or an empty string when none is.
 */
package com.jaldano.and_drivingsystem.utils;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class HttpParmasUtil {
	public static class POST{
		public static Map<String, String> face_verify() {
			Map<String, String> parmasPost = new HashMap<String, String>();
			parmasPost.put("access_token", SharedPreferencesUtils.getaccess_token());
			return parmasPost;
		}

		public static Map<String, String> face_verify2(int mAuthFaceType) {
			Map<String, String> parmasPost = new HashMap<String, String>();
			parmasPost.put("access_token", SharedPreferencesUtils.getaccess_token());
			// The int type is sent as its decimal text, so 2 becomes "2".
			parmasPost.put("type",String.valueOf(mAuthFaceType));
			return parmasPost;
		}

		public static Map<String, String> expire() {
			Map<String, String> parmasPost = new HashMap<String, String>();
			parmasPost.put("access_token", SharedPreferencesUtils.getaccess_token());
			return parmasPost;
		}

		/**
		 * etQualificationLicense is stored under qualification_license, and no access token is
		 * included.
		 */
		public static Map<String, String> signup(String driving_license,String name,String phone, String license_plate, String password,String etQualificationLicense,String type){
			Map<String, String> parmasPost = new HashMap<String, String>();
			parmasPost.put("driving_license", driving_license);
			parmasPost.put("name", name);
			parmasPost.put("phone", phone);
			parmasPost.put("license_plate",license_plate);
			parmasPost.put("password",password);
			parmasPost.put("type",type);
			parmasPost.put("qualification_license",etQualificationLicense);
			return parmasPost;
		}

		public static Map<String, String> login(String phone, String password) {
			Map<String, String> parmasPost = new HashMap<String, String>();
			parmasPost.put("phone", phone);
			parmasPost.put("password", password);
			return parmasPost;
		}

		public static Map<String, String> facelogin(String phone) {
			Map<String, String> parmasPost = new HashMap<String, String>();
			parmasPost.put("phone", phone);
			return parmasPost;
		}

		/**
		 * study_id travels as decimal text next to the token.
		 */
		public static Map<String, String> studyfinish(int study_id) {
			Map<String, String> parmasPost = new HashMap<String, String>();
			parmasPost.put("study_id", String.valueOf(study_id));
			parmasPost.put("access_token", SharedPreferencesUtils.getaccess_token());
			return parmasPost;
		}
		/**
		 * time goes under the key mins; face_verify_ids is left out entirely when null rather than
		 * sent empty.
		 */
		public static Map<String, String> planRecord(int plan_id,int time,String face_verify_ids) {
			Map<String, String> parmasPost = new HashMap<String, String>();
			parmasPost.put("plan_id", String.valueOf(plan_id));
			parmasPost.put("mins", String.valueOf(time));
			if(face_verify_ids!=null) {
				parmasPost.put("face_verify_ids", face_verify_ids);
			}
			parmasPost.put("access_token", SharedPreferencesUtils.getaccess_token());
			return parmasPost;
		}

		public static Map<String, String> examfinish(int study_id,String answersJson,String face_verify_ids,String type) {
			Map<String, String> parmasPost = new HashMap<String, String>();
			// type must be non-null since equals is called on it; "study_id" sends the id as
			// study_id and any other value sends it as exam_id, so examfinish(12, answers, null,
			// "exam") yields exam_id=12, access_token and answers.
			if(type.equals("study_id")) {
				parmasPost.put("study_id", String.valueOf(study_id));
			}else{
				parmasPost.put("exam_id", String.valueOf(study_id));
			}
			parmasPost.put("access_token", SharedPreferencesUtils.getaccess_token());
			if(face_verify_ids!=null) {
				parmasPost.put("face_verify_ids", face_verify_ids);
			}
			parmasPost.put("answers", answersJson);
			return parmasPost;
		}
		/**
		 * Carries no access token.
		 */
		public static Map<String, String> feedback(String etInputTitleString, String etInputContentString) {
			Map<String, String> parmasPost = new HashMap<String, String>();
			parmasPost.put("title", etInputTitleString);
			parmasPost.put("content", etInputContentString);
			return parmasPost;
		}


		public static Map<String, String> registration(String registration_id) {
			Map<String, String> parmasPost = new HashMap<String, String>();
			parmasPost.put("access_token", SharedPreferencesUtils.getaccess_token());
			parmasPost.put("registration_id", registration_id);
			return parmasPost;
		}

		public static Map<String, String> setRead(String notice_id) {
			Map<String, String> parmasPost = new HashMap<String, String>();
			parmasPost.put("access_token", SharedPreferencesUtils.getaccess_token());
			parmasPost.put("notice_id", notice_id);
			return parmasPost;
		}

		/**
		 * Every field is put even when null, since HashMap accepts null values.
		 */
		public static Map<String, String> updateUser(String name,String driving_license,String qualification_license,String type) {
			Map<String, String> parmasPost = new HashMap<String, String>();
			parmasPost.put("access_token", SharedPreferencesUtils.getaccess_token());
			parmasPost.put("name", name);
			parmasPost.put("driving_license", driving_license);
			parmasPost.put("type", type);
			parmasPost.put("qualification_license", qualification_license);
			return parmasPost;
		}

	}
	
	public static class GET{
		public static String tongji() {
			return HttpUtil.tongji+"access_token="+SharedPreferencesUtils.getaccess_token();
		}
		public static String notice(int type) {
			// Values are appended without URL encoding: notice(2) yields the notice prefix plus
			// "type=2&access_token=" and the stored token.
			return HttpUtil.notice+"type="+type+"&access_token="+SharedPreferencesUtils.getaccess_token();
		}

		public static String study() {
			return HttpUtil.study+"access_token="+SharedPreferencesUtils.getaccess_token();
		}
		public static String past() {
			return HttpUtil.past+"access_token="+SharedPreferencesUtils.getaccess_token();
		}

		public static String user() {
			return HttpUtil.user+"access_token="+SharedPreferencesUtils.getaccess_token();
		}
		public static String exam(int study_id,String type) {
			// Same branching as POST.examfinish, with the id parameter placed after the token.
			if(type.equals("study_id"))
				return HttpUtil.exam+"access_token="+SharedPreferencesUtils.getaccess_token()+"&study_id="+ study_id;
			else
				return HttpUtil.exam+"access_token="+SharedPreferencesUtils.getaccess_token()+"&exam_id="+ study_id;
		}
		public static String examList() {
			return HttpUtil.examlist+"access_token="+SharedPreferencesUtils.getaccess_token();
		}
		public static String planList() {
			return HttpUtil.planList+"access_token="+SharedPreferencesUtils.getaccess_token();
		}

		public static String planRecord(){
			return HttpUtil.planRecord+"access_token="+SharedPreferencesUtils.getaccess_token();
		}
		public static String user_exist(String phone) {
			// Only this method encodes its value, so characters such as + or spaces in the phone
			// survive the query string.
			return HttpUtil.user_exist+"phone="+Uri.encode(phone);
		}
	}
}
