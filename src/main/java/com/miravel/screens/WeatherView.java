/*
 * A custom view that draws a square weather map for the active location group, with an optional
 * pin at the last GPS fix. setDisplayType calls randKey, shows a waiting message and starts
 * AsyncLoadData, which loads data for each weather result set in the background. Each progress
 * step runs dataLoaded on the UI thread, which sizes the seekbar, moves the pin and calls drawMap.
 * drawMap paints into the offscreen m_bitmap, and onDraw copies that bitmap, centred, onto the
 * view. initialize must run first, because it creates m_bitmap and m_canvas.
 */
package com.miravel.screens;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.miravel.MobApplication;
import com.miravel.R;
import com.miravel.WeatherDisplayType;
import com.miravel.verticalseekbar.VerticalSeekBar;

public class WeatherView extends View 
{
	/**
	 * Offscreen image of the rendered map; it stays null until initialize runs with an active
	 * location group, and onDraw draws nothing while it is null.
	 */
	private Bitmap m_bitmap;
	private Canvas m_canvas;
	/**
	 * drawMap compares this with the active result set ID and, together with
	 * m_lastDrawnDisplayType, uses it to skip redundant redraws.
	 */
	private String m_lastWeatherDataDrawnId;
	private WeatherDisplayType m_displayType;
	/**
	 * The map is square; its side is the smaller of the available width and height.
	 */
	private int m_weatherMapWidth;
	private int m_weatherMapHeight;
	private double m_pinLongitude;
	private double m_pinLatitude;
	/**
	 * The area the map is centred in: the full screen width, and the screen height less 185 dp.
	 */
	private int m_availableWeatherMapWidth;
	private int m_availableWeatherMapHeight;
	/**
	 * Number of time steps with data: the background thread writes it and drawMap reads it against
	 * the seekbar position.
	 */
	int m_maximumUsefulImages;
	WeatherScreen m_weatherScreen;
	boolean m_shouldDrawPin;
	private WeatherDisplayType m_lastDrawnDisplayType;
	
	public WeatherView(Context context)
	{
		super(context);
		
		m_pinLongitude = 0;
		m_pinLatitude = 0;
		
		// The context must be a WeatherScreen, otherwise this cast throws ClassCastException.
		m_weatherScreen = (WeatherScreen)context;
		
		m_displayType = WeatherDisplayType.WDT_WIND;
		m_lastWeatherDataDrawnId = "";
	}

	@Override
	protected void onDraw(Canvas canvas) 
	{
		if(m_bitmap != null)
		{
			canvas.drawARGB(255, 28, 35, 44);
			
			// Centres the square map in the available area, e.g. available 720x1231 with map 721
			// gives x = 360-360 = 0 and y = 615-360 = 255.
			canvas.drawBitmap(m_bitmap, m_availableWeatherMapWidth / 2 - m_weatherMapWidth / 2, 
					m_availableWeatherMapHeight / 2 - m_weatherMapHeight / 2, null);
			
			if(m_shouldDrawPin)
			{
				drawPin(canvas);
			}
		}
	}
	
