/*
 * Screen with two buttons, shown from the anne layout: the home button closes the activity, and
 * the back button opens the system details page for this app. If no activity can handle that page,
 * it opens the general application-settings list instead.
 */
package com.obdeza.phu_abookn;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class anne extends Activity {

	
	/**
	 * Static, so these hold the buttons of the most recently created instance.
	 */
	static Button backbutton;
	static Button homebutton;
	/** 호출되면 제일 처음으로 작동한다 . */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.anne);

        backbutton = findViewById(R.id.backbutton);
        homebutton = findViewById(R.id.homebutton);
       
        homebutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Calls the finish override below, which only delegates to Activity.finish.
				anne.this.finish();
			}
		});

        // 이 앱의 설정 화면을 연다
        backbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PackageInfo pi = null;
				try {
					 // Looks up this app's own package; on NameNotFoundException pi stays null and
					 // the click does nothing.
					 pi = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);	    
				} catch (PackageManager.NameNotFoundException e) {
				}
			    if( pi != null ) {
			        String packagename = pi.packageName;
			        try {
			        	Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			            // The "package:" URI selects which app's details page the settings screen
			            // shows.
			            intent.setData( Uri.parse("package:" + packagename) );
			            startActivity(intent);
			        }catch(ActivityNotFoundException e ){
			        	
						// Fallback opens the settings list of installed applications instead of
						// one app's page.
						Intent intent = new Intent();
						intent.setAction(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
						startActivity(intent);
			        }
			    }
			}
		});
    }
  
    
    /** 액티비티가 완전히 소멸되기직전  */
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
    public void finish() {
		super.finish();
	}
    
    /** 액티비티가 중지 되어 있다가 다시 활성화 될때 */
    @Override
    public void onResume() {
    	super.onResume();
    }
}
