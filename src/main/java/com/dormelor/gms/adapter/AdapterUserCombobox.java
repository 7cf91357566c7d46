package com.dormelor.gms.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.dormelor.gms.communication.TaskListener;
import com.dormelor.gms.communication.XMLRetreiveTask;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The users of the USER page, a checkbox each. getSelectedUsers gives the userIds ticked.
 */
public class AdapterUserCombobox extends ArrayAdapter<HashMap<String, String>> implements TaskListener, CompoundButton.OnCheckedChangeListener {

    private final ArrayList<String> selectedUsers = new ArrayList<String>();

    public AdapterUserCombobox(Context context, String sessionID) {
        super(context, 0);
        new XMLRetreiveTask(this, sessionID, XMLRetreiveTask.XMLPage.USER, null).execute();
    }

    public String[] getSelectedUsers() {
        return selectedUsers.toArray(new String[selectedUsers.size()]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckBox chkUser = convertView == null ? new CheckBox(getContext()) : (CheckBox)convertView;
        HashMap<String, String> user = getItem(position);
        chkUser.setOnCheckedChangeListener(null);
        chkUser.setTag(user.get("userId"));
        chkUser.setText(user.get("firstName") + " " + user.get("lastName"));
        chkUser.setChecked(selectedUsers.contains(user.get("userId")));
        chkUser.setOnCheckedChangeListener(this);
        return chkUser;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        selectedUsers.remove(buttonView.getTag());
        if (isChecked)
            selectedUsers.add((String)buttonView.getTag());
    }

    @Override
    public void onTaskCompleted(XMLRetreiveTask task, ArrayList<HashMap<String, String>> list) {
        if (list == null)
            Toast.makeText(getContext(), "Connection Failed.", Toast.LENGTH_LONG).show();
        else
            addAll(list);
    }
}
