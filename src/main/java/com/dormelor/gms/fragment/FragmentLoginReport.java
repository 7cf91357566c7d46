/*
 * Builds a screen for a login report over one or more users. The user sets a date and time range
 * by hand or with the today, this-week or this-month buttons, ticks users in a checkbox list, and
 * the fragment sends one XMLRetreiveTask per selected user. Each reply arrives separately in
 * onTaskCompleted, which adds usable rows to a shared list and drops the task from the pending
 * list. When that pending list empties, the buttons are re-enabled and the merged rows open
 * ActivityLoginReport. Date and time fields use the nested picker dialogs, which write back into
 * the field whose view id they receive, and "sessionID" must be in the fragment's arguments.
 */
package com.dormelor.gms.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.dormelor.gms.ActivityLoginReport;
import com.dormelor.gms.R;
import com.dormelor.gms.adapter.AdapterUserCombobox;
import com.dormelor.gms.communication.TaskListener;
import com.dormelor.gms.communication.XMLRetreiveTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FragmentLoginReport extends SherlockFragment implements View.OnClickListener, TaskListener {

    private EditText txtStartDate, txtStartTime, txtEndDate, txtEndTime;
    /**
     * Kept as fields so they can be disabled while requests are pending and re-enabled when the
     * last one finishes.
     */
    private Button btnShowReport, btnShowDailyReport, btnShowWeeklyReport, btnShowMonthlyReport;
    
    /**
     * Requests still pending for the current report; each is removed when its reply arrives, and
     * an empty list means all have answered.
     */
    ArrayList<XMLRetreiveTask> tasks;
    /**
     * Rows merged from every successful reply of the current report.
     */
    ArrayList<HashMap<String, String>> reports;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_loginreport, container, false);
        return rootView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        txtStartDate          = (EditText)getView().findViewById(R.id.txtStartDate);
        txtStartTime          = (EditText)getView().findViewById(R.id.txtStartTime);
        txtEndDate            = (EditText)getView().findViewById(R.id.txtEndDate);
        txtEndTime            = (EditText)getView().findViewById(R.id.txtEndTime);
        
        btnShowReport         = (Button)getView().findViewById(R.id.btnShowReport);
        btnShowDailyReport    = (Button)getView().findViewById(R.id.btnShowToday);
        btnShowWeeklyReport   = (Button)getView().findViewById(R.id.btnThisWeek);
        btnShowMonthlyReport  = (Button)getView().findViewById(R.id.btnThisMonth);
        
        txtStartDate.setOnClickListener(this);
        txtStartTime.setOnClickListener(this);
        txtEndDate.setOnClickListener(this);
        txtEndTime.setOnClickListener(this);
        btnShowReport.setOnClickListener(this);
        btnShowDailyReport.setOnClickListener(this);
        btnShowWeeklyReport.setOnClickListener(this);
        btnShowMonthlyReport.setOnClickListener(this);
        
        // TYPE_NULL keeps the soft keyboard from opening, so these fields get values from the
        // picker dialogs.
        txtStartDate.setInputType(InputType.TYPE_NULL);
        txtStartTime.setInputType(InputType.TYPE_NULL);
        txtEndDate.setInputType(InputType.TYPE_NULL);
        txtEndTime.setInputType(InputType.TYPE_NULL);
        
        Calendar c = Calendar.getInstance();
        
        int year  = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        
        // Zero-based month plus one, unpadded; the end date is the current month's last day from
        // getActualMaximum.
        txtStartDate.setText(year+"-"+(month+1)+"-1");
        txtEndDate.setText(year+"-"+(month+1)+"-"+c.getActualMaximum(Calendar.DAY_OF_MONTH));
        
        //Set ListView for Users with CheckBoxes
        ListView lwUser = (ListView)getView().findViewById(R.id.listUserCheckbox);
        // getArguments() must hold "sessionID"; the adapter uses it to load the user list.
        AdapterUserCombobox adapter = new AdapterUserCombobox(getActivity(), getArguments().getString("sessionID"));
        lwUser.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Any click that is not a field or the main button comes from one of the three quick-range
        // buttons and reaches the final branch.
        if (v.getId() == R.id.txtStartDate || v.getId() == R.id.txtEndDate) {
            datePickerClicked(v);
        } else if (v.getId() == R.id.txtStartTime || v.getId() == R.id.txtEndTime) {
            timePickerClicked(v);
        } else if (v.getId() == R.id.btnShowReport) {
            showReportClicked(v);
        } else {
            // Quick ranges span whole days, from midnight to the last minute of the end day.
            txtStartTime.setText("00:00");
            txtEndTime.setText("23:59");
            
            if (v.getId() == R.id.btnShowToday) {
                Calendar c = Calendar.getInstance();
                
                int year  = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day   = c.get(Calendar.DAY_OF_MONTH);
                
                txtStartDate.setText(year+"-"+(month+1)+"-"+day);

                txtEndDate.setText(year+"-"+(month+1)+"-"+day);
            }
            
            if (v.getId() == R.id.btnThisWeek) {
                Calendar c = Calendar.getInstance();
                
                // Steps back one day at a time until the weekday equals the locale's first day of
                // the week, at most six steps; for a week starting Sunday, a Wednesday steps back
                // three days.
                while (c.get(Calendar.DAY_OF_WEEK) != c.getFirstDayOfWeek()) {
                    c.add(Calendar.DAY_OF_MONTH, -1);
                }
                txtStartDate.setText(c.get(Calendar.YEAR)+"-"+(c.get(Calendar.MONTH)+1)+"-"+c.get(Calendar.DAY_OF_MONTH));
                // Six days after the week's first day is its last day; Calendar.add carries the
                // date across month and year boundaries.
                c.add(Calendar.DAY_OF_MONTH, 6);
                txtEndDate.setText(c.get(Calendar.YEAR)+"-"+(c.get(Calendar.MONTH)+1)+"-"+c.get(Calendar.DAY_OF_MONTH));
            }
            
            if (v.getId() == R.id.btnThisMonth) {
                Calendar c = Calendar.getInstance();
                
                int year  = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                
                txtStartDate.setText(year+"-"+(month+1)+"-1");
                
                // Same first-to-last-day-of-month range that onActivityCreated puts in the fields.
                txtEndDate.setText(year+"-"+(month+1)+"-"+c.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
            // A quick-range button fills the fields and then requests the report in the same
            // click.
            showReportClicked(v);
        }
    }
    
    public void datePickerClicked(View v) {
        Bundle data = new Bundle();
        data.putInt("textEditId", v.getId());
        // Seeds the dialog from the field's text; on a ParseException, for example an empty field,
        // the calendar stays at the current date.
        String date = ((EditText)v).getText().toString();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(sdf.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        data.putInt("year", c.get(Calendar.YEAR));
        data.putInt("month", c.get(Calendar.MONTH));
        data.putInt("day", c.get(Calendar.DAY_OF_MONTH));
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.setArguments(data);
        newFragment.show(getFragmentManager(), "datePicker");
    }
    
    /**
     * No current value is passed, so the time dialog opens at the current clock time.
     */
    public void timePickerClicked(View v) {
        Bundle data = new Bundle();
        data.putInt("textEditId", v.getId());
        DialogFragment newFragment = new TimePickerFragment();
        newFragment.setArguments(data);
        newFragment.show(getFragmentManager(), "timePicker");
    }
    
    public void showReportClicked(View v) {
        // Clears old markers; the checks stop at the first empty field, so at most one is flagged.
        txtStartDate.setError(null);
        txtEndDate.setError(null);
        txtStartTime.setError(null);
        txtEndTime.setError(null);
        
        String startDate = txtStartDate.getText().toString();
        if (startDate.length() == 0) {
            txtStartDate.setError("This field is required.");
            return;
        }
        String endDate = txtEndDate.getText().toString();
        if (endDate.length() == 0) {
            txtEndDate.setError("This field is required.");
            return;
        }
        String startTime = txtStartTime.getText().toString();
        if (startTime.length() == 0) {
            txtStartTime.setError("This field is required.");
            return;
        }
        String endTime = txtEndTime.getText().toString();
        if (endTime.length() == 0) {
            txtEndTime.setError("This field is required.");
            return;
        }
        
        ListView lwUser = (ListView)getView().findViewById(R.id.listUserCheckbox);
        AdapterUserCombobox adapter = (AdapterUserCombobox)lwUser.getAdapter();
        // Ids of the ticked users from the list adapter; with none ticked the user is told and
        // nothing is sent.
        String[] selectedUsers = adapter.getSelectedUsers();
        
        if (selectedUsers.length == 0) {
            Toast.makeText(getActivity(), "Please select at least one user.", Toast.LENGTH_LONG).show();
            return;
        }
        
        // Both lists are replaced for each new report, so rows from earlier reports are not merged
        // in.
        tasks = new ArrayList<XMLRetreiveTask>();
        reports = new ArrayList<HashMap<String, String>>();
        // One request per user with the same range, so three ticked users start three tasks, and
        // all of them report back to onTaskCompleted.
        for (String userId : selectedUsers) {
            ArrayList<NameValuePair> qparams = new ArrayList<NameValuePair>();
            qparams.add(new BasicNameValuePair("selectedUser", userId));
            qparams.add(new BasicNameValuePair("datebox1", startDate+" "+startTime+":00"));
            qparams.add(new BasicNameValuePair("datebox2", endDate+" "+endTime+":00"));
            XMLRetreiveTask task = new XMLRetreiveTask(this, getArguments().getString("sessionID"), XMLRetreiveTask.XMLPage.LOGINREPORT, qparams);
            task.execute();
            Log.d("TaskC", task.toString());
            tasks.add(task);
        }
        
        // The buttons stay disabled until onTaskCompleted sees the pending list empty.
        btnShowReport.setEnabled(false);
        btnShowDailyReport.setEnabled(false);
        btnShowWeeklyReport.setEnabled(false);
        btnShowMonthlyReport.setEnabled(false);
    }
    
    @Override
    public void onTaskCompleted(XMLRetreiveTask task, ArrayList<HashMap<String, String>> result) {
        Log.d("TaskL", task.toString());
        // A null reply shows a toast, and an "ERROR" marker row shows another. An empty list or a
        // "NO RESULT" marker is skipped without a message. In each case the reply adds no rows but
        // still counts as finished.
        boolean error = false;
        
        if (result == null) {
            Toast.makeText(getActivity(), "Connection Failed.", Toast.LENGTH_LONG).show();
            error = true;
        } else if (result.size() == 0) {
            error = true;
        } else if (result.size() == 1) {
            // Marker rows are recognised by the "username" value, and only when exactly one row
            // came back.
            if (result.get(0).get("username").equals("ERROR")) {
                Toast.makeText(getActivity(), "Error Occured.", Toast.LENGTH_LONG).show();
                error = true;
            }
            if (result.get(0).get("username").equals("NO RESULT")) {
                error = true;
            }
        }
        
        if (!error) {
            reports.addAll(result);
        }
        
        // The task is removed whether or not its reply was usable, so the final step runs once
        // every request has answered.
        tasks.remove(task);
        if (tasks.isEmpty()) {
            btnShowReport.setEnabled(true);
            btnShowDailyReport.setEnabled(true);
            btnShowWeeklyReport.setEnabled(true);
            btnShowMonthlyReport.setEnabled(true);
            
            // If every reply failed or was empty, one "No result." toast is shown for the whole
            // report.
            if (reports.size() == 0) {
                Toast.makeText(getActivity(), "No result.", Toast.LENGTH_LONG).show();
            } else {
                Intent loginReportActivity = new Intent(getActivity(), ActivityLoginReport.class);
                // Sends the rows merged from all users as one Serializable list under "Result".
                loginReportActivity.putExtra("Result", reports);
                startActivity(loginReportActivity);
            }
        }
    }
    
    /**
     * Static nested dialog built only from its arguments: year, zero-based month, day, and the id
     * of the field to fill.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int year =  getArguments().getInt("year");
            int month = getArguments().getInt("month");
            int day =   getArguments().getInt("day");
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Finds the field through the activity's view tree by id and writes the unpadded
            // year-month-day form used elsewhere.
            EditText txtEdit = (EditText)getActivity().findViewById(getArguments().getInt("textEditId"));
            txtEdit.setText(year+"-"+(month+1)+"-"+day);
        }
    }
    
    /**
     * Opens at the current clock time and respects the device's 24-hour setting.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            
            return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            EditText txtEdit = (EditText)getActivity().findViewById(getArguments().getInt("textEditId"));
            // Zero-pads hour and minute, so 7 and 0 become "07:00", the form the quick-range
            // buttons also write.
            txtEdit.setText(String.format("%02d:%02d", hourOfDay, minute));
        }
    }
}
