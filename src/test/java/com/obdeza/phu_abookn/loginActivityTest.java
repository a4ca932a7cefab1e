/*
 * Tests sign-in against SchoolServer. The right pair finishes the screen and leaves one xid_log2
 * row, the user's preferences, the session cookie in both store and preferences, and filled
 * statics; the list then loads three students. A wrong password shows login_fail and stays. An
 * empty field shows login_empty and sends no request.
 */
package com.obdeza.phu_abookn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cz.msebera.android.httpclient.cookie.Cookie;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import school.SchoolServer;

public class loginActivityTest extends Helper {

    @Test
    public void rightPairKeepsUserAndSessionAndTheListLoadsWithIt() throws Exception {
        assertTrue(signIn("prof", "1234").isFinishing());

        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
        Cursor row = db.rawQuery("select xid_id,xid_pass,xid_name,xid_reid,xid_gubun,xid_sgubun from xid_log2", null);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        // The columns are id, pass, name, reid, gubun and sgubun; here gubun is "P" and sgubun is
        // "2".
        assertEquals("prof 1234 홍길동 P1001 P 2", row.getString(0) + " " + row.getString(1) + " " + row.getString(2) + " "
                + row.getString(3) + " " + row.getString(4) + " " + row.getString(5));
        row.close();
        db.close();

        XidPreference pref = new XidPreference(RuntimeEnvironment.getApplication());
        assertEquals("홍길동", pref.getValue(XidPreference.PREF_MAIN_VALUE_NAME, ""));
        assertEquals("컴퓨터공학과", pref.getValue(XidPreference.PREF_MAIN_VALUE_DEPTNAME, ""));
        assertEquals("2026", pref.getValue(XidPreference.PREF_MAIN_VALUE_HYEAR, ""));
        assertEquals("2", pref.getValue(XidPreference.PREF_MAIN_VALUE_HSEMESTER, ""));
        // The server's session cookie is in the shared store, and its name, value, domain and path
        // were copied into the preferences.
        Cookie session = XidPreferenceTest.named("XIDSESSION", Xidstory_main.myCookieStoremain.getCookies());
        assertEquals("XIDSESSION", pref.getValue(XidPreference.PREF_USER_AGREEMENT_COOKIE_NAME, ""));
        assertEquals(session.getValue(), pref.getValue(XidPreference.PREF_USER_AGREEMENT_COOKIE_VALUE, ""));
        assertEquals("localhost /", pref.getValue(XidPreference.PREF_USER_AGREEMENT_COOKIE_DOMAIN, "") + " "
                + pref.getValue(XidPreference.PREF_USER_AGREEMENT_COOKIE_PATH, ""));
        assertEquals("홍길동 P1001 2 2026", Xidstory_main.xidname + " " + Xidstory_main.did + " " + Xidstory_main.studentgubun + " " + Xidstory_main.hyear);

        openList("indi", "CS101-01");
        assertEquals(3, sub32.m_orders.size());
    }

    @Test
    public void wrongPairToastsAndStays() throws Exception {
        loginActivity screen = signIn("prof", "4321");
        assertEquals(screen.getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // The first logged request shows the JSON that went into "key", with id before pass.
        assertEquals("/login {\"id\":\"prof\",\"pass\":\"4321\"}", SchoolServer.asked.get(0));
    }

    @Test
    public void emptyFieldToastsAndSendsNothing() throws Exception {
        loginActivity screen = signIn("prof", "");
        assertEquals(screen.getString(R.string.login_empty), ShadowToast.getTextOfLatestToast());
        // Nothing is logged, because login returns before building any request.
        assertTrue(SchoolServer.asked.isEmpty());
    }
}
