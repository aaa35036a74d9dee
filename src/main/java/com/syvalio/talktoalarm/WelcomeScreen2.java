/*
 * Shows the second welcome page, whose button opens MainActivity with a slide animation and
 * finishes this activity, so back does not return here.
 */
package com.syvalio.talktoalarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class WelcomeScreen2 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcometwo);

		Button btnNext = (Button) findViewById(R.id.btnsecond);

		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent MainScr = new Intent(WelcomeScreen2.this,MainActivity.class);
		         startActivity(MainScr);
		         overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		          finish();
			}	
		});

	}
}
