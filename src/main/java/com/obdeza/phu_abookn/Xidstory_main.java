/*
 * Keeps the signed-in user's values and the shared options as public statics that any screen reads
 * or writes directly. At process start, onCreate makes sure the xid_menu tables exist and restores
 * the view mode from xidoption. It then lets XidPreference refill the user values and the cookie
 * store before hyear and hsemester are read back. Until onCreate or sign-in sets them, the fields
 * keep the defaults written here.
 */
package com.obdeza.phu_abookn;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.loopj.android.http.PersistentCookieStore;

/**
 * The app's Application: the signed-in user's values and the options that every screen shares,
 * restored from the xid_menu database and XidPreference when the app starts.
 */
public class Xidstory_main extends Application {
    public static String xidid = "", xidpass = "", xidname = "", did = "", USER_ID = "", xiddeptnm = "";
    public static String mac_id = "", mac_name = "", sitename = "", hyear = "", hsemester = "";
    public static int studentgubun = 0;
    /**
     * The list mode, "text" or "image"; it is replaced only when xidoption has a 'view' row.
     */
    public static String viewgubun = "text";
    public static String sortkey = "0";
    public static String useragentstr = "Mozilla/5.0 (Linux; Android) phu_abookn";
    public static long logouttime = 0;
    public static PersistentCookieStore myCookieStoremain, tempCookieStoremain;

    /** The server's address from R.string.mainurl, followed by s. */
    public static String MainURL(Context context, String s) {
        return context.getString(R.string.mainurl) + s;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Screens read these tables before they write them, so they exist from the start.
        SQLiteDatabase db_menu = openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
        db_menu.execSQL("create table if not exists xid_log2(sun INTEGER PRIMARY KEY AUTOINCREMENT,xid_id TEXT,xid_pass TEXT,xid_name TEXT,xid_reid TEXT,xid_gubun TEXT,xid_sgubun TEXT);");
        db_menu.execSQL("create table if not exists xidoption(sun INTEGER PRIMARY KEY AUTOINCREMENT,optname TEXT,optvalue TEXT,gita TEXT);");
        db_menu.execSQL("create table if not exists imageurl(sun INTEGER PRIMARY KEY AUTOINCREMENT,sno TEXT,path TEXT);");

        // Only the first matching row is read; with no row, viewgubun keeps its current value.
        Cursor kc13 = db_menu.rawQuery("select optvalue from xidoption where optname='view'", null);
        if (kc13.moveToFirst()) {
            viewgubun = kc13.getString(0);
        }
        kc13.close();
        db_menu.close();

        XidPreference pref = new XidPreference(this);
        // get_main_value fills the user statics, as XidPreferenceTest checks. get_cookie rebuilds
        // the saved cookie into myCookieStoremain, which loginActivity hands to its client for
        // requests.
        pref.get_main_value();
        pref.get_cookie();
        hyear = pref.getValue(XidPreference.PREF_MAIN_VALUE_HYEAR, "");
        hsemester = pref.getValue(XidPreference.PREF_MAIN_VALUE_HSEMESTER, "");
    }
}
