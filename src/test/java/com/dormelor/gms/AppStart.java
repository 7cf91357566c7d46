package com.dormelor.gms;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): runs the app under Robolectric, the phone's stand-in here, from the launcher
 * that the manifest names, against the stand-in server in stubs/, and prints what the screens show:
 * the login screen, then the main screen after logging in as admin. Not a test: exec:exec runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity login = AppDriver.launch();
        print(login);
        ActivityMain main = AppDriver.logIn(login, "admin", "admin123");
        ListView users = (ListView)AppDriver.form(main).findViewById(R.id.listUserCheckbox);
        AppDriver.waitFor(() -> users.getChildCount() > 0);
        print(main);
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof EditText)
            System.out.println("[" + ((EditText)view).getText() + "] (" + ((EditText)view).getHint() + ")");
        else if (view instanceof TextView && ((TextView)view).getText().length() > 0)
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView)view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
                print(((ViewGroup)view).getChildAt(i));
    }
}
