/*
 * Shows DatePickerFragment in a bare FragmentActivity with a given mode and a date at 09:30,
 * records what its listener reports, and reads the wheels through their adapters. show builds and
 * displays the picker, wheel and text read the wheels' state, and drag sends real touch events so
 * the listeners between wheels run as they would for a user. The tests check how the mode button
 * cycles, what confirm and cancel report, and how the day wheel follows month lengths and leap
 * years as the year and month change.
 */
package com.alvatec.ydb.ui.date;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alvatec.ydb.R;
import com.alvatec.ydb.ui.date.DatePickerFragment.DateMode;
import com.alvatec.ydb.ui.wheel.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The picker's modes and its wheels: month lengths, leap years, dragging, what it reports. */
@RunWith(RobolectricTestRunner.class)
public class DatePickerFragmentTest {

    /**
     * Each report holds year, zero-based month, day, hour and minute, in listener order.
     */
    private final List<int[]> reported = new ArrayList<>();

    @Test
    public void theModeButtonCyclesDayMonthYearAndConfirmReportsTheWheels() {
        DatePickerFragment picker = show(DateMode.YEAR_MONTH, 2024, 3, 15);
        // Parallel arrays: the mode button's label, the mode, and the visibility of the month and
        // day wheels before each click. The cycle runs YEAR_MONTH, YEAR, YEAR_MONTH_DAY and back
        // again.
        String[] labels = {"按月选择", "按年选择", "按日选择", "按月选择"};
        DateMode[] modes = {DateMode.YEAR_MONTH, DateMode.YEAR, DateMode.YEAR_MONTH_DAY, DateMode.YEAR_MONTH};
        int[][] shown = {{View.VISIBLE, View.GONE}, {View.GONE, View.GONE}, {View.VISIBLE, View.VISIBLE},
                {View.VISIBLE, View.GONE}};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], ((TextView) picker.getDialog().findViewById(R.id.tv_mode)).getText().toString());
            assertEquals(modes[i], picker.getMode());
            assertEquals(View.VISIBLE, wheel(picker, R.id.year).getVisibility());
            assertEquals(shown[i][0], wheel(picker, R.id.month).getVisibility());
            assertEquals(shown[i][1], wheel(picker, R.id.day).getVisibility());
            // Four clicks leave the picker in YEAR mode, with both the month and day wheels
            // hidden.
            picker.getDialog().findViewById(R.id.button3).performClick();
        }
        // Switching modes never changes the wheels; they still show 2024, 03 and 15.
        assertEquals("2024年", text(picker, R.id.year));
        assertEquals("03月", text(picker, R.id.month));
        assertEquals("15日", text(picker, R.id.day));
        // the month is zero-based; the hidden day wheel still counts
        picker.getDialog().findViewById(R.id.button2).performClick();
        // March is reported as 2, and the 9:30 passed in comes back unchanged, even though the
        // picker is in YEAR mode.
        assertArrayEquals(new int[]{2024, 2, 15, 9, 30}, reported.get(0));
        // The dismiss runs on the main looper, so the dialog is gone only after it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(picker.getDialog());

        picker = show(DateMode.YEAR, 2024, 3, 15);
        // button1 closes the dialog without reporting, so the count stays at one.
        picker.getDialog().findViewById(R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, reported.size());
        assertNull(picker.getDialog());
    }

    @Test
    public void theDayWheelFollowsTheMonthLengthAndLeapYears() {
        // Rows are year, month, day and expected day count. 2000 is a leap year because it divides
        // by 400, while 2100 and 1900 are not, being centuries, and April has 30 days.
        int[][] starts = {{2000, 2, 29, 29}, {2100, 2, 28, 28}, {2023, 4, 30, 30}, {1900, 2, 1, 28}};
        for (int[] s : starts) {
            DatePickerFragment picker = show(DateMode.YEAR_MONTH_DAY, s[0], s[1], s[2]);
            assertEquals(s[0] + "-" + s[1], s[3], wheel(picker, R.id.day).getViewAdapter().getItemsCount());
            // Days are zero-padded, so the 1st shows as 01.
            assertEquals(String.format("%02d日", s[2]), text(picker, R.id.day));
        }

        DatePickerFragment picker = show(DateMode.YEAR_MONTH_DAY, 2024, 1, 31);
        WheelView year = wheel(picker, R.id.year), month = wheel(picker, R.id.month), day = wheel(picker, R.id.day);
        assertEquals(31, day.getViewAdapter().getItemsCount());
        // A negative drag brings later items to the middle; the leap year 2024 caps the 31st at
        // 29.
        drag(month, -1); // January -> February: the 31st becomes the 29th
        assertEquals("02月", text(picker, R.id.month));
        assertDays(picker, 29, "29日");
        // The year wheel's item 0 is 1900, so the index is the year minus 1900.
        year.setCurrentItem(2023 - 1900);
        assertDays(picker, 28, "28日");
        year.setCurrentItem(2000 - 1900);
        // Back in a leap year, February has 29 days again, but the day stays at the 28th it was
        // capped to.
        assertDays(picker, 29, "28日");
        year.setCurrentItem(1900 - 1900);
        assertDays(picker, 28, "28日");
        // Two items down from February passes January and wraps round to December, so the month
        // wheel is cyclic.
        drag(month, 2); // February -> January -> December: the month wheel goes round
        assertEquals("12月", text(picker, R.id.month));
        assertDays(picker, 31, "28日");
        // Item 30 is the 31st, because items start at 0.
        day.setCurrentItem(30);
        month.setCurrentItem(10); // November: the 31st becomes the 30th
        assertDays(picker, 30, "30日");
        picker.getDialog().findViewById(R.id.button2).performClick();
        // Month item 10 is reported as 10, the zero-based November, and the clamped 30th is kept.
        assertArrayEquals(new int[]{1900, 10, 30, 9, 30}, reported.get(0));
    }

    private DatePickerFragment show(DateMode mode, int year, int month, int day) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Calendar date = Calendar.getInstance();
        // Clearing first zeroes the seconds and milliseconds, so only the fields set below count.
        date.clear();
        // Calendar months start at 0, so the 1-based month is shifted down.
        date.set(year, month - 1, day, 9, 30);
        DatePickerFragment picker = DatePickerFragment.newInstance(mode, date.getTime());
        picker.show(host.getSupportFragmentManager(), "datePickerDialog");
        picker.setOnDateSetListener((y, m, d, h, min) -> reported.add(new int[]{y, m, d, h, min}));
        // Idling runs the pending fragment transaction; before it, getDialog has no views to find.
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    private static WheelView wheel(DatePickerFragment picker, int id) {
        return picker.getDialog().findViewById(id);
    }

    /** The text of the wheel's current item. */
    private static String text(DatePickerFragment picker, int id) {
        WheelView wheel = wheel(picker, id);
        return wheel.getViewAdapter().getItemText(wheel.getCurrentItem());
    }

    private static void assertDays(DatePickerFragment picker, int count, String current) {
        assertEquals(count, wheel(picker, R.id.day).getViewAdapter().getItemsCount());
        assertEquals(current, text(picker, R.id.day));
    }

    /** Drags a wheel by items (positive: down, bringing the earlier items to the middle). */
    private static void drag(WheelView wheel, int items) {
        // One item is taken to be two text sizes tall, so a drag of n items moves the finger n
        // times that distance.
        float step = wheel.getViewAdapter().getTextSize() * 2;
        long t = SystemClock.uptimeMillis();
        float y = wheel.getHeight() / 2f;
        // The down event must be consumed, or the wheel would not get the moves that follow.
        assertTrue(wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0)));
        for (int i = 1; i <= Math.abs(items); i++) {
            // Moving one item per event lets the wheel scroll step by step instead of jumping.
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10,
                    y + Math.signum(items) * step * i, 0));
        }
        // For items equal to -1 the finger lifts one step above the middle, which brings the next
        // item to the center.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10,
                y + items * step, 0));
    }
}
