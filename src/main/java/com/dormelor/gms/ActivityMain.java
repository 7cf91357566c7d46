package com.dormelor.gms;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.dormelor.gms.fragment.FragmentEventReport;
import com.dormelor.gms.fragment.FragmentLoginReport;

/**
 * The main screen: the login report and the event report forms as two action bar tabs, each
 * fragment created with the session id under "sessionID".
 */
public class ActivityMain extends SherlockFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        addTab(actionBar, R.string.login_report, new FragmentLoginReport());
        addTab(actionBar, R.string.event_report, new FragmentEventReport());
    }

    private void addTab(ActionBar actionBar, int title, Fragment fragment) {
        Bundle args = new Bundle();
        args.putString("sessionID", getIntent().getStringExtra("sessionID"));
        fragment.setArguments(args);
        actionBar.addTab(actionBar.newTab().setText(title).setTabListener(new TabListener(fragment)));
    }

    private static class TabListener implements ActionBar.TabListener {
        private final Fragment fragment;

        TabListener(Fragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            ft.replace(android.R.id.content, fragment);
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }
    }
}
