/*
 * Shows one student's details from the intent extras: uname, classname, and the sclass and stime
 * arrays joined pairwise into one text with a "code  time" line per index.
 */
package com.obdeza.phu_abookn;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * One student's detail: the name line from sub32, the class name, and one line per class code with
 * its time.
 */
public class sangsenew2 extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sangsenew2);

        Bundle extras = getIntent().getExtras();
        String[] sclass = extras.getStringArray("sclass");
        String[] stime = extras.getStringArray("stime");

        String lines = "";
        // The arrays are paired by index, so stime needs at least as many entries as sclass. Two
        // entries give "A  t1\nB  t2", with no trailing newline.
        for (int i = 0; i < sclass.length; i++) {
            lines = lines + (i > 0 ? "\n" : "") + sclass[i] + "  " + stime[i];
        }

        ((TextView) findViewById(R.id.uname)).setText(extras.getString("uname"));
        ((TextView) findViewById(R.id.classname)).setText(extras.getString("classname"));
        ((TextView) findViewById(R.id.classlist)).setText(lines);
    }
}
