/*
 * Shows the map tab. It builds a MapView inside the layout's map container, wires the tab buttons,
 * picks the title-bar image by language and adds a banner ad. While the screen is in front it
 * listens to GPS and moves the map's pin: onResume starts updates through startGps, and onPause
 * removes them. The location fields are therefore set only after the first onResume. MapView calls
 * back into this activity to open the weather screen when a location group is tapped.
 */
package com.miravel.screens;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.miravel.Logger;
import com.miravel.MobApplication;
import com.miravel.R;
import com.miravel.Sailing;

public class MapScreen extends BaseScreen {
	
	/**
	 * Package-visible drawing surface created in onCreate; the location listener pushes positions
	 * into it.
	 */
	MapView m_mapView;
	private LocationManager m_locationManager;
	private LocationListener m_locationListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.mapscreen);
	
			InputMethodManager imm = (InputMethodManager)getSystemService(
						Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getWindow().getAttributes().token, 0);		
						
			LinearLayout l_mapContainer = (LinearLayout)findViewById(R.id.MapContainer);
	
			// The view is created in code and sized to fill the container. initialize() then draws
			// the map into its offscreen bitmap; until that call the view's onDraw draws nothing.
			m_mapView = new MapView(this);      
			ViewGroup.LayoutParams lParams1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			l_mapContainer.addView(m_mapView, lParams1);
			m_mapView.initialize();		    
	
			ImageButton btn_map = (ImageButton)findViewById(R.id.ButtonMap);
			// Marks the map tab as the current screen; it has no click listener.
			btn_map.setSelected(true);
			
			ImageButton btn_locations = (ImageButton)findViewById(R.id.ButtonLocations);
			btn_locations.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Call locations view
					Intent myIntent = new Intent(view.getContext(), LocationsScreen.class);
					// As with the other tabs, the target starts and this activity finishes, so
					// screens replace one another.
					startActivityForResult(myIntent, 0);
					MapScreen.this.finish();
				}				
			});
	
			ImageButton btn_favorites = (ImageButton)findViewById(R.id.ButtonFavorites);
			btn_favorites.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Call favorites view
					Intent myIntent = new Intent(view.getContext(), FavoritesScreen.class);
					startActivityForResult(myIntent, 0);		
					MapScreen.this.finish();
				}				
			});
			
			ImageButton btn_settings = (ImageButton)findViewById(R.id.ButtonSettings);
			btn_settings.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Call settings view
					Intent myIntent = new Intent(view.getContext(), SettingsScreen.class);
					startActivityForResult(myIntent, 0);					
					MapScreen.this.finish();
				}				
			});
			
			ImageButton btn_info = (ImageButton)findViewById(R.id.ButtonInfo);
			btn_info.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Call info view
					Intent myIntent = new Intent(view.getContext(), InfoScreen.class);
					startActivityForResult(myIntent, 0);
					MapScreen.this.finish();
				}
			});
			
			// For any language other than "el" the title bar background is swapped for the English
			// image; "el" keeps the layout's own image.
			if(!MobApplication.Instance().getLanguage().equalsIgnoreCase("el"))
			{
				// replace image title bar
				ImageView img_title = (ImageView)findViewById(R.id.MainTitleBar);     
				img_title.setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebar_en));
			}
			
		    // Create the adView
		    AdView adView = new AdView(this, AdSize.BANNER, MobApplication.Instance().getAdPublisherCode());

		    // Lookup your LinearLayout
		    LinearLayout layout = (LinearLayout)findViewById(R.id.Advertisement);

		    // Add the adView
		    layout.addView(adView);

		    // Initiate a generic request to load it with an ad
		    AdRequest l_adRequest = new AdRequest();
		    l_adRequest.setTesting(false);
		    adView.loadAd(l_adRequest);
		}
		catch (Exception ex)
		{
			// A failure during setup restarts from the start activity.
			RestartApplication();
		}			
	}	
	
	/**
	 * Reads the last known GPS fix so the pin can appear at once, then registers for GPS updates
	 * at most every 10000 ms and 10 m. Each onResume creates a new listener, and onPause removes
	 * the listener from the preceding call. Errors are logged, and the pin stays where it was.
	 */
	private void startGps()
	{
		try
		{		
	        // Get location manager
	        m_locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
	
			// create location listener
			m_locationListener = new MyLocationListener();
			
			// read last known location by gps
			Location l_location = m_locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			// getLastKnownLocation returns null when no fix is known yet; the pin then waits for
			// the first update.
			if(l_location != null)
			{			
				m_mapView.updatePinPosition(l_location.getLongitude(), l_location.getLatitude());				
			}
			
			// register gps listener (for gps only)
			m_locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10, m_locationListener);
		}
		catch (Exception ex)
		{
			Logger.Instance().error("error starting gps", ex, this);
		}        
	}
	
	public void onResume()
	{
		super.onResume();

		startGps();
	}
	
	public void onPause()
	{
		super.onPause();
		
		// Stops updates when leaving the foreground, using the manager and listener stored by
		// startGps during the preceding onResume.
		m_locationManager.removeUpdates(m_locationListener);
	}
	
	/**
	 * Opens the weather screen for whichever group is active and finishes the map.
	 */
	public void goToWeatherScreen()
	{
		// Call Weather screen
		Intent myIntent = new Intent(this, WeatherScreen.class);
		startActivityForResult(myIntent, 0);
		MapScreen.this.finish();		
	}
	
    // Define a listener that responds to location updates
    private class MyLocationListener implements LocationListener {

		/**
		 * Each fix moves the pin; exceptions thrown while updating the view are caught and
		 * ignored.
		 */
		@Override
		public void onLocationChanged(Location loc) {
			try
			{
	            // update map
	            m_mapView.updatePinPosition(loc.getLongitude(), loc.getLatitude());
			}
			catch(Exception ex)
			{
				
			}
		}

		/**
		 * Provider and status changes are ignored; only position updates are used.
		 */
		@Override
		public void onProviderDisabled(String provider) {					
		}

		@Override
		public void onProviderEnabled(String provider) {					
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {					
		}

    };  	
    
    /**
     * Null until startGps has run in the first onResume.
     */
    public LocationManager getLocationManager()
    {
    	return m_locationManager;
    }
    
	/**
	 * Starts the start activity and finishes the map; only the setup failure path in onCreate
	 * calls it.
	 */
	private void RestartApplication()
	{
		// Restart the application
		Intent l_intent = new Intent(this, Sailing.class);
		startActivityForResult(l_intent, 0);
		MapScreen.this.finish();
	}
}
