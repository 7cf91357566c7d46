package com.dormelor.gms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dormelor.gms.fragment.FragmentLoginReport;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginReportTest {

    private ActivityMain main;
    private View form;
    private ListView users;

    @Before
    public void logIn() throws Exception {
        main = AppDriver.logIn("admin", "admin123");
        form = AppDriver.form(main);
        users = (ListView)form.findViewById(R.id.listUserCheckbox);
        AppDriver.waitFor(() -> users.getAdapter().getCount() == 3);
    }

    @Test
    public void showReportMergesTheRowsOfTickedUsers() throws Exception {
        AppDriver.session("bob", "bob123");
        tick(0);
        tick(1);
        text(R.id.txtStartTime).setText("00:00");
        text(R.id.txtEndTime).setText("23:59");

        form.findViewById(R.id.btnShowReport).performClick();
        assertFalse(form.findViewById(R.id.btnThisMonth).isEnabled());
        Intent report = AppDriver.started(main);

        assertTrue(form.findViewById(R.id.btnThisMonth).isEnabled());
        @SuppressWarnings("unchecked")
        ArrayList<HashMap<String, String>> rows = (ArrayList<HashMap<String, String>>)report.getSerializableExtra("Result");
        HashSet<String> usernames = new HashSet<String>();
        for (HashMap<String, String> row : rows)
            usernames.add(row.get("username") + " " + row.get("firstName") + " " + row.get("webOrMobile"));
        assertEquals(2, usernames.size());
        assertTrue(usernames.contains("bob Bob Mobile"));
        ActivityLoginReport shown = Robolectric.buildActivity(ActivityLoginReport.class, report).setup().get();
        assertEquals(rows.size(), shown.getListAdapter().getCount());
    }

    @Test
    public void presetsSetTheirRangeAndNeedATickedUser() {
        tick(0);
        tick(0);
        Calendar c = Calendar.getInstance();
        form.findViewById(R.id.btnShowToday).performClick();
        assertRange(day(c), day(c));
        assertEquals("Please select at least one user.", ShadowToast.getTextOfLatestToast());

        c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
        String firstDay = day(c);
        c.add(Calendar.DAY_OF_MONTH, 6);
        form.findViewById(R.id.btnThisWeek).performClick();
        assertRange(firstDay, day(c));

        c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        String monthStart = day(c);
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        tick(0);
        form.findViewById(R.id.btnThisMonth).performClick();
        assertRange(monthStart, day(c));
        assertTrue(AppDriver.started(main).hasExtra("Result"));
    }

    @Test
    public void emptyFieldOrEmptyRangeOpensNoReport() {
        tick(0);
        form.findViewById(R.id.btnShowReport).performClick();
        assertEquals("This field is required.", text(R.id.txtStartTime).getError().toString());

        text(R.id.txtStartTime).setText("00:00");
        text(R.id.txtEndTime).setText("23:59");
        text(R.id.txtStartDate).setText("2000-1-1");
        text(R.id.txtEndDate).setText("2000-1-2");
        form.findViewById(R.id.btnShowReport).performClick();
        AppDriver.waitFor(() -> form.findViewById(R.id.btnShowReport).isEnabled());
        assertEquals("No result.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void pickersWriteBackWhatIsSet() {
        text(R.id.txtStartDate).setText("2025-3-7");
        text(R.id.txtStartDate).performClick();
        AppDriver.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("datePicker") != null);
        DatePickerDialog date = (DatePickerDialog)((FragmentLoginReport.DatePickerFragment)main.getSupportFragmentManager()
                .findFragmentByTag("datePicker")).getDialog();
        assertEquals(2025 * 10000 + 2 * 100 + 7, date.getDatePicker().getYear() * 10000
                + date.getDatePicker().getMonth() * 100 + date.getDatePicker().getDayOfMonth());
        date.updateDate(2026, 0, 5);
        date.onClick(date, DialogInterface.BUTTON_POSITIVE);
        assertEquals("2026-1-5", text(R.id.txtStartDate).getText().toString());

        text(R.id.txtEndTime).performClick();
        AppDriver.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("timePicker") != null);
        TimePickerDialog time = (TimePickerDialog)((FragmentLoginReport.TimePickerFragment)main.getSupportFragmentManager()
                .findFragmentByTag("timePicker")).getDialog();
        time.updateTime(7, 5);
        time.onClick(time, DialogInterface.BUTTON_POSITIVE);
        assertEquals("07:05", text(R.id.txtEndTime).getText().toString());
    }

    private void tick(int position) {
        users.getAdapter().getView(position, null, users).performClick();
    }

    private EditText text(int id) {
        return (EditText)form.findViewById(id);
    }

    private void assertRange(String start, String end) {
        assertEquals(start + " 00:00 " + end + " 23:59", text(R.id.txtStartDate).getText() + " " + text(R.id.txtStartTime).getText()
                + " " + text(R.id.txtEndDate).getText() + " " + text(R.id.txtEndTime).getText());
    }

    private static String day(Calendar c) {
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }
}
