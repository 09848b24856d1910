/*
 * Builds the settings screen. A bottom bar of image buttons replaces this screen with the map,
 * locations or favorites screen. One button deletes locally cached map images and confirms with a
 * toast, another opens language selection, and a text link opens an email chooser addressed to
 * support; an ad banner is added below. Each navigation starts the target and finishes this
 * activity, and back also goes to the map. Any exception while building the screen restarts the
 * app from its Sailing entry activity.
 */
package com.miravel.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.miravel.MobApplication;
import com.miravel.R;
import com.miravel.Sailing;

public class SettingsScreen extends BaseScreen 
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		try
		{
			super.onCreate(savedInstanceState);
	        setContentView(R.layout.settingsscreen);
	        // Hides any soft keyboard left open by the previous screen, using the token of this
	        // window.
	        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(getWindow().getAttributes().token, 0);
	        
	        ImageButton btn_map = (ImageButton)findViewById(R.id.ButtonMap);
	    	btn_map.setOnClickListener(new View.OnClickListener() 
	    	{
	    		public void onClick(View v) 
	    		{
	    			// Each tab starts its target and then finishes this activity, so screens
	    			// replace one another rather than stacking.
	    			Intent myIntent = new Intent(v.getContext(), MapScreen.class);
	                startActivityForResult(myIntent, 0);
	                finish();
	    		}
	    	});
	    	
	    	ImageButton btn_locations = (ImageButton)findViewById(R.id.ButtonLocations);
		    btn_locations.setOnClickListener(new View.OnClickListener() 
		    {
	    		public void onClick(View v) 
	    		{
	    			Intent myIntent = new Intent(v.getContext(), LocationsScreen.class);
	                startActivityForResult(myIntent, 0);
	                finish();
	    		}
	    	});
		    
		    ImageButton btn_favorites= (ImageButton)findViewById(R.id.ButtonFavorites);
		    btn_favorites.setOnClickListener(new View.OnClickListener() 
		    {
	    		public void onClick(View v) 
	    		{
	    			Intent myIntent = new Intent(v.getContext(), FavoritesScreen.class);
	                startActivityForResult(myIntent, 0);
	                finish();
	    		}
	    	});
		    
		    ImageButton btn_settings= (ImageButton)findViewById(R.id.ButtonSettings);
		    // The settings tab is only marked selected and gets no listener, since this screen is
		    // already showing.
		    btn_settings.setSelected(true);
		    
		    final Button btn_clearLocalData= (Button)findViewById(R.id.ButtonClearLocalData);
		    btn_clearLocalData.setOnClickListener(new View.OnClickListener() 
		    {
	    		public void onClick(View v) 
	    		{
	    			// Clears the cached map images through the application singleton, then
	    			// confirms with a long toast; this screen stays open.
	    			MobApplication.Instance().deleteLocalMapImages(SettingsScreen.this);
	    			Toast.makeText(SettingsScreen.this, getResources().getString(R.string.str_cachecleared), Toast.LENGTH_LONG).show();
	    		}
	    	});
		    
		    final Button btn_language= (Button)findViewById(R.id.ButtonSelectLanguage);
		    btn_language.setOnClickListener(new View.OnClickListener() 
		    {
	    		public void onClick(View v) 
	    		{
	    			Intent myIntent = new Intent(v.getContext(), LanguageScreen.class);
	                startActivityForResult(myIntent, 0);
	                finish();
	    		}
	    	});
		    
		    TextView txt_email = (TextView)findViewById(R.id.SendEmail);
	        txt_email.setOnClickListener(new View.OnClickListener() 
	        {
	            public void onClick(View view)
	            {
	                // Builds a send intent with a fixed recipient and subject and lets the user
	                // pick the mail app from a chooser; this screen stays open.
	                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	                emailIntent.setType("text/html");
	                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"support@mailhost.example"});
	                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Meteo.gr Sailing (Android)");
	                startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	            }
	        });
	        
	    	//ad view
	        AdView adView = new AdView(this, AdSize.BANNER, MobApplication.Instance().getAdPublisherCode());
	        // The banner is created in code with the publisher code from the application and added
	        // into the Advertisement layout; setTesting(false) requests live ads rather than test
	        // ads.
	        LinearLayout layout = (LinearLayout)findViewById(R.id.Advertisement);
	        layout.addView(adView);
	        AdRequest l_adRequest = new AdRequest();
			l_adRequest.setTesting(false);
			adView.loadAd(l_adRequest);
		}
		catch(Exception e)
        {
			// Any failure during setup, such as a missing view, hands off to the app entry
			// activity instead of leaving a half-built screen.
			RestartApplication();
        }
	}
	
	@Override
	public void onBackPressed() 
	{
		// Back does not return to the previous activity, which was finished; it opens the map
		// screen and closes this one.
		Intent l_intent = new Intent(this, MapScreen.class);
		startActivityForResult(l_intent, 0);
		finish();
	}
	
	private void RestartApplication()
    {
		// Starts the Sailing activity and finishes this one, restarting the app flow from its
		// entry point.
		Intent l_intent = new Intent(this, Sailing.class);
		startActivityForResult(l_intent, 0);
		finish();
    }
}
