/*
 * Draws a square map image, with a rectangle for every location group, into an offscreen bitmap.
 * It overlays a pin at the current GPS position and turns taps into opening the weather screen for
 * the group under the finger. initialize must run before anything is drawn: it sizes the square,
 * centres it in the space left on screen, allocates the bitmap and canvas and calls drawMap.
 * drawLocationGroup, drawPin and HandleMapClicked share one linear mapping between degrees and
 * pixels. That mapping uses the map's top-left corner and its size in degrees from the application
 * singleton.
 */
package com.miravel.screens;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.miravel.MobApplication;
import com.miravel.R;
import com.miravel.entities.LocationGroup;

public class MapView extends View {
	
	/**
	 * Offscreen image holding the background and the group rectangles. onDraw copies it each time,
	 * so redraws do not repeat the map drawing.
	 */
	private Bitmap m_bitmap;
	private Canvas m_canvas;
	private int m_availableMapViewWidth, m_availableMapViewHeight; // map view dimensions (full screen, without ad view and buttons)
	private int m_mapViewWidth, m_mapViewHeight; // map bitmap dimensions
	private int m_mapOffsetX, m_mapOffsetY; // map bitmap offset
	/**
	 * Zero means no position yet; drawPin shows the pin only when both values are positive.
	 */
	private double m_pinLongitude = 0, m_pinLatitude = 0;
	
	/**
	 * The owning activity, used to start the weather screen from a tap.
	 */
	MapScreen m_mapScreen;
	
	private class MapClickListener implements OnTouchListener
	{
		/**
		 * Returning true consumes every event, including ACTION_DOWN, which lets the view receive
		 * the matching ACTION_UP. Only the up position is used, so a tap and a drag both count at
		 * the point where the finger is lifted.
		 */
		public boolean onTouch(View v, MotionEvent event) 
		{

		    switch (event.getAction()) 
		    {
		    
		    	case MotionEvent.ACTION_DOWN:
				    break;
		    	
		        case MotionEvent.ACTION_UP:            
		        {
		        	int x = (int)event.getX();
				    int y = (int)event.getY();
				    HandleMapClicked(x, y);				            
		        }
		            break;
		    }
		    return true;
		
		}
		
	}		
	
	public MapView(Context context)
	{
		super(context);
		
		// Because of this cast, the view can only be built with a MapScreen as its context; any
		// other context throws ClassCastException.
		m_mapScreen = (MapScreen)context;
	}
	    
	@Override
	protected void onDraw(Canvas canvas) 
	{
		// Nothing is drawn until initialize has created the bitmap.
		if(m_bitmap != null)
		{
			canvas.drawBitmap(m_bitmap, 0, 0, null);
			
			drawPin(canvas);
		}
	}
	
	public void initialize()
	{
		setOnTouchListener(new MapClickListener());
		
        // Get device density and size information
        float l_scale = this.getContext().getResources().getDisplayMetrics().density;
        // Example: at density 1.5 on a 480×800 px screen this gives 320 by 533 dp, with fractions
        // dropped. Converting back gives 480 px wide and (533-84-128)×1.5+0.5 = 482 px high.
        int l_screenWidthInDp  = (int) (this.getContext().getResources().getDisplayMetrics().widthPixels / l_scale);
        int l_screenHeightInDp = (int) (this.getContext().getResources().getDisplayMetrics().heightPixels / l_scale);

        m_availableMapViewWidth = (int) (l_screenWidthInDp * l_scale + 0.5f);
        m_availableMapViewHeight = (int) ((l_screenHeightInDp - 84 - 128) * l_scale + 0.5f);
        
        m_mapViewWidth = m_availableMapViewWidth;
        // The map area becomes a square whose side is the shorter dimension; in the example 480 <
        // 482, so both become 480.
        m_mapViewHeight = m_availableMapViewHeight;
        
        // set width/height = 1:1
        if (m_mapViewWidth > m_mapViewHeight)
        	m_mapViewWidth = m_mapViewHeight;
        else if (m_mapViewWidth < m_mapViewHeight)
        	m_mapViewHeight = m_mapViewWidth;
        
        // calculate map offset
        m_mapOffsetX = m_availableMapViewWidth/2-m_mapViewWidth/2;
        // The offsets centre the square in the available area; in the example X is 240-240 = 0 and
        // Y is 241-240 = 1.
        m_mapOffsetY = m_availableMapViewHeight/2-m_mapViewHeight/2;
        
		// The bitmap covers the whole available area, not just the square, so the background fill
		// reaches the edges around the map.
		m_bitmap = Bitmap.createBitmap(m_availableMapViewWidth, m_availableMapViewHeight, Bitmap.Config.ARGB_8888);
		m_canvas = new Canvas(m_bitmap);
		
		drawMap();
	}
	
