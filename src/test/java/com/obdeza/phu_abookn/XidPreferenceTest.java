/*
 * Tests XidPreference against Robolectric's application. A value stored under one type reads as
 * the default under another. Main values fill the Xidstory_main statics, and a saved cookie is
 * rebuilt into myCookieStoremain. add_cookie puts an encrypted client description into
 * tempCookieStoremain beside the saved cookie.
 */
package com.obdeza.phu_abookn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cz.msebera.android.httpclient.cookie.Cookie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XidPreferenceTest {
    XidPreference pref = new XidPreference(RuntimeEnvironment.getApplication());

    /**
     * Gives the first cookie with that name, or null when there is none; loginActivityTest reuses
     * it.
     */
    static Cookie named(String name, Iterable<Cookie> cookies) {
        for (Cookie cookie : cookies) {
            if (cookie.getName().equals(name)) {
                return cookie;
            }
        }
        return null;
    }

    @Test
    public void valueOfAnotherTypeGivesTheDefault() {
        pref.put("text", "abc");
        pref.put("flag", true);
        pref.put("number", 7);
        assertEquals("abc 7 true", pref.getValue("text", "") + " " + pref.getValue("number", 0) + " " + pref.getValue("flag", false));
        // Each read asks for a type other than the stored one. For example, "number" holds 7 but
        // is read as a String, so the default "x" comes back.
        assertEquals("x 3 false", pref.getValue("number", "x") + " " + pref.getValue("flag", 3) + " " + pref.getValue("text", false));
    }

    @Test
    public void mainValuesFillTheStaticsAndBadSgubunKeepsOnlyTheOldKind() {
        pref.put_main_value("prof", "1234", "홍길동", "P1001", "2", "컴퓨터공학과", "m1", "mac");
        pref.get_main_value();
        assertEquals("prof 1234 홍길동 P1001 2 컴퓨터공학과 m1 mac", Xidstory_main.xidid + " " + Xidstory_main.xidpass + " " + Xidstory_main.xidname + " "
                + Xidstory_main.did + " " + Xidstory_main.studentgubun + " " + Xidstory_main.xiddeptnm + " " + Xidstory_main.mac_id + " " + Xidstory_main.mac_name);

        // With sgubun "x", studentgubun keeps its earlier 2. The empty mac values come back as
        // empty strings, hence the two trailing spaces in the expected text.
        pref.put_main_value("assist", "5678", "성춘향", "P1002", "x", "전자공학과", "", "");
        pref.get_main_value();
        assertEquals("assist 성춘향 2 전자공학과  ", Xidstory_main.xidid + " " + Xidstory_main.xidname + " " + Xidstory_main.studentgubun + " "
                + Xidstory_main.xiddeptnm + " " + Xidstory_main.mac_id + " " + Xidstory_main.mac_name);
    }

    @Test
    public void savedCookieComesBackIntoTheStore() {
        pref.put_cookie("XIDSESSION", "abc123", "localhost", "/");
        pref.get_cookie();
        Cookie cookie = named("XIDSESSION", Xidstory_main.myCookieStoremain.getCookies());
        assertEquals("abc123 localhost /", cookie.getValue() + " " + cookie.getDomain() + " " + cookie.getPath());
    }

    @Test
    public void clientTypeCookieHoldsTheEncryptedClientBesideTheSavedCookie() throws Exception {
        pref.put_cookie("XIDSESSION", "abc123", "localhost", "/");
        Xidstory_main.xidid = "prof";
        Xidstory_main.sitename = "site";
        Xidstory_main.studentgubun = 2;
        pref.add_cookie();
        // The cookie's value decrypts with kisa to comma-separated fields.
        String[] fields = new kisa().sdecrypt(named("xidstory_client_type", Xidstory_main.tempCookieStoremain.getCookies()).getValue()).split(",");

        assertEquals(5, fields.length);
        // The first field is the last one reversed, so a last field of 12345678901234 gives
        // 43210987654321 as the first.
        assertEquals(new StringBuilder(fields[4]).reverse().toString(), fields[0]);
        assertTrue(fields[4].matches("\\d{14}"));
        // studentgubun 2 appears here as PROFFESOR.
        assertEquals("prof site PROFFESOR", fields[1] + " " + fields[2] + " " + fields[3]);
        // The cookie saved earlier is copied into tempCookieStoremain along with the client one.
        assertEquals("abc123", named("XIDSESSION", Xidstory_main.tempCookieStoremain.getCookies()).getValue());
    }
}