	public void initialize()
	{
		// Without an active location group nothing is set up, and m_bitmap stays null.
		if(MobApplication.Instance().getActiveLocationGroup() != null)
		{
			double l_scale = 
					this.getContext().getResources().getDisplayMetrics().density;
			double l_screenWidthInDp = getContext().getResources().getDisplayMetrics().widthPixels / l_scale;
			double l_screenHeightInDp = getContext().getResources().getDisplayMetrics().heightPixels / l_scale;
			
			// Dividing by density and multiplying back gives the pixel count again; the +0.5
			// before Math.round adds one pixel when the value is exact, e.g. 720 px gives 721, and
			// 1600 px at density 2 gives (800-185)*2 = 1230, rounded to 1231.
			m_availableWeatherMapWidth = (int)(Math.round(l_screenWidthInDp * l_scale + 0.5));
			m_availableWeatherMapHeight = (int)Math.round(((l_screenHeightInDp - 185) * l_scale) + 0.5);
			
			m_weatherMapWidth = m_availableWeatherMapWidth;
			m_weatherMapHeight = m_availableWeatherMapHeight;
			
			// Makes the map square from the smaller side, e.g. 721x1231 becomes 721x721.
			if(m_weatherMapWidth > m_weatherMapHeight)
			{
				m_weatherMapWidth = m_weatherMapHeight;
			}
			else if(m_weatherMapWidth < m_weatherMapHeight)
			{
				m_weatherMapHeight = m_weatherMapWidth;
			}
			
			//set seekbar height
			VerticalSeekBar sb_time = 
					m_weatherScreen.getSeekBar();
			
			if(sb_time != null)
			{
				// Splits the unused height evenly so the seekbar lines up with the centred map:
				// (1231-721)/2 = 255 px above and below; its 22 dp width at density 2 truncates to
				// 44 px.
				int l_heightDiff = m_availableWeatherMapHeight - m_weatherMapHeight;
				
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (22 * l_scale + 0.5), 
						LinearLayout.LayoutParams.MATCH_PARENT);
				lp.setMargins(0, l_heightDiff / 2, 
						0, l_heightDiff / 2);
				sb_time.setLayoutParams(lp);
			}
			
			// drawMap paints into this bitmap through m_canvas.
			m_bitmap = Bitmap.createBitmap(m_weatherMapWidth, m_weatherMapHeight, Bitmap.Config.ARGB_8888);
			m_canvas = new Canvas(m_bitmap);
			
			setDisplayType(WeatherDisplayType.WDT_WIND);
		}
	}
	
	/**
	 * Needs both an active location group and an active result set, which are dereferenced here
	 * without null checks. It deletes the cached images for all three display types, then
	 * initialize starts a fresh wind load.
	 */
	public void forceRefresh()
	{
		m_lastWeatherDataDrawnId = "";
		
		String l_locGrpId = String.valueOf(MobApplication.Instance().getActiveLocationGroup().getID());
		String l_resSetId = MobApplication.Instance().getActiveWeatherResultSet().getID();
		
		MobApplication.Instance().deleteMapImage(m_weatherScreen, l_locGrpId, l_resSetId, 
				WeatherDisplayType.WDT_WIND);
		MobApplication.Instance().deleteMapImage(m_weatherScreen, l_locGrpId, l_resSetId, 
				WeatherDisplayType.WDT_PRESSURE);
		MobApplication.Instance().deleteMapImage(m_weatherScreen, l_locGrpId, l_resSetId, 
				WeatherDisplayType.WDT_TEMPERATURE);
		
		initialize();
	}
	
	/**
	 * Each call starts a new task; randKey runs before it so that an earlier task still running
	 * can see the key change and stop.
	 */
	public void setDisplayType(WeatherDisplayType a_displayType)
	{
		m_displayType = a_displayType;
		MobApplication.Instance().randKey();
		m_weatherScreen.showWaitingMessage();
		new AsyncLoadData().execute("");
	}
	
	/**
	 * Called from onProgressUpdate on the UI thread; any exception is swallowed, so a failed step
	 * leaves the previous image on screen.
	 */
	public void dataLoaded()
	{
		try
		{
			//set seekbar height
			VerticalSeekBar sb_time = 
					m_weatherScreen.getSeekBar();
			if(sb_time != null)
			{
				double l_scale = 
						this.getContext().getResources().getDisplayMetrics().density;
				
				int l_heightDiff = m_availableWeatherMapHeight - m_weatherMapHeight;
				
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (22 * l_scale + 0.5), 
						LinearLayout.LayoutParams.MATCH_PARENT);
				lp.setMargins(0, l_heightDiff / 2, 
						0, l_heightDiff / 2);
				sb_time.setLayoutParams(lp);
			}
			
			if(m_weatherScreen != null &&
					m_weatherScreen.getLocationManager() != null)
			{
				// Uses only the last known GPS fix without requesting a new one; with no fix, the
				// pin keeps its old position.
				Location l_location = m_weatherScreen.getLocationManager().getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if(l_location != null)
				{
					updatePinPosition(l_location.getLongitude(), l_location.getLatitude());
				}
			}
			
			drawMap();
		}
		catch(Exception ex)
		{
			
		}
	}
	
	public void drawMap()
	{
		if(MobApplication.Instance().getActiveLocationGroup() != null)
		{
			if(MobApplication.Instance().getActiveWeatherResultSet() != null)
			{
				// Redraws only when the active result set or the display type differs from what
				// was last drawn; otherwise the method does nothing, not even invalidate.
				if(!m_lastWeatherDataDrawnId.equalsIgnoreCase(
						MobApplication.Instance().getActiveWeatherResultSet().getID()) ||
						m_lastDrawnDisplayType != m_displayType)
				{
		   			Paint l_paint = new Paint();
		   			l_paint.setFilterBitmap(true);
		   			
		   			// Clears to opaque black first, so no part of the previous image shows
		   			// through.
		   			m_canvas.drawARGB(255, 0, 0, 0);
		   			
					String l_locGrpId = String.valueOf(MobApplication.Instance().getActiveLocationGroup().getID());
					String l_resSetId = MobApplication.Instance().getActiveWeatherResultSet().getID();
					boolean l_mustRecycle = false;
					m_shouldDrawPin = true;
					
					Bitmap l_weatherBitmap;
					
					// Positions up to m_maximumUsefulImages have data, e.g. if the load at index 5
					// returns 2 the limit becomes 4, and position 5 shows the no-data image
					// without a pin.
					if(m_weatherScreen.getSeekBarPosition() <= m_maximumUsefulImages)
					{
						l_weatherBitmap = 
							MobApplication.Instance().loadMapImage(m_weatherScreen, l_locGrpId, l_resSetId, m_displayType);
						// Only this loaded image is recycled after drawing; the no-data bitmaps
						// come from resources and are left alone.
						l_mustRecycle = true;
					}
					else	//there is no data
					{
						m_shouldDrawPin = false;
						
						// Language "el" selects the nodata_gr image, and any other language
						// selects nodata_en.
						if(MobApplication.Instance().getLanguage().equalsIgnoreCase("el"))
						{
							l_weatherBitmap = ((BitmapDrawable)m_weatherScreen.getResources().
									getDrawable(R.drawable.nodata_gr)).getBitmap();	
						}
						else
						{
							l_weatherBitmap = ((BitmapDrawable)m_weatherScreen.getResources().
									getDrawable(R.drawable.nodata_en)).getBitmap();	
						}
					}
					
					// If loading returns null, the canvas stays black and the drawn ID is not
					// updated, so a later call tries again.
					if(l_weatherBitmap != null)
					{
						m_lastDrawnDisplayType = m_displayType;
						m_lastWeatherDataDrawnId = MobApplication.Instance().getActiveWeatherResultSet().getID();
	   		
	   					Rect l_sourceRect = new Rect();
	   					l_sourceRect.left = 0;
	   					l_sourceRect.top = 0;
	   					l_sourceRect.right = l_weatherBitmap.getWidth();
	   					l_sourceRect.bottom = l_weatherBitmap.getHeight();
	   			
	   					Rect l_targetRect = new Rect();
	   					l_targetRect.left = 0;
	   					l_targetRect.top = 0;
	   					l_targetRect.right = m_weatherMapWidth;
	   					l_targetRect.bottom = m_weatherMapHeight;
						
			   			// Stretches the whole source image to the square map without keeping its
			   			// aspect ratio.
			   			m_canvas.drawBitmap(l_weatherBitmap, l_sourceRect, l_targetRect, l_paint);
					
						//free memory
						if(l_mustRecycle)
						{
							l_weatherBitmap.recycle();
						}
					}
				
					invalidate();
				}
			}
		}
	}
	
	public void displayChanged()
	{
		Location l_location = m_weatherScreen.getLocationManager().getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if(l_location != null)
		{
			updatePinPosition(l_location.getLongitude(), l_location.getLatitude());	
		}
		
		drawMap();	
	}	

	/**
	 * Invalidates only when the coordinates actually change, which avoids needless redraws on
	 * repeated fixes.
	 */
	public void updatePinPosition(double a_longitude, double a_latitude)
	{
		if(m_pinLongitude != a_longitude || m_pinLatitude != a_latitude)
		{
			m_pinLongitude = a_longitude;
			m_pinLatitude = a_latitude;
	
			invalidate();
		}
	}
	
	private void drawPin(Canvas a_canvas)
	{
		// The pin is drawn only when both coordinates are positive, so the 0,0 default and any
		// negative longitude or latitude are skipped.
		if(m_pinLongitude > 0 && m_pinLatitude > 0)
		{
			//get width of location group bbox
			double l_locGroupWidthInDeg = MobApplication.Instance().getActiveLocationGroup().getLon_BottomRight() - 
				MobApplication.Instance().getActiveLocationGroup().getLon_TopLeft();
			//get height of location group bbox
			double l_locGroupHeightInDeg = MobApplication.Instance().getActiveLocationGroup().getLat_TopLeft() - 
					MobApplication.Instance().getActiveLocationGroup().getLat_BottomRight();
		
			//calculate position in screen where to place the pin
			int l_topLeftX = (int)Math.round((m_pinLongitude - MobApplication.Instance().getActiveLocationGroup().getLon_TopLeft()) / l_locGroupWidthInDeg * m_weatherMapWidth);
			// Maps the position linearly into the bounding box, e.g. box longitudes 20 to 30, pin
			// at 25 and width 721 give x = 0.5*721, rounded to 361; y is measured down from the
			// top latitude.
			int l_topLeftY = (int)Math.round((MobApplication.Instance().getActiveLocationGroup().getLat_TopLeft() - m_pinLatitude) / l_locGroupHeightInDeg * m_weatherMapHeight);

			//pin size
			int l_pinWidth = m_weatherMapWidth / 8;
			// The pin is scaled to 1/8 of the map width and 1/10 of its height, e.g. 721 px gives
			// 90x72.
			int l_pinHeight = m_weatherMapHeight / 10;
			
			//get pin image
			final BitmapDrawable l_pinImage = 
					(BitmapDrawable)getContext().getResources().getDrawable(R.drawable.pin);
			
			final int l_pinImageWidth = l_pinImage.getBitmap().getWidth();
			final int l_pinImageHeight = l_pinImage.getBitmap().getHeight();
			
			// The pin is rendered at its natural size into a temporary bitmap, scaled onto the
			// view, then recycled.
			Bitmap l_pinBitmap = Bitmap.createBitmap(l_pinImageWidth, l_pinImageHeight, Bitmap.Config.ARGB_8888);
			Canvas l_pinCanvas = new Canvas(l_pinBitmap);
			
               int imageResource = getContext().getResources().getIdentifier("drawable/pin", null,
            		   getContext().getPackageName());
               
               Drawable l_lgImage = getContext().getResources().getDrawable(imageResource);
   			   l_lgImage.setBounds(0, 0, l_pinImageWidth, l_pinImageHeight);
   			   l_lgImage.draw(l_pinCanvas);
	
               Rect l_arrowRect = new Rect();
               l_arrowRect.left = 0;
               l_arrowRect.top = 0;
               l_arrowRect.right = l_pinImageWidth;
               l_arrowRect.bottom = l_pinImageHeight;
               
               Rect l_targetRect = new Rect();
               // Centres the pin horizontally and puts its bottom edge on the point, e.g. x 361
               // and y 360 give left 316 and top 288.
               l_targetRect.left = l_topLeftX - (l_pinWidth / 2);
               l_targetRect.top = l_topLeftY - (l_pinHeight);
               l_targetRect.right = l_targetRect.left + l_pinWidth;
               l_targetRect.bottom = l_targetRect.top + l_pinHeight;
               
               Paint l_paint = new Paint();
               l_paint.setAntiAlias(true);
               l_paint.setFilterBitmap(true);
               l_paint.setDither(true);
               
               a_canvas.drawBitmap(l_pinBitmap, l_arrowRect, l_targetRect, l_paint);
               
               //free memory
              l_pinBitmap.recycle();
		}
	}
	
    //async task implementation for background weather data download
	
	private class AsyncLoadData extends AsyncTask<String, Integer, Long> {
		
		/**
		 * Returns 1 when every set loads, 0 on any exception, and 99 when a newer setDisplayType
		 * has changed the unique key.
		 */
		@Override
		protected Long doInBackground(String... params)
		{
			try
			{
				//get unique loading key				
				int l_storedKey = MobApplication.Instance().getUniqueKey();
				
				//save maximum available images
				m_maximumUsefulImages = 
						MobApplication.Instance().getContent().GetWeatherResultSets().size();
				
				//clear weather data
				MobApplication.Instance().getContent().getWeatherData().clear();
				
				//load all data (one for each time period)
				for(int l_weatherSetIdx = 0; l_weatherSetIdx < MobApplication.Instance().getContent().GetWeatherResultSets().size(); l_weatherSetIdx++)
				{
					// A display type other than the three handled leaves the result at 0, and that
					// counts as success.
					int l_result = 0;
					
					if(m_displayType == WeatherDisplayType.WDT_WIND)
					{
						l_result = MobApplication.Instance().
								getRemoteServiceCalls().loadWeatherData(getContext(), 
										MobApplication.Instance().getActiveLocationGroup().getID(),
										MobApplication.Instance().getContent().GetWeatherResultSets().get(
												l_weatherSetIdx).getID(), 
												WeatherDisplayType.WDT_WIND);
					}
					else if(m_displayType == WeatherDisplayType.WDT_PRESSURE)
					{
						l_result = MobApplication.Instance().
								getRemoteServiceCalls().loadWeatherData(getContext(), 
										MobApplication.Instance().getActiveLocationGroup().getID(),
										MobApplication.Instance().getContent().GetWeatherResultSets().get(
												l_weatherSetIdx).getID(), 
												WeatherDisplayType.WDT_PRESSURE);
					}
					else if(m_displayType == WeatherDisplayType.WDT_TEMPERATURE)
					{
						l_result = MobApplication.Instance().
								getRemoteServiceCalls().loadWeatherData(getContext(), 
										MobApplication.Instance().getActiveLocationGroup().getID(),
										MobApplication.Instance().getContent().GetWeatherResultSets().get(
												l_weatherSetIdx).getID(), 
												WeatherDisplayType.WDT_TEMPERATURE);
					}
					
					// Checked after each load, so a superseded task stops within one iteration and
					// does not publish progress.
					if(l_storedKey != MobApplication.Instance().getUniqueKey())
					{
						return new Long("99");
					}
					
					if(l_result == -1)
					{			
						//error retrieving data
						throw(new Exception("Error retrieving data."));
					}
					else if(l_result == 2)
					{
						// Result 2 caps the useful count at the index before this one, e.g. index
						// 3 gives 2; the count is only ever lowered.
						if(m_maximumUsefulImages > l_weatherSetIdx - 1)
						{
							m_maximumUsefulImages = l_weatherSetIdx - 1;
						}
					}
					
					// Reports step i+1 of the total; each report also triggers a redraw through
					// dataLoaded.
					publishProgress(l_weatherSetIdx + 1, 
							MobApplication.Instance().getContent().GetWeatherResultSets().size());
				}
				
				return new Long("1");
			}
			catch(Exception ex)
			{
				return new Long("0");
			}
		}

		/**
		 * Shows a counter such as "3/8" after redrawing.
		 */
		protected void onProgressUpdate(Integer... progress)
		{
			try
			{
				dataLoaded();
				
				if(progress.length >= 2)
				{
					m_weatherScreen.updateWaitingMessage(
						progress[0] + "/" + progress[1]);
				}
			}
			catch(Exception ex)
			{
				
			}
		}
		
		protected void onPreExecute()
		{
			try
			{
				m_weatherScreen.updateWaitingMessage("");
			}
			catch(Exception ex)
			{
				
			}
		}
		
		protected void onPostExecute(Long result)
		{
			try
			{
				// With 99 the waiting message stays, because the newer task now owns it; any other
				// result hides it, and anything other than 1 shows the no-connectivity toast.
				if(result != 99)
				{
					m_weatherScreen.hideWaitingMessage();
					
					if(result != 1)
					{
						Toast.makeText(WeatherView.this.getContext(), 
								WeatherView.this.getContext().getResources().getString(R.string.str_noconnectivity), Toast.LENGTH_LONG).show();
					}
				}
			}
			catch(Exception ex)
			{
				
			}
		}
	}
}
