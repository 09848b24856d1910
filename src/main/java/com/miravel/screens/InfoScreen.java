/*
 * Shows the info layout with a home button. The home button and Back both open the map screen and
 * finish this one. If setup throws, the Sailing screen opens instead.
 */
package com.miravel.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.miravel.R;
import com.miravel.Sailing;

public class InfoScreen extends BaseScreen {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	try
    	{
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.infoscreen);
	                
	        Button btn_home = (Button) findViewById(R.id.ButtonHome);
	        btn_home.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent l_intent = new Intent(v.getContext(), MapScreen.class);
					startActivityForResult(l_intent, 0);
					finish();
				}
			});
    	}
    	catch(Exception e)
    	{
    		RestartApplication();
    	}
    }
    
    @Override
    public void onBackPressed() {
		Intent l_intent = new Intent(this, MapScreen.class);
		startActivityForResult(l_intent, 0);
		finish();
	}
    
    /**
     * Fallback for onCreate's catch: opens Sailing and finishes this screen, so the screen that
     * failed does not stay open behind it.
     */
    private void RestartApplication()
	{
		// close this screen
		Intent l_intent = new Intent(this, Sailing.class);
		startActivityForResult(l_intent, 0);
		finish();
	}
}
