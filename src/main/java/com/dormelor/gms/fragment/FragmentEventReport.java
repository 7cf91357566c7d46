/*
 * Builds a screen where the user picks a date range, a time range and a gate, then asks the server
 * for an event report and opens ActivityEventReport with the returned rows. onActivityCreated
 * binds the four read-only text fields and the button to onClick, seeds the dates with the current
 * month's first and last day, and fills the gate spinner through an adapter given the "sessionID"
 * argument. Date and time fields open the nested picker dialogs, which write the chosen value back
 * into the field whose view id they carry in their arguments. showReportClicked validates the form
 * and starts an XMLRetreiveTask, whose rows come back through onTaskCompleted.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.dormelor.gms.ActivityEventReport;
import com.dormelor.gms.R;
import com.dormelor.gms.adapter.AdapterGateCombobox;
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

public class FragmentEventReport extends SherlockFragment implements View.OnClickListener, TaskListener {
    
    /**
     * Assigned in onActivityCreated, so they are null until that callback has run.
     */
    private EditText txtStartDate, txtStartTime, txtEndDate, txtEndTime;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_eventreport, container, false);
        return rootView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() returns the view built in onCreateView, which has already run by the time this
        // callback fires.
        txtStartDate  = (EditText)getView().findViewById(R.id.txtEventStartDate);
        txtStartTime  = (EditText)getView().findViewById(R.id.txtEventStartTime);
        txtEndDate    = (EditText)getView().findViewById(R.id.txtEventEndDate);
        txtEndTime    = (EditText)getView().findViewById(R.id.txtEventEndTime);
        
        Button btnShowReport = (Button)getView().findViewById(R.id.btnShowReport);
        
        txtStartDate.setOnClickListener(this);
        txtStartTime.setOnClickListener(this);
        txtEndDate.setOnClickListener(this);
        txtEndTime.setOnClickListener(this);
        btnShowReport.setOnClickListener(this);
        
        // TYPE_NULL keeps the soft keyboard from opening, so these fields get values from the
        // picker dialogs that their clicks open.
        txtStartDate.setInputType(InputType.TYPE_NULL);
        txtStartTime.setInputType(InputType.TYPE_NULL);
        txtEndDate.setInputType(InputType.TYPE_NULL);
        txtEndTime.setInputType(InputType.TYPE_NULL);
        
        Calendar c = Calendar.getInstance();
        
        int year  = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        
        // Calendar.MONTH is zero-based, hence the +1, and nothing is zero-padded: month index 2
        // produces a start text of the form year-3-1.
        txtStartDate.setText(year+"-"+(month+1)+"-1");
        // getActualMaximum gives the length of the current month, so the end date is its last day,
        // for example 30 for a 30-day month.
        txtEndDate.setText(year+"-"+(month+1)+"-"+c.getActualMaximum(Calendar.DAY_OF_MONTH));
        
        //Set Spinner for Defined Gates
        Spinner spGate = (Spinner)getView().findViewById(R.id.spinnerGates);
        // getArguments() must hold "sessionID"; the adapter is handed it to load the gate list.
        AdapterGateCombobox adapter = new AdapterGateCombobox(getActivity(), getArguments().getString("sessionID"));
        spGate.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // The three tests are independent ifs, but a view id can match at most one of them.
        if (v.getId() == R.id.txtEventStartDate || v.getId() == R.id.txtEventEndDate) {
            datePickerClicked(v);
        }
        if (v.getId() == R.id.txtEventStartTime || v.getId() == R.id.txtEventEndTime) {
            timePickerClicked(v);
        }
        if (v.getId() == R.id.btnShowReport) {
            showReportClicked(v);
        }
    }
    
    public void datePickerClicked(View v) {
        Bundle data = new Bundle();
        // The dialog uses this id to find which field to fill once a date is chosen.
        data.putInt("textEditId", v.getId());
        // Seeds the dialog from the field's current text; SimpleDateFormat parsing accepts
        // unpadded parts like year-3-1. If parsing fails, for example on an empty field, the
        // exception is only printed and the calendar stays at the current date.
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
     * No current value is passed, so the time dialog opens at the current clock time whatever the
     * field holds.
     */
    public void timePickerClicked(View v) {
        Bundle data = new Bundle();
        data.putInt("textEditId", v.getId());
        DialogFragment newFragment = new TimePickerFragment();
        newFragment.setArguments(data);
        newFragment.show(getFragmentManager(), "timePicker");
    }
    
    public void showReportClicked(View v) {
        // Clears old error markers first; the checks below stop at the first empty field, so at
        // most one field is flagged per click.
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
        
        Spinner spGate = (Spinner)getView().findViewById(R.id.spinnerGates);
        // The spinner's items are read as maps, and the gate is sent using their "vehicleId"
        // value. With no selected item nothing is sent and no message is shown.
        @SuppressWarnings("unchecked")
        HashMap<String, String> selectedGate = (HashMap<String, String>)spGate.getSelectedItem();
        
        if (selectedGate != null) {
            ArrayList<NameValuePair> qparams = new ArrayList<NameValuePair>();
            qparams.add(new BasicNameValuePair("selectedGate", selectedGate.get("vehicleId")));
            // Appends seconds, so a date text year-3-1 with time 08:30 is sent as "year-3-1
            // 08:30:00".
            qparams.add(new BasicNameValuePair("datebox1", startDate+" "+startTime+":00"));
            qparams.add(new BasicNameValuePair("datebox2", endDate+" "+endTime+":00"));
            
            // The task reports back to this fragment through onTaskCompleted.
            XMLRetreiveTask task = new XMLRetreiveTask(this, getArguments().getString("sessionID"), XMLRetreiveTask.XMLPage.EVENTREPORT, qparams);
            task.execute();
        }
    }
    
    @Override
    public void onTaskCompleted(XMLRetreiveTask task, ArrayList<HashMap<String, String>> result) {
        // Null means the request itself failed. A single row whose "displayname" is "ERROR" or "NO
        // RESULT" is a status marker, not data.
        if (result == null) {
            Toast.makeText(getActivity(), "Connection Failed.", Toast.LENGTH_LONG).show();
        } else {
            if (result.size() == 0) {
                Toast.makeText(getActivity(), "No Result.", Toast.LENGTH_LONG).show();
            } else {
                // Marker rows are checked only when exactly one row came back; larger results are
                // passed on unchecked.
                if (result.size() == 1) {
                    if (result.get(0).get("displayname").equals("ERROR")) {
                        Toast.makeText(getActivity(), "Error Occured.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (result.get(0).get("displayname").equals("NO RESULT")) {
                        Toast.makeText(getActivity(), "No Result.", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                
                Intent eventReportActivity = new Intent(getActivity(), ActivityEventReport.class);
                // ArrayList and HashMap are Serializable, so the whole result list goes to the
                // next activity as the "Result" extra.
                eventReportActivity.putExtra("Result", result);
                startActivity(eventReportActivity);
            }
        }
    }
    
    /**
     * Static nested class, so the framework can recreate the dialog from its arguments without
     * holding a reference to the outer fragment.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int year =  getArguments().getInt("year");
            int month = getArguments().getInt("month");
            int day =   getArguments().getInt("day");
            // The month argument came from Calendar.MONTH, which is zero-based like the dialog's
            // month parameter, so it needs no adjustment.
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Finds the target field through the activity's view tree by the stored id, since this
            // class has no reference to the fragment.
            EditText txtEdit = (EditText)getActivity().findViewById(getArguments().getInt("textEditId"));
            // Writes the same unpadded year-month-day form used for the initial dates.
            txtEdit.setText(year+"-"+(month+1)+"-"+day);
        }
    }
    
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            
            // The 24-hour mode follows the device setting; either way onTimeSet receives an hour
            // from 0 to 23.
            return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            EditText txtEdit = (EditText)getActivity().findViewById(getArguments().getInt("textEditId"));
            // Zero-pads both parts, so hour 9 and minute 5 become "09:05".
            txtEdit.setText(String.format("%02d:%02d", hourOfDay, minute));
        }
    }
}