	/**
	 * Rebuilds the offscreen image in order: fills the background, scales the map image into the
	 * centred square, draws every group's rectangle and invalidates so onDraw shows the result. It
	 * needs m_canvas from initialize.
	 */
	public void drawMap()
	{
		// clear background
		m_canvas.drawARGB(255, 28, 35, 44);
		
		// draw greece map
		Bitmap l_mapBitmap = MobApplication.Instance().getBitmap(m_mapScreen, R.drawable.greecemap, (m_mapViewWidth>m_mapViewHeight?m_mapViewHeight:m_mapViewWidth));
		// getBitmap is asked for the square's side. The whole loaded image is then stretched onto
		// the square with filtering.
		Rect l_sourceRect = new Rect();
		l_sourceRect.left = 0;
		l_sourceRect.top = 0;
		l_sourceRect.right = l_mapBitmap.getWidth();
		l_sourceRect.bottom = l_mapBitmap.getHeight();
		
		Rect l_targetRect = new Rect();
		l_targetRect.left = m_mapOffsetX;
		l_targetRect.top = m_mapOffsetY;
		l_targetRect.right = m_mapOffsetX + m_mapViewWidth;
		l_targetRect.bottom = m_mapOffsetY + m_mapViewHeight;
		
	    Paint l_paint = new Paint();
	    l_paint.setAntiAlias(true);
	    l_paint.setFilterBitmap(true);
	    l_paint.setDither(true);            	    
		
		m_canvas.drawBitmap(l_mapBitmap, l_sourceRect, l_targetRect, l_paint);
		// The loaded map image is recycled right after drawing, since its pixels are now in
		// m_bitmap.
		l_mapBitmap.recycle();
		
		// draw availability
		for(int i=0;i<MobApplication.Instance().getContent().getLocationGroups().size();i++)
		{			
			LocationGroup l_locationGroup = MobApplication.Instance().getContent().getLocationGroups().get(i);
			drawLocationGroup(l_locationGroup);
		}          	    				
		
		this.invalidate();
	}			
	
	/**
	 * Converts the group's corner coordinates to pixels and draws the rect_blue drawable stretched
	 * over them. Longitude grows to the right. Latitude is subtracted from the top edge because
	 * pixel Y grows downward. If the map's top-left longitude were 19 and its width 10 degrees, on
	 * a 480 px square a longitude of 24 lands at offset + round(0.5 × 480) = offset + 240.
	 */
	private void drawLocationGroup(LocationGroup a_locationGroup)
	{		
		int l_topLeftX, l_topLeftY, l_bottomRightX, l_bottomRightY;
		
		l_topLeftX =
				// Normalize offset
				m_mapOffsetX + (int)Math.round(
					((a_locationGroup.getLon_TopLeft() - MobApplication.Instance().getMapTopLeftLongitude()) / MobApplication.Instance().getMapWidthInDeg()) * m_mapViewWidth);
		l_topLeftY =
				// Normalize offset
				m_mapOffsetY + (int)Math.round(
					((MobApplication.Instance().getMapTopLeftLatitude() - a_locationGroup.getLat_TopLeft()) / MobApplication.Instance().getMapHeightInDeg()) * m_mapViewHeight);
		l_bottomRightX =
				// Normalize offset
				m_mapOffsetX + (int)Math.round(
					((a_locationGroup.getLon_BottomRight() - MobApplication.Instance().getMapTopLeftLongitude()) / MobApplication.Instance().getMapWidthInDeg()) * m_mapViewWidth);		
		l_bottomRightY =
				// Normalize offset
				m_mapOffsetY + (int)Math.round(
					((MobApplication.Instance().getMapTopLeftLatitude() - a_locationGroup.getLat_BottomRight()) / MobApplication.Instance().getMapHeightInDeg()) * m_mapViewHeight);
		
		String l_lgImageName = "drawable/rect_blue";
		
		// The drawable is looked up by name on each call, and every group uses the same image.
		int l_imageResource = this.getContext().getResources().getIdentifier(l_lgImageName, null, this.getContext().getPackageName());
		Drawable l_lgImage = this.getContext().getResources().getDrawable(l_imageResource);
	    
	    l_lgImage.setBounds(l_topLeftX, l_topLeftY, l_bottomRightX, l_bottomRightY);
	    l_lgImage.draw(m_canvas);
	}	
	
	/**
	 * Invalidates only when the position actually changes. The offscreen map is not redrawn; only
	 * the pin overlay changes on the next onDraw.
	 */
	public void updatePinPosition(double a_longitude, double a_latitude)
	{
		if(m_pinLongitude != a_longitude || m_pinLatitude != a_latitude)
		{
			m_pinLongitude = a_longitude;
			m_pinLatitude = a_latitude;
			this.invalidate();
		}
	}
	
