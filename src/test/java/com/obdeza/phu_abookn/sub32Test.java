/*
 * Tests the sub32 screen under Robolectric against the local SchoolServer. Each test opens the
 * list with a gubun and class ids, with or without signing in first. It then checks the request
 * recorded in SchoolServer.asked, the header texts, the order and text of the group and child
 * rows, and which activity, toast or finish follows. State is shared through statics: sub32's
 * list, views and orders, Xidstory_main.sortkey and viewgubun, and SchoolServer's data and asked.
 */
package com.obdeza.phu_abookn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import school.SchoolServer;

public class sub32Test extends Helper {

    /**
     * Reads the static sub32.m_orders in list order as "hid hname", so an array comparison checks
     * both which students are shown and their order.
     */
    static String[] names() {
        String[] names = new String[sub32.m_orders.size()];
        for (int g = 0; g < names.length; g++) {
            names[g] = sub32.m_orders.get(g).gethid() + " " + sub32.m_orders.get(g).gethname();
        }
        return names;
    }

    @Test
    public void listShowsHeaderAndStudentsWithTheirSessionsSortedByNameOrId() throws Exception {
        signIn("prof", "1234");
        openList("indi", "CS101-01", "CS101-02");

        // asked keeps every request in order with signIn's first, so entry 1 is the list request;
        // its body carries every class id given to openList.
        assertEquals("/eindich2 {\"dridList\":[\"CS101-01\",\"CS101-02\"]}", SchoolServer.asked.get(1));
        assertEquals("2026년 2학기", sub32.maintext1.getText().toString());
        assertEquals("> 과목 : 자료구조", sub32.maintext2.getText().toString());
        assertEquals("> 요일/시간 : 수요일 09시00분~14시30분", sub32.maintext3.getText().toString());
        assertEquals("> 강의실 : 공학관 302", sub32.maintext4.getText().toString());
        // The count is 3 while four students are listed, because 강도윤 is only in CS101-02. So the
        // header count does not cover the merged set across both classes.
        assertEquals("> 수강인원 : 3 명", sub32.maintext5.getText().toString());
        // The default order is by name in Hangul order: 강, 김, 박, 이, whatever the ids.
        assertArrayEquals(new String[]{"1004 강도윤", "1001 김하늘", "1002 박서준", "1003 이민지"}, names());

        View kim = group(1), kimmonday = child(1, 0), kimwednesday = child(1, 1);
        // The group totals sum his two sessions below: attend 10+11=21, late/early 3+1=4, absent
        // 1+0=1. 박서준's row has no department line.
        assertEquals("김하늘 복수전공 ( 1001 )\n컴퓨터공학과  3\n출석:21  지각/조퇴:4  결석:1", text(kim, R.id.nametext));
        assertEquals("박서준 ( 1002 )\n출석:12  지각/조퇴:0  결석:0", text(group(2), R.id.nametext));
        // Child rows show time, attend, late/early and absent counts, ordered by session time:
        // CS101-01 at 09:00, then CS101-02 at 13:00.
        assertEquals("09:00~10:30 10 3 1", text(kimmonday, R.id.nametext) + " " + text(kimmonday, R.id.cstext) + " "
                + text(kimmonday, R.id.ggtext) + " " + text(kimmonday, R.id.gstext));
        assertEquals("13:00~14:30 11 1 0", text(kimwednesday, R.id.nametext) + " " + text(kimwednesday, R.id.cstext) + " "
                + text(kimwednesday, R.id.ggtext) + " " + text(kimwednesday, R.id.gstext));

        // Sort key "1" orders by id instead, so 강도윤 (1004) moves from first to last.
        Xidstory_main.sortkey = "1";
        openList("indi", "CS101-01", "CS101-02");
        assertArrayEquals(new String[]{"1001 김하늘", "1002 박서준", "1003 이민지", "1004 강도윤"}, names());
    }

    @Test
    public void seasonGubunAsksSeasonIndichAndShowsOnlySeasonClasses() throws Exception {
        signIn("prof", "1234");
        openList("season_2026", "CS101-01", "SS201-01");

        // The server drops classes whose season flag differs from the path, so only SS201-01's
        // students and header come back.
        assertEquals("/season_indich {\"dridList\":[\"CS101-01\",\"SS201-01\"]}", SchoolServer.asked.get(1));
        assertArrayEquals(new String[]{"1002 박서준", "1005 최유나"}, names());
        assertEquals("> 요일/시간 : 화요일 10시00분~12시00분", sub32.maintext3.getText().toString());
        assertEquals("> 강의실 : 인문관 105", sub32.maintext4.getText().toString());
    }

