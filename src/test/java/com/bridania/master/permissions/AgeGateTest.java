/*
 * Drives the age gate screen through its three date fields and continue button. The tests check
 * which inputs enable the button, what an impossible date shows, and that a finished gate moves on
 * to onboarding with an over- or under-13 permission. The age cases use dates from date(), which
 * shifts today, so each check is tied to the current day rather than to fixed years. The last test
 * calls Utils.calculateAge directly with the same shifted dates.
 */
package com.bridania.master.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.bridania.citizen.Citizen;
import com.bridania.master.AppTestSupport;
import com.bridania.master.R;
import com.bridania.master.onboarding.OnboardingActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AgeGateTest {
    private AgeGateLandingActivity activity;

    @Before
    public void setUp() {
        // The reset runs before the activity is built, so the screen starts from the state the
        // reset leaves rather than from an earlier test's state.
        AppTestSupport.reset();
        activity = Robolectric.buildActivity(AgeGateLandingActivity.class).setup().get();
    }

    private void enter(String month, String day, String year) {
        ((EditText) activity.findViewById(R.id.month_input_box_text_view)).setText(month);
        ((EditText) activity.findViewById(R.id.day_input_box_text_view)).setText(day);
        ((EditText) activity.findViewById(R.id.year_input_box_text_view)).setText(year);
    }

    private boolean continueEnabled() {
        // These tests treat the button's clickable flag as its enabled state.
        return activity.findViewById(R.id.age_gate_continue).isClickable();
    }

    /** Month, day and year fields for today's date moved by the given years and days. */
    private static String[] date(int years, int days) {
        Calendar date = Calendar.getInstance();
        // Days are moved before years, so a one-day shift lands on tomorrow's month and day of
        // this year before going back; for date(-13, 1) that is tomorrow's date thirteen years
        // ago.
        date.add(Calendar.DAY_OF_MONTH, days);
        date.add(Calendar.YEAR, years);
        // Calendar months count from zero, hence the plus one; month and day are zero-padded to
        // two digits because the fields reject a single digit.
        return new String[] {String.format("%02d", date.get(Calendar.MONTH) + 1),
                String.format("%02d", date.get(Calendar.DAY_OF_MONTH)), String.valueOf(date.get(Calendar.YEAR))};
    }

    private void submit(String[] date) throws Exception {
        enter(date[0], date[1], date[2]);
        assertTrue(continueEnabled());
        activity.findViewById(R.id.age_gate_continue).performClick();
        // Continuing may finish the activity after the click has returned, so the checks below
        // first wait for isFinishing.
        AppTestSupport.waitFor(activity::isFinishing);
        assertEquals(OnboardingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(PreferencesFactory.getGlobalPreferences().isAgeGateCompleted());
    }

    @Test
    public void someoneThirteenTodayJoinsOver13AndGoesOnToOnboarding() throws Exception {
        // A birth date thirteen years before today gives an age of 13, which joins as OVER_13.
        submit(date(-13, 0));
        assertEquals(Collections.singletonList("OVER_13"), Citizen.getInstance().fetchUserPermissions().blockingGet());
    }

    @Test
    public void someoneThirteenTomorrowJoinsUnder13AndGoesOnToOnboarding() throws Exception {
        // With the birthday one day later it has not come yet, so the age is 12 and the user joins
        // as UNDER_13.
        submit(date(-13, 1));
        assertEquals(Collections.singletonList("UNDER_13"), Citizen.getInstance().fetchUserPermissions().blockingGet());
    }

    @Test
    public void anImpossibleDateShowsTheErrorAndStays() throws Exception {
        // February 31 passes each field's own checks, so the button is enabled and the date is
        // only refused on continuing.
        enter("02", "31", "2001");
        activity.findViewById(R.id.age_gate_continue).performClick();
        // Idling the main looper lets the dialog be shown before it is looked up.
        shadowOf(activity.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.age_gate_incorrect_date), shadowOf(dialog).getMessage());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(PreferencesFactory.getGlobalPreferences().isAgeGateCompleted());
    }

    @Test
    public void continueStaysDisabledWhileAFieldIsIncomplete() {
        assertFalse(continueEnabled());
        // A one-digit day, a three-digit year and an empty month each keep the button disabled;
        // only three complete fields enable it.
        enter("02", "1", "2001");
        assertFalse(continueEnabled());
        enter("02", "10", "200");
        assertFalse(continueEnabled());
        enter("", "10", "2001");
        assertFalse(continueEnabled());
        enter("02", "10", "2001");
        assertTrue(continueEnabled());
    }

    @Test
    public void fieldsAcceptOnlyTwoDigitMonthsAndDaysInRangeAndFourDigitYearsFrom1900ToNow() {
        String thisYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        String nextYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1);
        // Each bad row breaks one rule: month 00 or 13, a one-digit month, day 00 or 32, a year
        // before 1900, or next year.
        for (String[] bad : new String[][] {{"00", "10", "2001"}, {"13", "10", "2001"}, {"2", "10", "2001"},
                {"02", "00", "2001"}, {"02", "32", "2001"}, {"02", "10", "1899"}, {"02", "10", nextYear}}) {
            enter(bad[0], bad[1], bad[2]);
            assertFalse(String.join("/", bad), continueEnabled());
        }
        // The edges of the ranges are accepted, the first day of 1900 and the last day of this
        // year, judged by the fields alone.
        for (String[] good : new String[][] {{"01", "01", "1900"}, {"12", "31", thisYear}}) {
            enter(good[0], good[1], good[2]);
            assertTrue(String.join("/", good), continueEnabled());
        }
    }

    @Test
    public void ageCountsWholeYearsFromTheBirthday() {
        // Each row is a year shift, a day shift and the expected age. Thirteen years ago today or
        // yesterday gives 13 and tomorrow gives 12. Today gives 0, one year ago tomorrow gives 0,
        // and fifty years and forty days back gives 50.
        for (int[] check : new int[][] {{-13, 0, 13}, {-13, 1, 12}, {-13, -1, 13}, {0, 0, 0}, {-1, 1, 0}, {-50, -40, 50}}) {
            String[] date = date(check[0], check[1]);
            assertEquals(check[2], Utils.calculateAge(Integer.parseInt(date[0]), Integer.parseInt(date[1]), Integer.parseInt(date[2])));
        }
    }
}
