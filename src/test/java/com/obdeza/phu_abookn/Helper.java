/*
 * Sets up each screen test the same way: SchoolServer is started with its request log cleared, and
 * shared statics are reset. signIn drives loginActivity through its form, and openList starts
 * sub32 the way a class screen does. group, child and text build and read rows from sub32's
 * adapter. Answers to requests arrive on the main looper, so each step pumps that looper with
 * waitFor until its condition holds.
 */
package com.obdeza.phu_abookn;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import school.SchoolServer;

/** The screen tests' common part: the stand-in server, sign-in through loginActivity, and sub32. */
@RunWith(RobolectricTestRunner.class)
public abstract class Helper {

    @Before
    public void newStart() throws Exception {
        SchoolServer.start();
        // Tests count entries in SchoolServer.asked, so each test starts from an empty log.
        SchoolServer.asked.clear();
        // Statics outlive a test under Robolectric, where a real start has them fresh.
        Xidstory_main.viewgubun = "text";
        Xidstory_main.sortkey = "0";
        Xidstory_main.logouttime = 0;
        sub32.t = null;
    }

    /** Runs the main looper until done (callbacks of requests arrive there), 30 s at the most. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 1500 rounds of a 20 ms sleep make up the 30 s limit. On timeout the method returns
        // quietly and the caller's next assertion fails instead.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static loginActivity signIn(String id, String pass) throws InterruptedException {
        loginActivity screen = Robolectric.buildActivity(loginActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.id)).setText(id);
        ((EditText) screen.findViewById(R.id.password)).setText(pass);
        screen.findViewById(R.id.loginbutton).performClick();
        // Either outcome ends the wait: finishing means "Ok", and a toast means refusal or error.
        waitFor(() -> screen.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return screen;
    }

    /** Opens sub32 as a class screen does, and waits until its list request is answered. */
    static sub32 openList(String gubun, String... classids) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), sub32.class).putExtra("gubun", gubun)
                .putExtra("classid", classids[0]).putExtra("classname", "자료구조").putExtra("classids", classids);
        sub32 screen = Robolectric.buildActivity(sub32.class, intent).setup().get();
        // The progress dialog going away marks the list's answer; a dialog that was never made
        // counts as done.
        waitFor(() -> screen.dlgProgress == null || !screen.dlgProgress.isShowing());
        return screen;
    }

    static View group(int gpos) {
        return sub32.m_adapter.getGroupView(gpos, true, null, sub32.mylistview);
    }

    static View child(int gpos, int cpos) {
        return sub32.m_adapter.getChildView(gpos, cpos, false, null, sub32.mylistview);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
