/*
 * Gates the first-run welcome: on the first launch it records the welcome as shown in the default
 * shared preferences and waits for the button to open WelcomeScreen2. On later launches it opens
 * MainActivity at once and finishes. The flag is written before any tap, so leaving without
 * tapping still skips the welcome next time.
 */
package com.syvalio.talktoalarm;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

public class WelcomeScreen1 extends Activity {
	
	final String welcomeScreenShownPref = "welcomeScreenShown";
	SharedPreferences mPrefs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcomeone);
		
		Button btnOne = (Button) findViewById(R.id.btnfirst);
	
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		final 	Boolean welcomeScreenShown = mPrefs.getBoolean(welcomeScreenShownPref, false);
		System.out.println("welcomeScreen=============>>>"+welcomeScreenShown);

		if (!welcomeScreenShown) {
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putBoolean(welcomeScreenShownPref, true);
			editor.commit();
		}

		btnOne.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// welcomeScreenShown is read once in onCreate, so the button only acts on the first
			// launch; on later launches the redirect below finishes this activity.
			if (!welcomeScreenShown) {
				Intent i = new Intent(WelcomeScreen1.this, WelcomeScreen2.class);
				startActivity(i);   
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				finish();
				}
			}
		});
		
		if (welcomeScreenShown){
			Intent MainScr = new Intent(this,MainActivity.class);
		         startActivity(MainScr);
		         overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		          finish();
		}

	}
}
