/*
 * Callback that receives a finished XMLRetreiveTask and its parsed rows, or null on failure.
 */
package com.dormelor.gms.communication;

import java.util.ArrayList;
import java.util.HashMap;

public interface TaskListener {  
    public abstract void onTaskCompleted(XMLRetreiveTask task, 
    		ArrayList<HashMap<String, String>> list);
}
