package com.dormelor.gms;

import android.os.Bundle;
import android.widget.SimpleAdapter;

import com.actionbarsherlock.app.SherlockListActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists every event report row handed over under "Result".
 */
public class ActivityEventReport extends SherlockListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        @SuppressWarnings("unchecked")
        ArrayList<HashMap<String, String>> rows = (ArrayList<HashMap<String, String>>)getIntent().getSerializableExtra("Result");
        setListAdapter(new SimpleAdapter(this, rows, R.layout.row_eventreport,
                new String[] {"displayname", "event", "commandtype", "user", "telno", "index", "datetime"},
                new int[] {R.id.rowDisplayname, R.id.rowEvent, R.id.rowCommandtype, R.id.rowUser, R.id.rowTelno, R.id.rowIndex, R.id.rowDatetime}));
    }
}
