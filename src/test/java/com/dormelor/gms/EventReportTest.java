package com.dormelor.gms;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.dormelor.gms.communication.XMLRetreiveTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EventReportTest {

    private ActivityMain main;
    private View form;

    @Before
    public void openEventTab() throws Exception {
        main = AppDriver.logIn("admin", "admin123");
        main.getSupportActionBar().setSelectedNavigationItem(1);
        form = AppDriver.form(main);
        // the stand-in ends its three gates with a vehicleId of -1, which is no gate
        AppDriver.waitFor(() -> spinner().getCount() == 3);
    }

    @Test
    public void showReportListsTheOneEventOfTheChosenGate() {
        String sessionID = main.getIntent().getStringExtra("sessionID");
        HashMap<String, String> gate = AppDriver.rows(sessionID, XMLRetreiveTask.XMLPage.GATE).get(2);
        AppDriver.send(sessionID, XMLRetreiveTask.XMLPage.OPENGATE,
                "vehicleId", gate.get("vehicleId"), "digitaloutputno", gate.get("digitaloutputno"));
        spinner().setSelection(2);
        text(R.id.txtEventStartTime).setText("00:00");
        text(R.id.txtEventEndTime).setText("23:59");

        form.findViewById(R.id.btnShowReport).performClick();
        Intent report = AppDriver.started(main);

        @SuppressWarnings("unchecked")
        ArrayList<HashMap<String, String>> rows = (ArrayList<HashMap<String, String>>)report.getSerializableExtra("Result");
        assertEquals(1, rows.size());
        assertEquals(gate.get("displayname") + " " + gate.get("digitaloutputname") + " admin",
                rows.get(0).get("displayname") + " " + rows.get(0).get("event") + " " + rows.get(0).get("user"));
        ActivityEventReport shown = Robolectric.buildActivity(ActivityEventReport.class, report).setup().get();
        assertEquals(1, shown.getListAdapter().getCount());
    }

    @Test
    public void emptyFieldNoResultOrErrorOpensNoReport() {
        form.findViewById(R.id.btnShowReport).performClick();
        assertEquals("This field is required.", text(R.id.txtEventStartTime).getError().toString());

        text(R.id.txtEventStartTime).setText("00:00");
        text(R.id.txtEventEndTime).setText("23:59");
        text(R.id.txtEventStartDate).setText("2000-1-1");
        text(R.id.txtEventEndDate).setText("2000-1-2");
        form.findViewById(R.id.btnShowReport).performClick();
        AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No Result.", ShadowToast.getTextOfLatestToast());

        text(R.id.txtEventStartDate).setText("2000-1-x");
        form.findViewById(R.id.btnShowReport).performClick();
        AppDriver.waitFor(() -> "Error Occured.".equals(ShadowToast.getTextOfLatestToast()));
    }

    private Spinner spinner() {
        return (Spinner)form.findViewById(R.id.spinnerGates);
    }

    private EditText text(int id) {
        return (EditText)form.findViewById(id);
    }
}
