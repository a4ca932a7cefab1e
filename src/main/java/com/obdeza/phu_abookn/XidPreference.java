/*
 * Saves and reads string, int and boolean values in one private SharedPreferences file, using
 * typed put and getValue overloads that each open the file and commit right away. A Context must
 * be passed to the constructor before any method runs, because every method reads it from a static
 * field that all instances share. get_main_value copies saved login fields into static fields of
 * Xidstory_main. put_cookie saves the four parts of one cookie. get_cookie and add_cookie rebuild
 * that cookie into a new PersistentCookieStore, and add_cookie also adds a client-type cookie
 * built from the current time and Xidstory_main's user fields.
 */
package com.obdeza.phu_abookn;

import android.content.Context;
import android.content.SharedPreferences;

import com.loopj.android.http.PersistentCookieStore;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

import cz.msebera.android.httpclient.impl.cookie.BasicClientCookie;

public class XidPreference {
	/**
	 * Every method uses this one file name, so all keys, including the main values and the cookie
	 * parts, share one namespace.
	 */
	private final String PREF_NAME = "com.obdeza.phu_abookn";
	/**
	 * Each constructor call overwrites this, so all instances use the context passed most
	 * recently; until the first construction it is null and every method would throw.
	 */
	static Context mContext = null;

	public XidPreference(Context context) {
		mContext = context;
	}

