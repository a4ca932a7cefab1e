/*
 * Tests sub32's switch between text and image lists and how student photos arrive. The home button
 * toggles viewgubun and stores it in xidoption, asking for storage permission first with request
 * code 99. A photo path is looked up once through "/photo" and then kept in imageurl. A reused row
 * shows only its latest student.
 */
package com.obdeza.phu_abookn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import school.SchoolServer;

public class ImageLoaderTest extends Helper {

    /**
     * Gives the first column of the first row, or null when the query matches nothing.
     */
    static String stored(String sql) {
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
        Cursor row = db.rawQuery(sql, null);
        String value = row.moveToFirst() ? row.getString(0) : null;
        row.close();
        db.close();
        return value;
    }

    /**
     * If no bitmap arrives within waitFor's limit, the cast or the call below throws.
     */
    static Bitmap shown(ImageView view) throws InterruptedException {
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Counts exact matches, so the text must include the JSON body as logged.
     */
    static long count(String asked) {
        return SchoolServer.asked.stream().filter(asked::equals).count();
    }

    @Test
    public void homebuttonSwitchesToImageAndBackAndANewStartReadsItBack() throws Exception {
        // With the permission granted beforehand, the first click switches the mode without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        signIn("prof", "1234");
        sub32 screen = openList("indi", "CS101-01");
        Button home = screen.findViewById(R.id.homebutton);

        home.performClick();
        waitFor(() -> !screen.dlgProgress.isShowing());
        // The button names the mode a click would switch to, so image mode shows "Text". xidoption
        // stores the same word as viewgubun.
        assertEquals("image Text image", Xidstory_main.viewgubun + " " + home.getText() + " " + stored("select optvalue from xidoption where optname='view'"));
        // There are two list requests: one from opening the screen and one from the reload after
        // the switch.
        assertEquals(2, count("/eindich2 {\"dridList\":[\"CS101-01\"]}"));
        assertNotNull(sub32.mylistview.getChildAt(0).findViewById(R.id.profileimage));

        // Clearing the static and rerunning Application.onCreate shows that the mode comes back
        // from xidoption.
        Xidstory_main.viewgubun = "text";
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("image", Xidstory_main.viewgubun);

        home.performClick();
        waitFor(() -> !screen.dlgProgress.isShowing());
        assertEquals("text Image text", Xidstory_main.viewgubun + " " + home.getText() + " " + stored("select optvalue from xidoption where optname='view'"));
        assertNull(group(0).findViewById(R.id.profileimage));
    }

    @Test
    public void withoutPermissionAsksWithCode99AndSwitchesOnceGranted() throws Exception {
        signIn("prof", "1234");
        sub32 screen = openList("indi", "CS101-01");

        screen.findViewById(R.id.homebutton).performClick();
        waitFor(() -> !screen.dlgProgress.isShowing());
        // Without the grant, the click only asks for permission, and the mode stays "text" until
        // the result reports it granted.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(99, request.requestCode);
        assertEquals("text", Xidstory_main.viewgubun);

        screen.onRequestPermissionsResult(99, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("image Text image", Xidstory_main.viewgubun + " " + ((Button) screen.findViewById(R.id.homebutton)).getText() + " "
                + stored("select optvalue from xidoption where optname='view'"));
        waitFor(() -> !screen.dlgProgress.isShowing());
        // The count is one more than in the granted case, so the click that only asked for
        // permission reloaded the list as well.
        assertEquals(3, count("/eindich2 {\"dridList\":[\"CS101-01\"]}"));
        assertEquals(30, shown(sub32.mylistview.getChildAt(0).findViewById(R.id.profileimage)).getWidth());
    }

    @Test
    public void photoIsLookedUpOnceThenCachedAndNoPhotoShowsTheBackground() throws Exception {
        Xidstory_main.viewgubun = "image";
        signIn("prof", "1234");
        openList("indi", "CS101-01");

        // rows by name: 0 김하늘 (1001, a photo), 1 박서준 (1002, none); the list's own row 0 asks first
        Bitmap photo = shown(sub32.mylistview.getChildAt(0).findViewById(R.id.profileimage));
        // Row 0 shows student 1001's 30x40 photo, checked by its size and one pixel.
        assertEquals("30x40 ff0060a0", photo.getWidth() + "x" + photo.getHeight() + " " + Integer.toHexString(photo.getPixel(1, 1)));
        assertEquals("http://localhost:28631/photos/photo_1001.png", stored("select path from imageurl where sno='1001'"));
        assertEquals(1, count("/photo {\"strList\":[\"1001\"]}"));

        // With the log cleared, drawing the row again uses the stored path: there is no "/photo"
        // lookup, only a fetch of the image file.
        SchoolServer.asked.clear();
        photo = shown(group(0).findViewById(R.id.profileimage));
        assertEquals("30x40", photo.getWidth() + "x" + photo.getHeight());
        assertEquals(0, count("/photo {\"strList\":[\"1001\"]}"));
        assertTrue(SchoolServer.asked.contains("/photos/photo_1001.png"));

        Bitmap none = shown(group(1).findViewById(R.id.profileimage));
        // Student 1002 has no photo, so the row shows id_photobg and nothing is stored for 1002.
        assertTrue(none.sameAs(BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.id_photobg)));
        assertEquals(null, stored("select path from imageurl where sno='1002'"));
    }

    @Test
    public void aRowTakenForAnotherStudentBeforeItsPhotoArrivesShowsOnlyTheNewStudent() throws Exception {
        Xidstory_main.viewgubun = "image";
        signIn("prof", "1234");
        openList("indi", "CS101-01");

        // rows by name: 1 박서준 (1002, no photo), 2 이민지 (1003, a photo); row 2's view is reused for row 1
        View row = sub32.m_adapter.getGroupView(1, true, sub32.m_adapter.getGroupView(2, true, null, sub32.mylistview), sub32.mylistview);
        waitFor(() -> count("/photo {\"strList\":[\"1002\"]}") + count("/photo {\"strList\":[\"1003\"]}") == 2);
        // The extra second lets any late answer for 1003 arrive before the check that the view
        // still shows 1002's background and that 1003's image was never fetched.
        long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertTrue(shown(row.findViewById(R.id.profileimage)).sameAs(BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.id_photobg)));
        assertEquals(0, count("/photos/photo_1003.png"));
    }
}
