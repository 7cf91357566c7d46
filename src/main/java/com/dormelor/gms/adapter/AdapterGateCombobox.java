package com.dormelor.gms.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dormelor.gms.communication.TaskListener;
import com.dormelor.gms.communication.XMLRetreiveTask;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The gates of the GATE page for a spinner. Its items are the gate rows, shown by displayname.
 */
public class AdapterGateCombobox extends ArrayAdapter<HashMap<String, String>> implements TaskListener {

    public AdapterGateCombobox(Context context, String sessionID) {
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        new XMLRetreiveTask(this, sessionID, XMLRetreiveTask.XMLPage.GATE, null).execute();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return showName(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return showName(position, super.getDropDownView(position, convertView, parent));
    }

    private View showName(int position, View view) {
        ((TextView)view).setText(getItem(position).get("displayname"));
        return view;
    }

    @Override
    public void onTaskCompleted(XMLRetreiveTask task, ArrayList<HashMap<String, String>> list) {
        if (list == null)
            Toast.makeText(getContext(), "Connection Failed.", Toast.LENGTH_LONG).show();
        else
            addAll(list);
    }
}
