package com.dormelor.gms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dormelor.gms.communication.XMLRetreiveTask.XMLPage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GateCommandTest {

    @Test
    public void openGateIsCarriedOutAsAnEventOfItsGate() throws Exception {
        String sessionID = AppDriver.session("bob", "bob123");
        String today = new SimpleDateFormat("yyyy-M-d").format(new Date());

        for (HashMap<String, String> gate : AppDriver.rows(sessionID, XMLPage.GATE).subList(0, 2)) {
            Object[] answer = AppDriver.send(sessionID, XMLPage.OPENGATE,
                    "vehicleId", gate.get("vehicleId"), "digitaloutputno", gate.get("digitaloutputno"));
            assertEquals(null, answer[1]);

            boolean listed = false;
            for (HashMap<String, String> row : AppDriver.rows(sessionID, XMLPage.EVENTREPORT, "selectedGate", gate.get("vehicleId"),
                    "datebox1", today + " 00:00:00", "datebox2", today + " 23:59:59"))
                listed |= row.get("user").equals("bob") && row.get("event").equals(gate.get("digitaloutputname"))
                        && row.get("displayname").equals(gate.get("displayname"));
            assertTrue(listed);
        }
    }
}
