package com.dormelor.gms;

import android.os.Bundle;
import android.widget.SimpleAdapter;

import com.actionbarsherlock.app.SherlockListActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists every login report row handed over under "Result".
 */
public class ActivityLoginReport extends SherlockListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        @SuppressWarnings("unchecked")
        ArrayList<HashMap<String, String>> rows = (ArrayList<HashMap<String, String>>)getIntent().getSerializableExtra("Result");
        setListAdapter(new SimpleAdapter(this, rows, R.layout.row_loginreport,
                new String[] {"username", "firstName", "lastName", "datetime", "ip", "webOrMobile"},
                new int[] {R.id.rowUsername, R.id.rowFirstName, R.id.rowLastName, R.id.rowDatetime, R.id.rowIp, R.id.rowWebOrMobile}));
    }
}