	private void drawPin(Canvas a_canvas)
	{		
		// Both coordinates must be above zero, so the initial 0,0 draws no pin.
		if(m_pinLongitude > 0 && m_pinLatitude > 0)
		{
			int l_topLeftX =
					// Normalize offset
					m_mapOffsetX + (int)Math.round(
							((m_pinLongitude - MobApplication.Instance().getMapTopLeftLongitude()) / MobApplication.Instance().getMapWidthInDeg()) * m_mapViewWidth);
			int l_topLeftY =
					// Normalize offset
					m_mapOffsetY + (int)Math.round(
							((MobApplication.Instance().getMapTopLeftLatitude() - m_pinLatitude) / MobApplication.Instance().getMapHeightInDeg()) * m_mapViewHeight);
			
			// The pin is scaled to an eighth of the square's width and a tenth of its height; on a
			// 480 px square that is 60 by 48 px.
			int l_pinWidth = m_mapViewWidth/8;
			int l_pinHeight = m_mapViewHeight/10;
			
			// convert drawable to bitmap
			BitmapDrawable l_pinImage = (BitmapDrawable)this.getContext().getResources().getDrawable(R.drawable.pin);
		    int l_pinImageWidth = l_pinImage.getBitmap().getWidth();
		    int l_pinImageHeight = l_pinImage.getBitmap().getHeight();
		    
			// The pin drawable is first rendered at its own size into a temporary bitmap. That
			// bitmap is then scaled into the target rectangle and recycled.
			Bitmap l_pinBitmap = Bitmap.createBitmap(l_pinImageWidth, l_pinImageHeight, Bitmap.Config.ARGB_8888);
			Canvas l_pinCanvas = new Canvas(l_pinBitmap);
			
			int l_imageResource = this.getContext().getResources().getIdentifier("drawable/pin", null, this.getContext().getPackageName());
			Drawable l_lgImage = this.getContext().getResources().getDrawable(l_imageResource);
			l_lgImage.setBounds(0, 0, l_pinImageWidth, l_pinImageHeight);
			l_lgImage.draw(l_pinCanvas);
			
			Rect l_arrowRect = new Rect();
			l_arrowRect.left = 0;
			l_arrowRect.top = 0;
			l_arrowRect.right = l_pinImageWidth;
			l_arrowRect.bottom = l_pinImageHeight;
			
			Rect l_targetRect = new Rect();
			// The rectangle is centred horizontally on the point, with its bottom edge on it. For
			// a point at (240, 240) and a 60×48 pin it spans 210..270 by 192..240.
			l_targetRect.left = l_topLeftX-l_pinWidth/2;
			l_targetRect.top = l_topLeftY-l_pinHeight;
			l_targetRect.right = l_targetRect.left + l_pinWidth;
			l_targetRect.bottom = l_targetRect.top + l_pinHeight;
			
		    Paint l_paint = new Paint();
		    l_paint.setAntiAlias(true);
		    l_paint.setFilterBitmap(true);
		    l_paint.setDither(true);            	    
			
		    a_canvas.drawBitmap(l_pinBitmap, l_arrowRect, l_targetRect, l_paint);
		    l_pinBitmap.recycle();
		}
	}
	
	/**
	 * Reverses the coordinate mapping: a touch at offset+240 px on a 480 px square gives the
	 * top-left longitude plus half the map's width in degrees. Groups are tested in content order.
	 * The first one containing the point is made active, the weather screen is started and the map
	 * screen is finished. A touch outside every group does nothing.
	 */
	private void HandleMapClicked(int aPointX, int aPointY)
	{
		// determine clicked coordinates
		double l_coordX = (MobApplication.Instance().getMapTopLeftLongitude() + ((double)(aPointX-m_mapOffsetX)/m_mapViewWidth) * MobApplication.Instance().getMapWidthInDeg());
		double l_coordY = (MobApplication.Instance().getMapTopLeftLatitude() - ((double)(aPointY-m_mapOffsetY)/m_mapViewHeight) * MobApplication.Instance().getMapHeightInDeg());	

		// check what locationgroups have been clicked
		for(int i=0;i<MobApplication.Instance().getContent().getLocationGroups().size();i++)
		{			
			LocationGroup l_locationGroup = MobApplication.Instance().getContent().getLocationGroups().get(i);
			if(PointIsInLocationGroup(l_coordX, l_coordY, l_locationGroup))
			{
				// set active location group
				MobApplication.Instance().setActiveLocationGroup(l_locationGroup);
				
				// Call generic weather screen
				Intent myIntent = new Intent(this.getContext(), WeatherScreen.class);
				m_mapScreen.startActivityForResult(myIntent, 0);
				m_mapScreen.finish();
				
				break;
			}
		}
	}
	
	/**
	 * Side of the map square in pixels; it is zero before initialize.
	 */
	public int getMapViewWidth()
	{
		return m_mapViewWidth;
	}
	
	public int getMapViewHeight()
	{
		return m_mapViewHeight;
	}		

	/**
	 * Bounds are inclusive. The top-left corner holds the larger latitude and the smaller
	 * longitude; the bottom-right corner holds the smaller latitude and the larger longitude.
	 */
	private Boolean PointIsInLocationGroup(double aTouchX, double aTouchY, LocationGroup a_locationGroup)
	{
		Boolean exit = false;
		if (aTouchY <= a_locationGroup.getLat_TopLeft() && aTouchY >= a_locationGroup.getLat_BottomRight() && aTouchX >= a_locationGroup.getLon_TopLeft() && aTouchX <= a_locationGroup.getLon_BottomRight())
			exit = true;
		return exit;
	}			
}
