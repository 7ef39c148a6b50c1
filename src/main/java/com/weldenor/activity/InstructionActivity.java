/*
 * Shows a help text whose links can be tapped. Back returns to the main activity.
 */
package com.weldenor.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.widget.TextView;

import com.weldenor.R;

import java.util.Locale;

public class InstructionActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instruction_activity);
		TextView t2 = (TextView) findViewById(R.id.textView1);
		
		// Without a LinkMovementMethod, links in the text would show but not respond to taps.
		t2.setMovementMethod(LinkMovementMethod.getInstance());
		
		Configuration sysConfig = getResources().getConfiguration();
		Locale locale = sysConfig.locale; // системная локаль в приоритете
		// Makes the configured locale the process-wide default used by locale-aware formatting.
		Locale.setDefault(locale);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	
        	Intent intent = new Intent(InstructionActivity.this,
					PanicsoundActivity.class);
			// CLEAR_TOP drops any activities stacked above the existing main screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("finish", true);
			InstructionActivity.this.startActivity(intent);
			InstructionActivity.this.finish();
            
        }
        return super.onKeyDown(keyCode, event);
    }
	
	
}
