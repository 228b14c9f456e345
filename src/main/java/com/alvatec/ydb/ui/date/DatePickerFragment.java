/*
 * A bottom-anchored, full-width picker dialog with year, month and day wheels that returns the
 * chosen date through OnDateSetListener. newInstance stores a mode name and a starting date in the
 * arguments. onCreateDialog loads that date into the year/month/day/hour/minute fields, fills the
 * wheels in setupWheels and shows or hides wheels in applyMode. The mode label text is the only
 * record of the current mode: the cycle button and getMode both read it back. The two change
 * listeners rebuild the day wheel whenever the year or month moves, so its length always matches
 * the month.
 */
package com.alvatec.ydb.ui.date;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.alvatec.ydb.R;
import com.alvatec.ydb.ui.wheel.NumericWheelAdapter;
import com.alvatec.ydb.ui.wheel.OnWheelChangedListener;
import com.alvatec.ydb.ui.wheel.WheelView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DatePickerFragment extends DialogFragment {

    /**
     * Receives the picked date. The month is zero-based, like Calendar.MONTH. Hour and minute are
     * never edited here: they are passed through unchanged from the start date.
     */
    public interface OnDateSetListener {

        public void onDateSet(int year, int month, int day, int hour, int minute);
    }

    public enum DateMode {
        YEAR, YEAR_MONTH, YEAR_MONTH_DAY
    }

    private WheelView dayWheel;
    private WheelView monthWheel;
    private WheelView yearWheel;

    /**
     * These fields default to the construction time. onCreateDialog overwrites them when a date
     * argument is present, and the confirm button overwrites year, month and day from the wheels.
     */
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private List<String> monthsWith31Days ;
    private List<String> monthsWith30Days;
    /**
     * While this is null, the confirm button only dismisses and leaves the date fields unread.
     */
    private OnDateSetListener listener = null;

    {
        // The lists hold one-based month numbers as strings, matched against String.valueOf(month
        // + 1). February is in neither list, so it falls through to the leap-year rule.
        monthsWith31Days = Arrays.asList("1", "3", "5", "7", "8", "10", "12");
        monthsWith30Days = Arrays.asList("4", "6", "9", "11");
    }
    public DatePickerFragment() {
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
    }

    /**
     * A null date leaves the current time in place. The mode is stored by enum name and compared
     * as a string in applyMode.
     */
    public static DatePickerFragment newInstance(DateMode mode, Date date) {
        DatePickerFragment fragment = new DatePickerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mode", mode.name());
        bundle.putSerializable("date", date);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setOnDateSetListener(OnDateSetListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog_fullscreen_transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_pop_date);
        dialog.setCanceledOnTouchOutside(true);

        dialog.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        dialog.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Wheel indices map back as follows: year item 124 becomes 2024, month item 1
                    // stays 1 (February, zero-based), and day item 0 becomes day 1. Hidden wheels
                    // still hold their positions and are reported in every mode.
                    year = yearWheel.getCurrentItem() + 1900;
                    month = monthWheel.getCurrentItem();
                    day = dayWheel.getCurrentItem() + 1;
                    listener.onDateSet(year, month, day, hour, minute);
                }
                dismiss();
            }
        });

        // Cycles the mode: by day -> by month -> by year -> by day
        dialog.findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The label text is matched against the strings applyMode writes. A label matching
                // none of them leaves the mode unchanged.
                String currText = ((TextView) dialog.findViewById(R.id.tv_mode)).getText().toString();
                if (TextUtils.equals("按日选择", currText)) {
                    applyMode(dialog, DateMode.YEAR_MONTH.name());
                } else if (TextUtils.equals("按月选择", currText)) {
                    applyMode(dialog, DateMode.YEAR.name());
                } else if (TextUtils.equals("按年选择", currText)) {
                    applyMode(dialog, DateMode.YEAR_MONTH_DAY.name());
                }
            }
        });

        yearWheel = (WheelView) dialog.findViewById(R.id.year);
        monthWheel = (WheelView) dialog.findViewById(R.id.month);
        dayWheel = (WheelView) dialog.findViewById(R.id.day);

        // newInstance always sets arguments, so fragments built through it always reach
        // setupWheels and applyMode here.
        if (getArguments() != null) {
            String modeString;
            Date date;

            date = (Date) getArguments().getSerializable("date");

            if (date != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);

                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);

                hour = calendar.get(Calendar.HOUR_OF_DAY);
                minute = calendar.get(Calendar.MINUTE);
            }

            // This must run after the date fields are loaded, because setupWheels positions the
            // wheels from them.
            setupWheels();

            modeString = getArguments().getString("mode");
            // A missing mode shows year and month only.
            if (modeString == null) {
                modeString = DateMode.YEAR_MONTH.name();
            }
            applyMode(dialog, modeString);
        }

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        return dialog;
    }

    /**
     * Builds the three wheel adapters and positions each wheel from the year, month and day
     * fields. The day range depends on the month and, for February, on the year.
     */
    private void setupWheels() {
        // year
        NumericWheelAdapter yearAdapter = new NumericWheelAdapter(getActivity(), 1900, 2100, "%d年");
        yearWheel.setViewAdapter(yearAdapter);
        yearWheel.setCyclic(true);
        // The year wheel covers 1900 to 2100, so the item index is year - 1900. For example, 2024
        // gives index 124.
        yearWheel.setCurrentItem(year - 1900);

        // month
        NumericWheelAdapter monthAdapter = new NumericWheelAdapter(getActivity(), 1, 12, "%02d月");
        monthWheel.setViewAdapter(monthAdapter);
        monthWheel.setCyclic(true);
        // The month field is zero-based like the wheel index, since the adapter starts at 1.
        monthWheel.setCurrentItem(month);

        // day
        dayWheel.setCyclic(true);
        if (monthsWith31Days.contains(String.valueOf(month + 1))) {
            dayWheel.setViewAdapter(new NumericWheelAdapter(getActivity(), 1, 31, "%02d日"));
        } else if (monthsWith30Days.contains(String.valueOf(month + 1))) {
            dayWheel.setViewAdapter(new NumericWheelAdapter(getActivity(), 1, 30, "%02d日"));
        } else {
            // This is the Gregorian leap rule: 2024 and 2000 give 29 days, while 1900 and 2100
            // give 28.
            if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
                dayWheel.setViewAdapter(new NumericWheelAdapter(getActivity(), 1, 29, "%02d日"));
            } else {
                dayWheel.setViewAdapter(new NumericWheelAdapter(getActivity(), 1, 28, "%02d日"));
            }
        }
        dayWheel.setCurrentItem(day - 1);

        // The listeners are added only after the initial positions are set, so those initial
        // settings never reach them.
        yearWheel.addChangingListener(yearChangeListener);
        monthWheel.addChangingListener(monthChangeListener);
    }

    /**
     * Reads the label from the live dialog, so it is only usable while the dialog exists. An
     * unrecognised label falls back to YEAR_MONTH_DAY.
     */
    public DateMode getMode() {
        String currText = ((TextView) getDialog().findViewById(R.id.tv_mode)).getText().toString();
        if (TextUtils.equals("按日选择", currText)) {
            return DateMode.YEAR_MONTH_DAY;
        } else if (TextUtils.equals("按月选择", currText)) {
            return DateMode.YEAR_MONTH;
        } else if (TextUtils.equals("按年选择", currText)) {
            return DateMode.YEAR;
        }
        return DateMode.YEAR_MONTH_DAY;
    }

    /**
     * The year wheel is visible in every mode. An unknown mode string changes neither the label
     * nor any visibility.
     */
    private void applyMode(Dialog dialog, String modeString) {
        TextView label = (TextView) dialog.findViewById(R.id.tv_mode);

        if (TextUtils.equals(modeString, DateMode.YEAR.name())) {
            label.setText("按年选择");

            yearWheel.setVisibility(View.VISIBLE);
            monthWheel.setVisibility(View.GONE);
            dayWheel.setVisibility(View.GONE);
        } else if (TextUtils.equals(modeString, DateMode.YEAR_MONTH.name())) {
            label.setText("按月选择");

            yearWheel.setVisibility(View.VISIBLE);
            monthWheel.setVisibility(View.VISIBLE);
            dayWheel.setVisibility(View.GONE);
        } else if (TextUtils.equals(modeString, DateMode.YEAR_MONTH_DAY.name())) {
            label.setText("按日选择");

            yearWheel.setVisibility(View.VISIBLE);
            monthWheel.setVisibility(View.VISIBLE);
            dayWheel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The day wheel is rebuilt on every year change because February's length depends on the year.
     * The month's length is read from the month wheel as it currently stands.
     */
    OnWheelChangedListener yearChangeListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            int currentYear = newValue + 1900;
            // The previous day index is captured before the adapter is replaced, so an
            // out-of-range day can be clamped afterwards.
            int currentDay = dayWheel.getCurrentItem();

            if (monthsWith31Days.contains(String.valueOf(monthWheel.getCurrentItem() + 1))) {
                dayWheel.setViewAdapter(new NumericWheelAdapter(getActivity(), 1, 31, "%02d日"));
            } else if (monthsWith30Days.contains(String.valueOf(monthWheel.getCurrentItem() + 1))) {
                dayWheel.setViewAdapter(new NumericWheelAdapter(getActivity(), 1, 30, "%02d日"));
                if (currentDay >= 30) {
                    dayWheel.setCurrentItem(29);
                }
            } else {
                // Example: with February and day index 28 (the 29th), moving from 2024 to 2023
                // gives a 28-day adapter. Index 28 is then at least 28, so the wheel moves to
                // index 27 (the 28th).
                if ((currentYear % 4 == 0 && currentYear % 100 != 0) || (currentYear % 400 == 0)) {
                    dayWheel.setViewAdapter(new NumericWheelAdapter(getActivity(), 1, 29, "%02d日"));
                    if (currentDay >= 29) {
                        dayWheel.setCurrentItem(28);
                    }
                } else {
                    dayWheel.setViewAdapter(new NumericWheelAdapter(getActivity(), 1, 28, "%02d日"));
                    if (currentDay >= 28) {
                        dayWheel.setCurrentItem(27);
                    }
                }
            }
            // The day wheel's current item, clamped or not, is handed to the newly set adapter.
            dayWheel.getViewAdapter().setCurrentIndex(dayWheel.getCurrentItem());
        }
    };

    /**
     * Rebuilds the day wheel for the newly selected month. February's length comes from the year
     * wheel's current position.
     */
    OnWheelChangedListener monthChangeListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            int currentMonth = newValue + 1;
            int currentDay = dayWheel.getCurrentItem();

            if (monthsWith31Days.contains(String.valueOf(currentMonth))) {
                dayWheel.setViewAdapter(new NumericWheelAdapter(getActivity(), 1, 31, "%02d日"));
            } else if (monthsWith30Days.contains(String.valueOf(currentMonth))) {
                dayWheel.setViewAdapter(new NumericWheelAdapter(getActivity(), 1, 30, "%02d日"));
                // Example: day index 30 (the 31st) moving to April, a 30-day month, is clamped to
                // index 29 (the 30th). Moving to a 31-day month needs no clamp.
                if (currentDay >= 30) {
                    dayWheel.setCurrentItem(29);
                }
            } else {
                if (((yearWheel.getCurrentItem() + 1900) % 4 == 0 && (yearWheel.getCurrentItem() + 1900) % 100 != 0) || ((yearWheel.getCurrentItem() + 1900) % 400 == 0)) {
                    dayWheel.setViewAdapter(new NumericWheelAdapter(getActivity(), 1, 29, "%02d日"));
                    if (currentDay >= 29) {
                        dayWheel.setCurrentItem(28);
                    }
                } else {
                    dayWheel.setViewAdapter(new NumericWheelAdapter(getActivity(), 1, 28, "%02d日"));
                    if (currentDay >= 28) {
                        dayWheel.setCurrentItem(27);
                    }
                }
            }
            dayWheel.getViewAdapter().setCurrentIndex(dayWheel.getCurrentItem());
        }
    };
}
