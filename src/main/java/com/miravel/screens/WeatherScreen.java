/*
 * Shows weather for the active location group over a series of three-hour forecast steps. On
 * create it returns to the map if no group is active. Otherwise it fills the shared list of
 * weather result sets in the application content, selects the first set, and adds a WeatherView
 * that draws the active set. A vertical seek bar picks which set is active, and three buttons
 * switch the view between wind, temperature and pressure with a matching legend. GPS updates run
 * between onResume and onPause and move the view's pin.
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
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.miravel.Logger;
import com.miravel.MobApplication;
import com.miravel.R;
import com.miravel.Sailing;
import com.miravel.WeatherDisplayType;
import com.miravel.entities.WeatherResultSet;
import com.miravel.verticalseekbar.VerticalSeekBar;

import java.util.Calendar;

public class WeatherScreen extends BaseScreen 
{
	/**
	 * Package-visible view that draws the active result set; the seek bar and display buttons tell
	 * it to redraw.
	 */
	WeatherView m_weatherView;
	private LocationManager m_locationManager;
	private LocationListener m_locationListener;
	private VerticalSeekBar m_seekBar;
	/**
	 * Index of the result set last chosen by dragging the seek bar, exposed through
	 * getSeekBarPosition.
	 */
	private int m_seekBarPosition;
	/**
	 * Whether the seek bar panel is shown; tapping the weather area toggles it.
	 */
	private boolean m_seekBarIsVisible;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		try
		{
			super.onCreate(savedInstanceState);
			
			//if no location group is active go back to main
			if(MobApplication.Instance().getActiveLocationGroup() == null)
			{
	    		// Without an active group there is nothing to title or draw, so the screen hands
	    		// off to the map and stops here.
	    		goToMain();
	    		return;
			}
					
	        setTitle(MobApplication.Instance().getActiveLocationGroup().getLocName());
	        
	        setContentView(R.layout.weatherscreen);
	        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(getWindow().getAttributes().token, 0);
	        
	        //setup time seekbar
	        setupSeekBar();
	        
	        // setupSeekBar has already run at this point, so the result-set list and the active
	        // set are filled before the weather view is created and initialize is called.
	        hideWaitingMessage();
	        LinearLayout l_weatherContainer = (LinearLayout)findViewById(R.id.WeatherContainer);
	        m_weatherView = new WeatherView(this);
	        ViewGroup.LayoutParams lParams1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
	        l_weatherContainer.addView(m_weatherView, lParams1);
	        m_weatherView.initialize();
	        
	        final ImageButton btn_addToFavorites= (ImageButton)findViewById(R.id.ButtonAddToFavorites);
	        final ImageButton btn_temperature= (ImageButton)findViewById(R.id.ButtonTemperature);
	        final ImageButton btn_wind= (ImageButton)findViewById(R.id.ButtonWind);
	        final ImageButton btn_pressure= (ImageButton)findViewById(R.id.ButtonPressure);
	        final VerticalSeekBar sb_time = (VerticalSeekBar)findViewById(R.id.seekBarTime); 
	        m_seekBar = sb_time;
	        final TextView txt_timeDescr = (TextView)findViewById(R.id.TextViewSeekBar);
	        final ImageView img_legend = (ImageView)findViewById(R.id.ImageLegend);
	        final LinearLayout lytSeekbar = (LinearLayout)findViewById(R.id.LayoutBarTime);
	        
	        //favorites icon
	        boolean l_isFavorite = false;
	        // The favorites icon shows as added when any favorite group has the same ID as the
	        // active group; the loop stops at the first match.
	        for(int i=0;i<MobApplication.Instance().getContent().getFavoriteLocationGroups().size();i++)
	        {
	        	if(MobApplication.Instance().getContent().getFavoriteLocationGroups().get(i).getID() == MobApplication.Instance().getActiveLocationGroup().getID())
	        	{
	        		l_isFavorite = true;
	        		break;
	        	}
	        }
	        if(l_isFavorite)
	        {
	        	btn_addToFavorites.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_addedfavorite));
	        }
	        else
	        {
	            btn_addToFavorites.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_addfavorite));
	        }
	        
	        //icon bar
	        btn_wind.setSelected(true);
	        // Wind is the starting display, so only the wind button is selected here and the wind
	        // legend is shown.
	        btn_pressure.setSelected(false);
	        btn_temperature.setSelected(false);
	        img_legend.setBackgroundDrawable(getResources().getDrawable(R.drawable.windlegend));
	        
	        m_seekBarIsVisible = true;
	        lytSeekbar.setVisibility(LinearLayout.VISIBLE);
	        // Tapping the weather area flips m_seekBarIsVisible and either shows the seek bar
	        // panel or sets it to GONE, which also frees its layout space.
	        l_weatherContainer.setOnClickListener(new View.OnClickListener() 
	        {
	            public void onClick(View v) 
	            {
	            	m_seekBarIsVisible = !m_seekBarIsVisible;
	            	if(m_seekBarIsVisible)
	            	{
	            		lytSeekbar.setVisibility(LinearLayout.VISIBLE);
	            	}
	            	else
	            	{
	            		lytSeekbar.setVisibility(LinearLayout.GONE);
	            	}
	            }
	        });
	        
	        //set button click events
	        btn_temperature.setOnClickListener(new View.OnClickListener() 
	        {
	            public void onClick(View v) 
	            {
	            	// The three display buttons act as one choice: each selects itself, clears the
	            	// other two, switches the view's display type and swaps in its own legend.
	            	btn_temperature.setSelected(true);
	            	btn_wind.setSelected(false);
	            	btn_pressure.setSelected(false);
	            	m_weatherView.setDisplayType(WeatherDisplayType.WDT_TEMPERATURE);
	            	img_legend.setBackgroundDrawable(getResources().getDrawable(R.drawable.temperaturelegend));
	            }
	        });
	        
	        btn_wind.setOnClickListener(new View.OnClickListener() 
	        {
	            public void onClick(View v) 
	            {
	            	btn_temperature.setSelected(false);
	            	btn_wind.setSelected(true);
	            	btn_pressure.setSelected(false);
	            	m_weatherView.setDisplayType(WeatherDisplayType.WDT_WIND);
	            	img_legend.setBackgroundDrawable(getResources().getDrawable(R.drawable.windlegend));
	            }
	        });
	        
	        btn_pressure.setOnClickListener(new View.OnClickListener() 
	        {
	            public void onClick(View v) 
	            {
	            	btn_temperature.setSelected(false);
	            	btn_wind.setSelected(false);
	            	btn_pressure.setSelected(true);
	            	m_weatherView.setDisplayType(WeatherDisplayType.WDT_PRESSURE);
	            	img_legend.setBackgroundDrawable(getResources().getDrawable(R.drawable.pressurelegend));
	            }
	        });
	        
	        btn_addToFavorites.setOnClickListener(new View.OnClickListener() 
	        {
	            public void onClick(View v) 
	            {
	            	// Adds the active group to favorites through the application and switches the
	            	// icon to its added state.
	            	MobApplication.Instance().addToFavorites(WeatherScreen.this, MobApplication.Instance().getActiveLocationGroup());
	            	btn_addToFavorites.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_addedfavorite));
	            }
	        });

			sb_time.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener()
			{
				public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) 
				{
					// Only user drags change the active set; the setProgress call in setupSeekBar
					// does not.
					if(fromUser)
					{
						int lDataSize = MobApplication.Instance().getContent().GetWeatherResultSets().size();
						if(lDataSize > 0)
						{
							// The bar is inverted, so progress 100 at the top means step 0. With 8
							// sets the step width is 100 / 8 = 12, so progress 70 gives 100 - 70 =
							// 30 and floor(30 / 12) = 2, the third set.
							int lCurProgress = 100 - sb_time.getProgress();
							int l_dataStepWidth = 100 / lDataSize;
							int l_dataPosition = (int)Math.floor((double)lCurProgress / (double)l_dataStepWidth);
							if(l_dataPosition < 0) l_dataPosition = 0;
							m_seekBarPosition = l_dataPosition;
							// At progress 0 the same 8 sets give floor(100 / 12) = 8, past the
							// last index 7, so this check leaves the active set unchanged;
							// m_seekBarPosition has already been set to 8 above.
							if(MobApplication.Instance().getContent().GetWeatherResultSets().size() - 1 >= l_dataPosition)
							{
								// Makes the chosen set active in the application, shows its
								// description beside the bar and asks the weather view to redraw.
								MobApplication.Instance().setActiveWeatherResultSet(MobApplication.Instance().getContent().GetWeatherResultSets().get(l_dataPosition));
								txt_timeDescr.setText(MobApplication.Instance().getActiveWeatherResultSet().getDescription());
								txt_timeDescr.postInvalidate();
								m_weatherView.displayChanged();
							}
						}
					}
				}
				public void onStopTrackingTouch(VerticalSeekBar seekBar)
				{
				}
				public void onStartTrackingTouch(VerticalSeekBar seekBar)
				{
				}
			});
	    	
	    	//ad
			AdView adView = new AdView(this, AdSize.BANNER, MobApplication.Instance().getAdPublisherCode());
	        // Adds a banner built with the application's publisher code into the Advertisement
	        // layout and requests a live ad.
	        LinearLayout layout = (LinearLayout)findViewById(R.id.Advertisement);
	        layout.addView(adView);
	        AdRequest l_adRequest = new AdRequest();
	        l_adRequest.setTesting(false);
	        adView.loadAd(l_adRequest);
		}
		catch(Exception e)
        {
			RestartApplication();
        }
	}
	
	/**
	 * The waiting overlay is a frame in the layout; these public helpers show it, hide it with
	 * GONE, or change its text.
	 */
	public void showWaitingMessage()
    {
		FrameLayout waitBar = (FrameLayout) findViewById(R.id.ProgressBarWeather);
		waitBar.setVisibility(View.VISIBLE);
    }
	
    public void hideWaitingMessage()
    {
    	FrameLayout waitBar = (FrameLayout) findViewById(R.id.ProgressBarWeather);
		waitBar.setVisibility(View.GONE);
    }
    
    public void updateWaitingMessage(String a_text)
    {
    	TextView txtWait =  (TextView) findViewById(R.id.ProgressTextWeather);
		txtWait.setText(a_text);
    }
    
    /**
     * Forwards each GPS fix to the weather view as longitude then latitude; any exception from the
     * view is swallowed so later fixes are still handled.
     */
    private class MyLocationListener implements LocationListener{

		@Override
		public void onLocationChanged(Location loc) {
			try{
	    		m_weatherView.updatePinPosition(loc.getLongitude(), loc.getLatitude());
	    	}
	    	catch(Exception e){}
		}

		@Override
		public void onProviderDisabled(String provider) {}

		@Override
		public void onProviderEnabled(String provider) {}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}
    	
    }
    
    private void startGps()
    {
    	try
    	{
    		m_locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
    		m_locationListener = new MyLocationListener();
    		// Asks for GPS fixes no more often than every 10 seconds (1000*10 ms) and only after
    		// at least 10 metres of movement.
    		m_locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 1000*10, 10, m_locationListener);
    	}
    	catch(Exception ex)
    	{
    		// A failure is logged rather than rethrown, so the screen still runs without location
    		// updates.
    		Logger.Instance().error("error starting gps", ex, this);
    	}
    }
    
    @Override
	public void onResume() 
    {
		super.onResume();
    	// GPS listening runs only while the screen is in the foreground: it is registered here on
    	// each resume and removed in onPause.
    	startGps();
	}
    
	@Override
	public void onPause() 
	{
		super.onPause();
		
		// Removes the listener registered in startGps so no fixes arrive while paused.
		m_locationManager.removeUpdates(m_locationListener);
	}
    
    private void goToMain()
    {
    	// Opens the map screen and finishes this one, so back from the map does not return here.
    	Intent l_intent = new Intent(this, MapScreen.class);
		startActivityForResult(l_intent, 0);
		finish();
    }
    
    private void RestartApplication()
    {
		Intent l_intent = new Intent(this, Sailing.class);
		startActivityForResult(l_intent, 0);
		finish();
    }
    
    private void setupSeekBar()
	{
    	//build three-hourly weather result sets and set up the time seekbar
        Calendar l_calendar = Calendar.getInstance();
	    // Both calendars start from the current time: l_calendar gives each set's ID, and
	    // l_calDisplay, two hours later, gives the text shown to the user.
	    Calendar l_calDisplay = Calendar.getInstance();
        l_calendar.set(Calendar.MINUTE, 0);
        l_calendar.set(Calendar.SECOND, 0);
        l_calDisplay.set(Calendar.MINUTE, 0);
        l_calDisplay.set(Calendar.SECOND, 0);
	    // Calendar.HOUR is the 12-hour field (0 to 11), and since 12 is a multiple of 3, stepping
	    // back to a multiple of 3 also aligns the 24-hour time. At 14:37 HOUR is 2, so the loop
	    // steps back twice to 12:00.
	    while (l_calendar.get(Calendar.HOUR) % 3 != 0) 
		{
	    	l_calendar.add(Calendar.HOUR, -1);
		}
	    while (l_calDisplay.get(Calendar.HOUR) % 3 != 0) 
		{
	    	l_calDisplay.add(Calendar.HOUR, -1);
		}
	    // The display time is two hours past the ID time, so the 12:00 step above is shown as
	    // 14:00.
	    l_calDisplay.add(Calendar.HOUR, 2);
	    
	    // The shared list is cleared first, so each creation rebuilds it from the current time
	    // instead of appending to it.
	    MobApplication.Instance().getContent().GetWeatherResultSets().clear();
	    
	    String l_hour;
	    String l_hourDisplay;
		for (int i = 0; i < MobApplication.Instance().getNumberOfWeatherResultSets(); i++) 
		{
			// Each set after the first is three hours later; the first uses the rounded time
			// unchanged.
			if(i>0)
			{
				l_calendar.add(Calendar.HOUR, 3);
				l_calDisplay.add(Calendar.HOUR, 3);
			}
			
			// Converts the 12-hour field to a 24-hour hour by adding 12 for PM, so 2 PM becomes
			// "14" and noon, where HOUR is 0, becomes "12".
			if(l_calendar.get(Calendar.AM_PM) == Calendar.AM)
			{
				l_hour = String.format("%02d", l_calendar.get(Calendar.HOUR));
			}
			else
			{
				l_hour = String.format("%02d", l_calendar.get(Calendar.HOUR) + 12);
			}
			if(l_calDisplay.get(Calendar.AM_PM) == Calendar.AM)
			{
				l_hourDisplay = String.format("%02d", l_calDisplay.get(Calendar.HOUR));
			}
			else
			{
				l_hourDisplay = String.format("%02d", l_calDisplay.get(Calendar.HOUR) + 12);
			}
			WeatherResultSet l_wres = new WeatherResultSet();
			// The ID is a fourteen-digit string of year, month (+1 because Calendar months start
			// at 0), day, 24-hour hour, minute and second; minutes and seconds are 00 because both
			// were zeroed above.
			l_wres.setID(
				String.format("%04d", l_calendar.get(Calendar.YEAR)) +
				String.format("%02d", l_calendar.get(Calendar.MONTH) + 1) +
				String.format("%02d", l_calendar.get(Calendar.DAY_OF_MONTH)) +
				l_hour +
				String.format("%02d", l_calendar.get(Calendar.MINUTE)) +
				String.format("%02d", l_calendar.get(Calendar.SECOND)));
			// The description reads day/month/year then hours:minutes from the display calendar,
			// so the 12:00 ID step is labelled 14:00.
			l_wres.setDescription(
				String.format("%02d", l_calDisplay.get(Calendar.DAY_OF_MONTH)) + "/" +
				String.format("%02d", l_calDisplay.get(Calendar.MONTH) + 1) + "/" +
				String.format("%04d", l_calDisplay.get(Calendar.YEAR)) + " " +
				l_hourDisplay + ":" +
				String.format("%02d", l_calDisplay.get(Calendar.MINUTE))
			);
			
			MobApplication.Instance().getContent().GetWeatherResultSets().add(l_wres);
		}
		if(MobApplication.Instance().getContent().GetWeatherResultSets().size() > 0)
        {
			// The first and earliest set becomes active, matching the seek bar starting at its
			// top.
			MobApplication.Instance().setActiveWeatherResultSet(MobApplication.Instance().getContent().GetWeatherResultSets().get(0));
        }

		VerticalSeekBar sb_time = (VerticalSeekBar)findViewById(R.id.seekBarTime);
		final TextView txt_timeDescr = (TextView)findViewById(R.id.TextViewSeekBar);
        if(MobApplication.Instance().getContent().GetWeatherResultSets().size() > 0)
        {
        	// With data the bar spans 0 to 100 and starts at 100, the top, which the listener maps
        	// to step 0; with no data both values are 0.
        	sb_time.setMax(100);
        	sb_time.setProgress(100);
        }
        else
        {
        	sb_time.setMax(0);
        	sb_time.setProgress(0);
        }
        // Shows the first set's description as the initial label beside the bar.
        txt_timeDescr.setText(MobApplication.Instance().getContent().GetWeatherResultSets().get(0).getDescription());
	}

    /**
     * These accessors expose the location manager, the seek bar and the last chosen step to other
     * code; the location manager is null until startGps has run.
     */
    public LocationManager getLocationManager()
    {
    	return m_locationManager;
    }
    
    public VerticalSeekBar getSeekBar()
    {
    	return m_seekBar;
    }
    
    public int getSeekBarPosition()
    {
    	return m_seekBarPosition;
    }

	@Override
	public void onBackPressed() 
	{
		// Calls randKey on the application before leaving for the map screen.
		MobApplication.Instance().randKey();
		goToMain();
	}
}
