package com.dormelor.gms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.dormelor.gms.communication.XMLRetreiveTask;
import com.dormelor.gms.fragment.FragmentLoginReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void loginOpensMainScreenWithTheSession() throws Exception {
        ActivityMain main = AppDriver.logIn("admin", "admin123");

        String sessionID = main.getIntent().getStringExtra("sessionID");
        assertNotNull(sessionID);
        assertEquals(3, AppDriver.rows(sessionID, XMLRetreiveTask.XMLPage.USER).size());
        FragmentLoginReport form = (FragmentLoginReport)main.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(sessionID, form.getArguments().getString("sessionID"));
    }

    @Test
    public void emptyFieldOrWrongPasswordStaysOnLogin() throws Exception {
        Activity login = AppDriver.launch();

        AppDriver.type(login, "admin", "");
        assertEquals("This field is required.", ((EditText)login.findViewById(R.id.txtPassword)).getError().toString());

        AppDriver.type(login, "admin", "wrong");
        AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong username or password.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
