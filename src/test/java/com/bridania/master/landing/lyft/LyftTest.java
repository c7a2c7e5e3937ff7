/*
 * Robolectric test of the landing tab's ride-app button. Before the app's package is installed, a
 * tap starts an ACTION_VIEW on its store page; once the package is registered with the shadow
 * package manager, the next tap opens the app's own link scheme instead.
 */
package com.bridania.master.landing.lyft;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.bridania.master.AppTestSupport;
import com.bridania.master.R;
import com.bridania.master.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LyftTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.reset();
        AppTestSupport.importPackage();
    }

    @Test
    public void theButtonOpensTheLyftAppWhenInstalledElseItsStorePage() {
        HomeActivity home = AppTestSupport.openHomeTab("Lyft");
        home.findViewById(R.id.lyft_button).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=me.lyft.android", store.getDataString());

        // A PackageInfo carrying only the package name is enough to register the app as installed
        // in the shadow package manager.
        PackageInfo lyft = new PackageInfo();
        lyft.packageName = "me.lyft.android";
        shadowOf(app.getPackageManager()).installPackage(lyft);
        home.findViewById(R.id.lyft_button).performClick();
        assertEquals("lyft://", shadowOf(home).getNextStartedActivity().getDataString());
    }
}
