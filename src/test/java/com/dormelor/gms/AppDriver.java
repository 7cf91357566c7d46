package com.dormelor.gms;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dormelor.gms.communication.XMLRetreiveTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.GmsServer;

/**
 * Runs the app under Robolectric against the stand-in server as a user would: from the launcher
 * that the manifest names, waiting for the answers of the server.
 */
final class AppDriver {

    private AppDriver() {
    }

    /** Starts the stand-in and the activity that the manifest launches. */
    static Activity launch() throws Exception {
        GmsServer.start();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dormelor.gms");
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, launcher).setup().get();
    }

    /** Types the username and password into the login screen and presses its button. */
    static void type(Activity login, String username, String password) {
        ((EditText)login.findViewById(R.id.txtUsername)).setText(username);
        ((EditText)login.findViewById(R.id.txtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    /** Logs in from the launcher and opens the main screen it starts. */
    static ActivityMain logIn(String username, String password) throws Exception {
        return logIn(launch(), username, password);
    }

    /** Logs in on the given login screen and opens the main screen it starts. */
    static ActivityMain logIn(Activity login, String username, String password) {
        type(login, username, password);
        return Robolectric.buildActivity(ActivityMain.class, started(login)).setup().get();
    }

    /** The activity that the given one starts next. */
    static Intent started(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The form of the tab that the main screen shows. */
    static View form(ActivityMain main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
    }

    /** Logs in through XMLRetreiveTask and gives the session id that the task kept. */
    static String session(String username, String password) throws Exception {
        GmsServer.start();
        return (String)send(null, XMLRetreiveTask.XMLPage.LOGIN, "username", username, "password", password)[0];
    }

    /** Sends one request as the app does and gives the session id and the rows its listener got. */
    static Object[] send(String sessionID, XMLRetreiveTask.XMLPage page, String... params) {
        ArrayList<NameValuePair> qparams = new ArrayList<NameValuePair>();
        for (int i = 0; i < params.length; i += 2)
            qparams.add(new BasicNameValuePair(params[i], params[i + 1]));
        final Object[] answer = new Object[3];
        new XMLRetreiveTask((task, list) -> {
            answer[0] = task.getSessionID();
            answer[1] = list;
            answer[2] = true;
        }, sessionID, page, qparams).execute();
        waitFor(() -> answer[2] != null);
        return answer;
    }

    @SuppressWarnings("unchecked")
    static ArrayList<HashMap<String, String>> rows(String sessionID, XMLRetreiveTask.XMLPage page, String... params) {
        return (ArrayList<HashMap<String, String>>)send(sessionID, page, params)[1];
    }

    /** Lets the main looper run until done holds, for at most 20 seconds. */
    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }
}
