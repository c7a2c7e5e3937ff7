/*
 * The walk follows the route a user would take. Each screen's next started intent is turned into a
 * real activity by start, then saved as a PNG. save drains the main looper before drawing, so the
 * bitmap shows the settled layout, and it numbers files in the order they were taken. Native
 * graphics mode makes Robolectric render real pixels for these images.
 */
package com.bridania.master;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.categories.CategoryListActivity;
import com.bridania.master.onboarding.OnboardingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import backend.LocalBackend;

/**
 * The start command (README): runs the app from its launcher against the local backend, walks the
 * first screens and saves a PNG of each under target/screens/. Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartWalk {
    private static final File SCREENS = new File("target/screens");
    private LocalBackend backend;
    /**
     * Counter prefixed to each file name so the PNGs sort in the order they were taken, starting
     * at 01.
     */
    private int shot;

    @Before
    public void setUp() {
        AppTestSupport.reset();
        backend = AppTestSupport.startBackend();
        // mkdirs leaves an existing directory alone, so files from earlier runs stay unless a new
        // shot has the same name and overwrites them.
        SCREENS.mkdirs();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void save(Activity activity, String name) throws Exception {
        shadowOf(activity.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // Sized to the whole window. A zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // For example, the third call with name home writes 03-home.png.
        File file = new File(SCREENS, String.format("%02d-%s.png", ++shot, name));
        try (OutputStream out = new FileOutputStream(file)) {
            // The quality argument has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file + " (" + activity.getClass().getSimpleName() + ")");
    }

    /** Starts the activity the intent names, as the system would. */
    private static Activity start(Intent intent) throws Exception {
        // Loads the class named in the intent's component. asSubclass throws ClassCastException if
        // that class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent next(Activity activity) throws Exception {
        // Polls until the activity has queued a start, then takes it with getNextStartedActivity
        // so a later call sees the following start, not this one.
        AppTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void walkTheFirstScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity screen = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        save(screen, "launcher");

        // The second screen is the age gate, where a 1990 birth date is entered before the shot
        // and the Continue click.
        screen = start(next(screen));
        ((EditText) screen.findViewById(R.id.month_input_box_text_view)).setText("07");
        ((EditText) screen.findViewById(R.id.day_input_box_text_view)).setText("14");
        ((EditText) screen.findViewById(R.id.year_input_box_text_view)).setText("1990");
        save(screen, "age-gate");
        screen.findViewById(R.id.age_gate_continue).performClick();

        // After the age gate, onboarding and the category choice may or may not appear, so the
        // walk branches on each screen's type.
        screen = start(next(screen));
        if (screen instanceof OnboardingActivity) {
            screen = start(next(screen));
        }
        if (screen instanceof CategoryListActivity) {
            RecyclerView list = screen.findViewById(R.id.category_list_recycler);
            AppTestSupport.waitFor(() -> list.getChildCount() > 0);
            save(screen, "category-choice");
            AppTestSupport.chooseCategory((CategoryListActivity) screen,
                    ((TextView) list.getChildAt(0).findViewById(R.id.track_title)).getText().toString());
            // Choosing a category starts an intermediate screen. That screen's own next start is
            // taken as the home screen; the intermediate screen is not saved.
            screen = start(next(start(next(screen))));
        }
        save(screen, "home");

        TabLayout tabs = screen.findViewById(R.id.tabs);
        // Tab 0 is already saved as home. Each further tab is selected, given just over a second
        // of wall-clock time, and saved under its lower-cased title.
        for (int i = 1; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).select();
            long shown = System.currentTimeMillis();
            AppTestSupport.waitFor(() -> System.currentTimeMillis() - shown > 1000);
            save(screen, "home-" + tabs.getTabAt(i).getText().toString().toLowerCase());
        }
    }
}
