/*
 * Signs in and opens sub32 with values from system properties, defaulting to prof, 1234, indi and
 * CS101-01. It then prints the latest toast, the five header texts, and each group row's number
 * and name followed by its child rows' name and three other fields. The test runs only when named
 * with -Dtest=AppRun.
 */
package com.obdeza.phu_abookn;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's run command, left out of the default test run: does the host's part under
 * Robolectric with the stand-in server, signs in through loginActivity, opens sub32 and prints
 * what it shows. mvn -q test -Dtest=AppRun [-Did=prof -Dpass=1234 -Dgubun=indi -Dclassids=CS101-01,CS101-02]
 */
public class AppRun extends Helper {

    @Test
    public void run() throws Exception {
        signIn(System.getProperty("id", "prof"), System.getProperty("pass", "1234"));
        openList(System.getProperty("gubun", "indi"), System.getProperty("classids", "CS101-01").split(","));

        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println(ShadowToast.getTextOfLatestToast());
        }
        for (TextView header : new TextView[]{sub32.maintext1, sub32.maintext2, sub32.maintext3, sub32.maintext4, sub32.maintext5}) {
            System.out.println(header.getText());
        }
        // The null check covers a failed sign-in or list request; then only the toast and headers
        // are printed.
        for (int g = 0; sub32.m_orders != null && g < sub32.m_orders.size(); g++) {
            View row = group(g);
            System.out.println(text(row, R.id.suntext) + ". " + text(row, R.id.nametext).replace("\n", "\n   "));
            for (int c = 0; c < sub32.m_adapter.getChildrenCount(g); c++) {
                row = child(g, c);
                System.out.println("      " + text(row, R.id.nametext) + "  " + text(row, R.id.cstext) + " "
                        + text(row, R.id.ggtext) + " " + text(row, R.id.gstext));
            }
        }
    }
}
