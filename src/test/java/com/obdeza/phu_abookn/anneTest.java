/*
 * Tests the anne screen's two buttons. backbutton opens this app's system details screen, or the
 * list of applications when only that screen can be resolved. homebutton finishes the screen.
 */
package com.obdeza.phu_abookn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class anneTest {

    @Test
    public void homebuttonClosesAndBackbuttonOpensThisAppsSettings() {
        anne screen = Robolectric.buildActivity(anne.class).setup().get();

        screen.findViewById(R.id.backbutton).performClick();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The details intent names this app through a package: URI.
        assertEquals("package:com.obdeza.phu_abookn", settings.getDataString());

        screen.findViewById(R.id.homebutton).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutTheDetailsScreenBackbuttonOpensTheListOfApplications() {
        // With checkActivities on, starting an intent that no activity resolves throws. Only the
        // manage-applications intent registered below can start, so the details screen is
        // unavailable.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo list = new ResolveInfo();
        list.activityInfo = new ActivityInfo();
        list.activityInfo.packageName = "com.android.settings";
        list.activityInfo.name = "ManageApplications";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS), list);
        anne screen = Robolectric.buildActivity(anne.class).setup().get();

        screen.findViewById(R.id.backbutton).performClick();
        // Once the details intent fails, the screen falls back to the list of applications.
        assertEquals(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }
}
