/*
 * Collects a birth date in three fields (month, day and year), checks each field as it is typed,
 * and makes the continue button active only when all three pass. The three validity flags are
 * shared: the validators write them, and the focus handlers and updateContinueButton read them.
 * Each valid field moves focus to the next one, from month to day to year, and then to a hidden
 * focus field. On submit, the whole date is checked and the age is reduced to "UNDER_13" or
 * "OVER_13". If there is no user token, an anonymous user is created first. Then the user joins
 * that permissions group and the permissions are fetched. On success the gate is marked complete
 * and onboarding starts.
 */
package com.bridania.master.permissions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridania.citizen.Citizen;
import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestButton;
import com.bridania.master.view.FestTextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class AgeGateLandingFragment extends BaseFragment {

    /**
     * Created in onViewCreated and disposed in onDestroy; holds the join-and-fetch subscription so
     * its callbacks stop once the fragment is destroyed.
     */
    private CompositeDisposable disposables;
    /**
     * Each flag is reset to false at the start of its field's validator and set to true only when
     * that field passes, so it always reflects the current text.
     */
    private boolean monthValid = false;
    private boolean dayValid = false;
    private boolean yearValid = false;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.age_gate_landing_layout, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        disposables = new CompositeDisposable();

        // The backgrounds are cast to GradientDrawable so their stroke color can show each field's
        // state; the layout must use shape drawables here or the cast throws.
        GradientDrawable monthBackground = (GradientDrawable) v.findViewById(R.id.month_input_background).getBackground();
        GradientDrawable dayBackground = (GradientDrawable) v.findViewById(R.id.day_input_background).getBackground();
        GradientDrawable yearBackground = (GradientDrawable) v.findViewById(R.id.year_input_background).getBackground();

        EditText monthInput = v.findViewById(R.id.month_input_box_text_view);
        EditText dayInput = v.findViewById(R.id.day_input_box_text_view);
        EditText yearInput = v.findViewById(R.id.year_input_box_text_view);
        // 15dip is the empty-field size; the validators raise it to 22 once text is entered and
        // lower it back when the field is cleared.
        monthInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        dayInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        yearInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        FestTextView monthBottom = v.findViewById(R.id.month_input_box_bottom);
        FestTextView dayBottom = v.findViewById(R.id.day_input_box_bottom);
        FestTextView yearBottom = v.findViewById(R.id.year_input_box_bottom);

        // An extra EditText that takes focus once the year is complete, so the year field loses
        // focus and its focus handler runs.
        EditText keyboardFocus = v.findViewById(R.id.focus_space);

        ProgressBar progressBar = v.findViewById(R.id.progress_bar);

        //Initialize continue button to have disabled color and non-clickable state
        FestButton continueButtonView = v.findViewById(R.id.age_gate_continue);
        continueButtonView.setClickable(false);
        // The inactive look is the main color lightened by 0.5; updateContinueButton uses the same
        // value.
        continueButtonView.setBackgroundTintList(ColorStateList.valueOf(Utils.colorLighter(getResources().getColor(R.color.main_fest_color), 0.5f)));

        final InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Force soft keyboard open on first load
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);

        // Runs on every edit. An empty field counts as 0, which fails the range check. The month
        // is valid only when it is 1 to 12 and exactly two characters long: "7" stays invalid
        // until typed as "07", which turns it valid and moves focus to the day, while "13" fails.
        AgeGateValidator monthValidator = new AgeGateValidator(monthInput) {
            @Override
            public void validate(TextView textView, String value) {
                monthValid = false;
                int monthInt;
                if (!value.equals("")) {
                    monthInt = Integer.valueOf(value);
                    monthInput.setTextColor(getResources().getColor(R.color.black));
                    monthInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
                } else {
                    monthInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                    monthInt = 0;
                }
                if ((monthInt > 0) & (monthInt <= 12)) {
                    if (value.length() == 2) {
                        monthInput.setTextColor(getResources().getColor(R.color.main_fest_color));
                        monthBackground.setStroke(7, getResources().getColor(R.color.main_fest_color));
                        monthValid = true;
                        dayInput.requestFocus();
                    }
                }
                updateContinueButton(continueButtonView);

            }
        };
        monthInput.addTextChangedListener(monthValidator);
        monthInput.setOnFocusChangeListener((view, hasFocus) -> onMonthFocusChanged(inputMethodManager, monthInput, monthBottom, monthBackground, continueButtonView, view, hasFocus));
        AgeGateValidator dayValidator = new AgeGateValidator(dayInput) {
            @Override
            public void validate(TextView textView, String value) {

                dayValid = false;

                int dayInt;
                if (!value.equals("")) {
                    dayInt = Integer.valueOf(value);
                    dayInput.setTextColor(getResources().getColor(R.color.black));
                    dayInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
                } else {
                    dayInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                    dayInt = 0;
                }
                // Only 1 to 31 is checked here, whatever the month; day 31 with month 02 passes
                // this field's check and is rejected later by isValidDate on submit.
                if ((dayInt > 0) & (dayInt <= 31)) {
                    if (value.length() == 2) {
                        dayInput.setTextColor(getResources().getColor(R.color.main_fest_color));
                        dayBackground.setStroke(6, getResources().getColor(R.color.main_fest_color));
                        dayValid = true;
                        yearInput.requestFocus();
                    }
                }
                updateContinueButton(continueButtonView);
            }
        };
        dayInput.addTextChangedListener(dayValidator);
        dayInput.setOnFocusChangeListener((view, hasFocus) -> onDayFocusChanged(inputMethodManager, dayInput, dayBottom, dayBackground, continueButtonView, view, hasFocus));
        AgeGateValidator yearValidator = new AgeGateValidator(yearInput) {
            @Override
            public void validate(TextView textView, String value) {

                yearValid = false;
                int yearInt;
                if (!value.equals("")) {
                    yearInt = Integer.valueOf(value);
                    yearInput.setTextColor(getResources().getColor(R.color.black));
                    yearInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
                } else {
                    yearInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                    yearInt = 0;
                }
                // The year must fall between 1900 and the current calendar year and have four
                // digits; 1899 is rejected, as is any year after the current one.
                int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                if ((yearInt >= 1900) & (yearInt <= currentYear)) {
                    if (value.length() == 4) {
                        yearInput.setTextColor(getResources().getColor(R.color.main_fest_color));
                        yearBackground.setStroke(7, getResources().getColor(R.color.main_fest_color));
                        yearValid = true;
                        keyboardFocus.requestFocus();
                        // updateContinueButton runs right after and sets clickability again from
                        // all three flags, so this only matters when month and day are valid too.
                        continueButtonView.setClickable(true);
                    }
                }
                updateContinueButton(continueButtonView);
            }
        };
        yearInput.addTextChangedListener(yearValidator);
        yearInput.setOnFocusChangeListener((view, hasFocus) -> onYearFocusChanged(inputMethodManager, yearInput, yearBottom, yearBackground, continueButtonView, view, hasFocus));

        continueButtonView.setOnClickListener(view -> submitDate(progressBar, dayInput, monthInput, yearInput, continueButtonView, inputMethodManager, view));
    }

    /**
     * When the field gains focus, it shows the keyboard, styles the field as active, shows the
     * label below it and uses the accent stroke. When it loses focus while valid, it keeps the
     * accent text color. Otherwise it restores the hint and, if invalid, turns the stroke to the
     * unset color. The day and year handlers follow the same steps for their fields.
     */
    private void onMonthFocusChanged(InputMethodManager inputMethodManager, EditText monthInput, FestTextView monthBottom, GradientDrawable monthBackground, FestButton continueButtonView, View view, boolean hasFocus) {
        if (hasFocus) {
            inputMethodManager.showSoftInput(monthInput, InputMethodManager.SHOW_FORCED);
            styleActiveInput(monthInput);
            monthBottom.setVisibility(View.VISIBLE);
            monthBackground.setStroke(7, getResources().getColor(R.color.main_fest_color));
        } else if (monthInput.getText() != null && monthValid) {
            monthInput.setTextColor(getResources().getColor(R.color.main_fest_color));
            monthBottom.setVisibility(View.GONE);
        } else {
            monthInput.setHint(getString(R.string.age_gate_month));
            monthBottom.setVisibility(View.GONE);
            if (!monthValid) {
                monthBackground.setStroke(7, getResources().getColor(R.color.age_gate_shape_color_u));
            }
        }
        updateContinueButton(continueButtonView);
    }

    private void onDayFocusChanged(InputMethodManager inputMethodManager, EditText dayInput, FestTextView dayBottom, GradientDrawable dayBackground, FestButton continueButtonView, View view, boolean hasFocus) {
        if (hasFocus) {
            inputMethodManager.showSoftInput(dayInput, InputMethodManager.SHOW_FORCED);
            styleActiveInput(dayInput);
            dayBottom.setVisibility(View.VISIBLE);
            dayBackground.setStroke(7, getResources().getColor(R.color.main_fest_color));
        } else if (dayInput.getText() != null && dayValid) {
            dayInput.setTextColor(getResources().getColor(R.color.main_fest_color));
            dayBottom.setVisibility(View.GONE);
        } else {
            dayInput.setHint(getString(R.string.age_gate_day));
            dayBottom.setVisibility(View.GONE);
            if (!dayValid) {
                dayBackground.setStroke(7, getResources().getColor(R.color.age_gate_shape_color_u));
            }
        }
        updateContinueButton(continueButtonView);
    }

    private void onYearFocusChanged(InputMethodManager inputMethodManager, EditText yearInput, FestTextView yearBottom, GradientDrawable yearBackground, FestButton continueButtonView, View view, boolean hasFocus) {
        if (hasFocus) {
            inputMethodManager.showSoftInput(yearInput, InputMethodManager.SHOW_FORCED);
            styleActiveInput(yearInput);
            yearBottom.setVisibility(View.VISIBLE);
            yearBackground.setStroke(7, getResources().getColor(R.color.main_fest_color));
        } else if (yearInput.getText() != null && yearValid) {
            yearInput.setTextColor(getResources().getColor(R.color.main_fest_color));
            yearBottom.setVisibility(View.GONE);
        } else {
            yearInput.setHint(getString(R.string.age_gate_year));
            yearBottom.setVisibility(View.GONE);
            if (!yearValid) {
                yearBackground.setStroke(7, getResources().getColor(R.color.age_gate_shape_color_u));
            }
        }
        updateContinueButton(continueButtonView);
    }

    /**
     * The progress bar is shown first; each branch that does not start a request hides it again
     * and makes the button clickable so the user can retry.
     */
    private void submitDate(ProgressBar progressBar, EditText dayInput, EditText monthInput, EditText yearInput, FestButton continueButtonView, InputMethodManager inputMethodManager, View view) {
        progressBar.setVisibility(View.VISIBLE);

        // The whole date is checked here, because the field validators check ranges only and do
        // not test the day against the month.
        boolean validDate = isValidDate(dayInput.getText().toString(), monthInput.getText().toString(), yearInput.getText().toString());

        int dayInt = Integer.valueOf(dayInput.getText().toString());
        int monthInt = Integer.valueOf(monthInput.getText().toString());
        int yearInt = Integer.valueOf(yearInput.getText().toString());
        // Note the argument order is month, day, year.
        int age = Utils.calculateAge(monthInt, dayInt, yearInt);

        // The cut-off is 13: an age of 12 gives "UNDER_13" and an age of 13 gives "OVER_13".
        String ageGroup = age < 13 ? "UNDER_13" : "OVER_13";

        if (validDate) {
            //Check for network connectivity before calling Citizen endpoints, if no connection show error dialog
            if (Utils.hasNetwork(getContext())) {
                // Turned off here to block a second submit while the request is running; it is
                // turned back on only when the user creation or the join fails.
                continueButtonView.setClickable(false);
                // With no user token, an anonymous user is created first; both paths end in
                // joinGroupAndFetch.
                if (CitizenManager.getUserToken() == null) {
                    CitizenManager.createAnonymousUser(new CitizenManager.OnCompleteListener() {
                        @Override
                        public void onComplete() {
                            joinGroupAndFetch(ageGroup, progressBar, inputMethodManager, continueButtonView);
                        }

                        @Override
                        public void onError() {
                            progressBar.setVisibility(View.GONE);
                            continueButtonView.setClickable(true);
                            showErrorDialog();
                        }
                    });
                } else {
                    joinGroupAndFetch(ageGroup, progressBar, inputMethodManager, continueButtonView);
                }
            } else {
                progressBar.setVisibility(View.GONE);
                continueButtonView.setClickable(true);
                showErrorDialog();
            }
        } else {
            progressBar.setVisibility(View.GONE);
            continueButtonView.setClickable(true);
            // Shown when the strict parse fails, such as day 30 with month 02.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            String title = getResources().getString(R.string.age_gate_error);
            String message = getResources().getString(R.string.age_gate_incorrect_date);
            String positiveMessage = getResources().getString(R.string.camera_ok);
            builder.setTitle(title).setMessage(message).setPositiveButton(positiveMessage, null);
            builder.show();
        }
    }

    /**
     * andThen starts the permissions fetch only after the group join completes. The work runs on a
     * new thread and results are delivered on the main thread. doFinally hides the progress bar
     * after either success or error.
     */
    private void joinGroupAndFetch(String ageGroup, ProgressBar progressBar, InputMethodManager inputMethodManager, FestButton continueButtonView) {
        Disposable permissionGroupFetchDisposable = Citizen.getInstance().joinPermissionsGroup(ageGroup).andThen(Citizen.getInstance()//Join the group first, then fetch permissions
                .fetchUserPermissions())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> hideProgress(progressBar))
                .subscribe(permissions -> onPermissionsLoaded(inputMethodManager, permissions), error -> onJoinError(continueButtonView, error));
        disposables.add(permissionGroupFetchDisposable);
    }

    private static void hideProgress(ProgressBar progressBar) throws Exception {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Hides the keyboard, records in the global preferences that the age gate is done, starts the
     * onboarding screen and finishes this activity so it is no longer on the back stack.
     */
    private void onPermissionsLoaded(InputMethodManager inputMethodManager, List permissions) throws Exception {
        inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
        PreferencesFactory.getGlobalPreferences().setAgeGateCompleted(true);
        Intent onboardingIntent = new Intent(getContext(), LaunchManager.getOnboardingClass(getContext()));
        startActivity(onboardingIntent);
        getActivity().finish();
    }

    /**
     * Makes the button clickable again so the user can retry; the progress bar is already hidden
     * by doFinally.
     */
    private void onJoinError(FestButton continueButtonView, Throwable error) throws Exception {
        showErrorDialog();
        continueButtonView.setClickable(true);
    }

    /**
     * The single rule for the button: it is clickable with the full main color only when all three
     * flags are true, and otherwise inactive with the lightened color.
     */
    private void updateContinueButton(FestButton button) {
        if (monthValid && dayValid && yearValid) {
            button.setClickable(true);
            button.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.main_fest_color)));
        } else {
            button.setClickable(false);
            button.setBackgroundTintList(ColorStateList.valueOf(Utils.colorLighter(getResources().getColor(R.color.main_fest_color), 0.5f)));
        }
    }

    private void styleActiveInput(EditText editText) {
        // A blank hint removes the placeholder while the field is being edited; the focus-loss
        // handler puts the hint back when the field is left invalid.
        editText.setHint(" ");
        editText.setActivated(true);
        editText.setPressed(true);
        editText.setCursorVisible(true);
        editText.setTextColor(getResources().getColor(R.color.black));
    }

    private void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        String title = getResources().getString(R.string.age_gate_error);
        String message = getResources().getString(R.string.age_gate_try_again);
        String positiveMessage = getResources().getString(R.string.camera_ok);

        builder.setTitle(title).setMessage(message);
        builder.setPositiveButton(positiveMessage, null);
        builder.show();
    }

    /**
     * Joins the fields into day-month-year form and parses it strictly. Because lenient parsing is
     * off, a day that does not exist in the given month, such as 30 with month 02, throws
     * ParseException and gives false instead of rolling over into the next month.
     */
    private static boolean isValidDate(String day, String month, String year) {
        String dateString = day + "-" + month + "-" + year;
        try {
            DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
            df.setLenient(false);
            df.parse(dateString);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        // Disposing cancels any pending join or fetch so its callbacks do not act on a destroyed
        // fragment.
        disposables.dispose();
        super.onDestroy();
    }

}