    @Test
    public void tappingStudentOrSessionOpensTheDetailWithItsClasses() throws Exception {
        signIn("prof", "1234");
        sub32 screen = openList("indi", "CS101-01", "CS101-02");

        // flat positions, every group expanded: 0 강도윤, 1 his one session (CS101-02 only), 2 김하늘
        sub32.mylistview.performItemClick(null, 0, 0);
        Intent student = shadowOf(screen).getNextStartedActivity();
        assertEquals("강도윤 ( 1004 ) \n컴퓨터공학과  1", student.getStringExtra("uname"));
        sangsenew2 detail = Robolectric.buildActivity(sangsenew2.class, student).setup().get();
        // Tapping the student row lists all classes of the list in the detail, even though he
        // attends only CS101-02.
        assertEquals("CS101-01  09:00~10:30\nCS101-02  13:00~14:30", text(detail.getWindow().getDecorView(), R.id.classlist));
        assertEquals("자료구조", text(detail.getWindow().getDecorView(), R.id.classname));

        // Position 1 is 강도윤's single child row.
        sub32.mylistview.performItemClick(null, 1, 0);
        Intent session = shadowOf(screen).getNextStartedActivity();
        // A session row passes only that session's class.
        assertArrayEquals(new String[]{"CS101-02"}, session.getStringArrayExtra("sclass"));
        detail = Robolectric.buildActivity(sangsenew2.class, session).setup().get();
        // The detail shows the name without the space before the line break that the intent extra
        // carries.
        assertEquals("강도윤 ( 1004 )\n컴퓨터공학과  1", text(detail.getWindow().getDecorView(), R.id.uname));
        assertEquals("CS101-02  13:00~14:30", text(detail.getWindow().getDecorView(), R.id.classlist));
    }

    @Test
    public void menuCollapsesAndExpandsAllAndTheArrowTogglesItsGroup() throws Exception {
        signIn("prof", "1234");
        sub32 screen = openList("indi", "CS101-01", "CS101-02");

        // Menu item 1 collapses every group and item 2 expands every group.
        shadowOf(screen).clickMenuItem(1);
        for (int g = 0; g < 4; g++) {
            assertFalse(sub32.mylistview.isGroupExpanded(g));
        }
        shadowOf(screen).clickMenuItem(2);
        for (int g = 0; g < 4; g++) {
            assertTrue(sub32.mylistview.isGroupExpanded(g));
        }
        // The pv arrow toggles only its own group; group 1 stays expanded.
        group(2).findViewById(R.id.pv).performClick();
        assertFalse(sub32.mylistview.isGroupExpanded(2));
        assertTrue(sub32.mylistview.isGroupExpanded(1));
        group(2).findViewById(R.id.pv).performClick();
        assertTrue(sub32.mylistview.isGroupExpanded(2));
    }

    @Test
    public void reloadWithMoreStudentsShowsAndTogglesTheNewRows() throws Exception {
        signIn("prof", "1234");
        sub32 screen = openList("indi", "CS101-01");
        // rollbook reads SchoolServer.data on every request, so appending to CS101-01's roll
        // changes the next reply. The entry is merged with students["1005"] for the name. With ids
        // 1001, 1002, 1003 and 1005, 최유나 comes fourth by name or by id, hence group 3 and number
        // 4.
        SchoolServer.data.getJSONObject("classes").getJSONObject("CS101-01").getJSONArray("roll").put(new JSONObject("{\"sugang_student_id\":\"1005\","
                + "\"sugang_info_num\":\"5015\",\"attend_count\":7,\"absent_count\":0,\"late_count\":0,\"early_count\":0,\"none_count\":0,\"out_count\":0}"));
        try {
            Xidstory_main.viewgubun = "image"; // so that the button switches to text, which asks no permission
            screen.findViewById(R.id.homebutton).performClick();
            // Waits until the progress dialog shown for the reload has closed before reading the
            // rows.
            waitFor(() -> !screen.dlgProgress.isShowing());
            assertEquals("4. 최유나 ( 1005 )", text(group(3), R.id.suntext) + ". " + text(group(3), R.id.nametext).split("\n")[0]);
            group(3).findViewById(R.id.pv).performClick();
            assertTrue(sub32.mylistview.isGroupExpanded(3));
        } finally {
            // The next start reads stubs/school.json anew.
            SchoolServer.stop();
        }
    }

    @Test
    public void noNetworkToastsAndSendsNothing() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), sub32.class).putExtra("gubun", "indi")
                .putExtra("classid", "CS101-01").putExtra("classname", "자료구조").putExtra("classids", new String[]{"CS101-01"});
        // Only create() runs here, so both networks can be marked disconnected before start and
        // resume perform the check.
        ActivityController<sub32> controller = Robolectric.buildActivity(sub32.class, intent).create();
        ConnectivityManager cm = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        controller.start().resume();

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.chmsg_str4), ShadowToast.getTextOfLatestToast());
        // A null dialog and an empty asked show that no request was started, not even a sign-in.
        assertNull(controller.get().dlgProgress);
        assertTrue(SchoolServer.asked.isEmpty());
    }

    @Test
    public void requestFailureToastsAndClosesTheScreen() throws Exception {
        signIn("prof", "1234");
        // With the server stopped, the list request fails to connect. The screen toasts
        // all_message1 and finishes instead of showing an empty list.
        SchoolServer.stop();
        sub32 screen = openList("indi", "CS101-01");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.all_message1), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutSessionOpensSignInOnceInTenSeconds() throws Exception {
        // Without signIn the server answers NoLogin, and the screen starts loginActivity in
        // prelogin mode.
        sub32 screen = openList("indi", "CS101-01");
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(loginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("prelogin", login.getStringExtra("mode"));

        // A second open within ten seconds still sends its request (entry 1, after the first
        // open's entry 0) but starts no second sign-in.
        screen = openList("indi", "CS101-01");
        assertEquals("/eindich2 {\"dridList\":[\"CS101-01\"]}", SchoolServer.asked.get(1));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void backbuttonClosesTheScreen() throws Exception {
        sub32 screen = openList("indi", "CS101-01");
        screen.findViewById(R.id.backbutton).performClick();
        assertTrue(screen.isFinishing());
    }
}