	public void put(String key, String value) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(key, value);
		// commit writes synchronously and returns whether it succeeded; that result is ignored
		// here.
		edit.commit();
	}

	public void put(String key, boolean value) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(key, value);
		edit.commit();
	}

	public void put(String key, int value) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt(key, value);
		edit.commit();
	}

	/**
	 * SharedPreferences throws ClassCastException when the key holds a value of another type; the
	 * catch then returns dftValue, just as a missing key does.
	 */
	public String getValue(String key, String dftValue) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		try {
			return pref.getString(key, dftValue);
		} catch (Exception e) {
			return dftValue;
		}
	}

	public int getValue(String key, int dftValue) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		try {
			return pref.getInt(key, dftValue);
		} catch (Exception e) {
			return dftValue;
		}
	}

	public boolean getValue(String key, boolean dftValue) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		try {
			return pref.getBoolean(key, dftValue);
		} catch (Exception e) {
			return dftValue;
		}
	}
	
	//메인 화면에 있는 값 관리 하기
	public static final String PREF_MAIN_VALUE_ID = "PREF_MAIN_VALUE_ID";
	public static final String PREF_MAIN_VALUE_PASS = "PREF_MAIN_VALUE_PASS";
	public static final String PREF_MAIN_VALUE_NAME = "PREF_MAIN_VALUE_NAME";
	public static final String PREF_MAIN_VALUE_REID = "PREF_MAIN_VALUE_REID";
	public static final String PREF_MAIN_VALUE_SGUBUN = "PREF_MAIN_VALUE_SGUBUN";
	public static final String PREF_MAIN_VALUE_DEPTNAME = "PREF_MAIN_VALUE_DEPTNAME";
	public static final String PREF_MAIN_VALUE_HYEAR = "PREF_MAIN_VALUE_HYEAR";
	public static final String PREF_MAIN_VALUE_HSEMESTER = "PREF_MAIN_VALUE_HSEMESTER";
	public static final String PREF_MAIN_VALUE_MACID = "PREF_MAIN_VALUE_MACID";
	public static final String PREF_MAIN_VALUE_MACNAME = "PREF_MAIN_VALUE_MACNAME";

	/**
	 * All eight values go into a single commit; sgubun is saved as a string, which get_main_value
	 * later parses as an int.
	 */
	public void put_main_value(String id, String pass, String name,String reid, String sgubun,String deptname,String macid,String macname) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();

		edit.putString(PREF_MAIN_VALUE_ID, id);
		edit.putString(PREF_MAIN_VALUE_PASS, pass);
		edit.putString(PREF_MAIN_VALUE_NAME, name);
		edit.putString(PREF_MAIN_VALUE_REID, reid);
		edit.putString(PREF_MAIN_VALUE_SGUBUN, sgubun);
		edit.putString(PREF_MAIN_VALUE_DEPTNAME, deptname);
		edit.putString(PREF_MAIN_VALUE_MACID, macid);
		edit.putString(PREF_MAIN_VALUE_MACNAME, macname);

		edit.commit();
	}

	/**
	 * A key that was never saved yields an empty string for each text field; the fields are
	 * assigned in order, so a failure part way leaves the later fields unchanged.
	 */
	public void get_main_value() {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);

		try {
			Xidstory_main.xidid = pref.getString(PREF_MAIN_VALUE_ID, "");
			Xidstory_main.xidpass = pref.getString(PREF_MAIN_VALUE_PASS, "");
			Xidstory_main.xidname = pref.getString(PREF_MAIN_VALUE_NAME, "");
			Xidstory_main.did = pref.getString(PREF_MAIN_VALUE_REID, "");
			Xidstory_main.xiddeptnm  = pref.getString(PREF_MAIN_VALUE_DEPTNAME	, "");
			
			Xidstory_main.mac_id = pref.getString(PREF_MAIN_VALUE_MACID,"");
			Xidstory_main.mac_name = pref.getString(PREF_MAIN_VALUE_MACNAME,"");
			// An empty or non-numeric SGUBUN throws here, last, which is caught below;
			// studentgubun is then left as it was.
			Xidstory_main.studentgubun = Integer.parseInt(pref.getString(PREF_MAIN_VALUE_SGUBUN, ""));
		} catch (Exception e) {
		}
	}
	
	
	//COOKIE 정보 입력 라인
	public static final String PREF_USER_AGREEMENT_COOKIE_NAME = "PREF_USER_AGREEMENT_COOKIE_NAME";
	public static final String PREF_USER_AGREEMENT_COOKIE_VALUE = "PREF_USER_AGREEMENT_COOKIE_VALUE";
	public static final String PREF_USER_AGREEMENT_COOKIE_DOMAIN = "PREF_USER_AGREEMENT_COOKIE_DOMAIN";
	public static final String PREF_USER_AGREEMENT_COOKIE_PATH = "PREF_USER_AGREEMENT_COOKIE_PATH";
	
	/**
	 * These four keys are read back by get_cookie and add_cookie to rebuild the same cookie.
	 */
	public void put_cookie(String name,String value,String domain,String path) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();

		edit.putString(PREF_USER_AGREEMENT_COOKIE_NAME, name);
		edit.putString(PREF_USER_AGREEMENT_COOKIE_VALUE, value);
		edit.putString(PREF_USER_AGREEMENT_COOKIE_DOMAIN, domain);
		edit.putString(PREF_USER_AGREEMENT_COOKIE_PATH, path);

		edit.commit();
	}
	
	/**
	 * Each call replaces myCookieStoremain with a new PersistentCookieStore before adding the
	 * cookie; if nothing was saved, the cookie's name, value, domain and path are all empty
	 * strings.
	 */
	public void get_cookie() {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);

		try {
			BasicClientCookie cookie = new BasicClientCookie(pref.getString(PREF_USER_AGREEMENT_COOKIE_NAME, ""),pref.getString(PREF_USER_AGREEMENT_COOKIE_VALUE, ""));
			/** 쿠키 값 정의 **/
			cookie.setDomain(pref.getString(PREF_USER_AGREEMENT_COOKIE_DOMAIN, ""));
			cookie.setVersion(0);
			cookie.setPath(pref.getString(PREF_USER_AGREEMENT_COOKIE_PATH, ""));
			
			Xidstory_main.myCookieStoremain = new PersistentCookieStore(mContext);
			Xidstory_main.myCookieStoremain.addCookie(cookie);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Rebuilds the saved cookie into a new tempCookieStoremain, as get_cookie does for
	 * myCookieStoremain, then adds a second cookie; any exception ends the method silently,
	 * possibly after only the first cookie was added.
	 */
	public void add_cookie() {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);

		try {
			BasicClientCookie cookie = new BasicClientCookie(pref.getString(PREF_USER_AGREEMENT_COOKIE_NAME, ""),pref.getString(PREF_USER_AGREEMENT_COOKIE_VALUE, ""));
			/** 쿠키 값 정의 **/
			cookie.setDomain(pref.getString(PREF_USER_AGREEMENT_COOKIE_DOMAIN, ""));
			cookie.setVersion(0);
			cookie.setPath(pref.getString(PREF_USER_AGREEMENT_COOKIE_PATH, ""));
			Xidstory_main.tempCookieStoremain = new PersistentCookieStore(mContext);
			Xidstory_main.tempCookieStoremain.addCookie(cookie);
			
			Date date = new Date(System.currentTimeMillis());
			// The pattern gives 14 digits: year, month, day, hour, minute and second, with no
			// separators.
			SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat ( "yyyyMMddHHmmss", Locale.KOREA );
			String formatDate = mSimpleDateFormat.format(date);
			
			// 날짜 문자열을 거꾸로 뒤집는다
			String  reverseformatdate = "";
			// j runs from the length down to 1 and appends the character at j-1 each time, so
			// "123" becomes "321".
			for (int j = formatDate.length(); j > 0; j--) {
				reverseformatdate = reverseformatdate + formatDate.substring(j - 1, j);
			}

			String lstudentgubun = "STUDENT";
			// Only the value 1 gives "STUDENT"; any other value, including 0, gives "PROFFESOR",
			// spelled exactly as here.
			if(Xidstory_main.studentgubun==1){
				lstudentgubun = "STUDENT";
			}
			else{
				lstudentgubun = "PROFFESOR";
			}
			
			// Five comma-joined fields: reversed timestamp, user id, sitename, role and the plain
			// timestamp.
			String clientType =  reverseformatdate+","+Xidstory_main.xidid+","+Xidstory_main.sitename+"," +lstudentgubun+","+formatDate ;
			kisa mykisa = new kisa() ;
			
			// The cookie's value is the string returned by kisa's sencrypt for clientType, and it
			// takes the saved cookie's domain and path so both cookies go to the same host and
			// path.
			BasicClientCookie clientTypeCookie = new BasicClientCookie("xidstory_client_type", mykisa.sencrypt(clientType));
			clientTypeCookie.setDomain(pref.getString(PREF_USER_AGREEMENT_COOKIE_DOMAIN, ""));
			clientTypeCookie.setVersion(0);
			clientTypeCookie.setPath(pref.getString(PREF_USER_AGREEMENT_COOKIE_PATH, ""));
			Xidstory_main.tempCookieStoremain.addCookie(clientTypeCookie);
			
		} catch (Exception e) {
		}
	}
}
