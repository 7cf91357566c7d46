package com.dormelor.gms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.dormelor.gms.communication.TaskListener;
import com.dormelor.gms.communication.XMLRetreiveTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The launcher: sends the username and password as a LOGIN request and, when the server answers
 * SUCCESS, opens ActivityMain with the session id the server handed back.
 */
public class ActivityLogin extends SherlockActivity implements View.OnClickListener, TaskListener {

    private EditText txtUsername, txtPassword;
    private Button btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        txtUsername = (EditText)findViewById(R.id.txtUsername);
        txtPassword = (EditText)findViewById(R.id.txtPassword);
        btnLogin    = (Button)findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        txtUsername.setError(null);
        txtPassword.setError(null);

        String username = txtUsername.getText().toString();
        if (username.length() == 0) {
            txtUsername.setError("This field is required.");
            return;
        }
        String password = txtPassword.getText().toString();
        if (password.length() == 0) {
            txtPassword.setError("This field is required.");
            return;
        }

        ArrayList<NameValuePair> qparams = new ArrayList<NameValuePair>();
        qparams.add(new BasicNameValuePair("username", username));
        qparams.add(new BasicNameValuePair("password", password));
        new XMLRetreiveTask(this, null, XMLRetreiveTask.XMLPage.LOGIN, qparams).execute();
        btnLogin.setEnabled(false);
    }

    @Override
    public void onTaskCompleted(XMLRetreiveTask task, ArrayList<HashMap<String, String>> list) {
        btnLogin.setEnabled(true);
        if (list == null || list.size() == 0) {
            Toast.makeText(this, "Connection Failed.", Toast.LENGTH_LONG).show();
        } else if (!list.get(0).get("resultStr").equals("SUCCESS")) {
            Toast.makeText(this, list.get(0).get("resultStr"), Toast.LENGTH_LONG).show();
        } else {
            Intent mainActivity = new Intent(this, ActivityMain.class);
            mainActivity.putExtra("sessionID", task.getSessionID());
            startActivity(mainActivity);
        }
    }
}
