package com.miravel;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.miravel.entities.LocationGroup;
import com.miravel.entities.WeatherResultSet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

// This class is the main class of the mobile application. It does not inherit from android.app.Application, since
// it is a singleton and it's initialized at the first call to Instance()
public class MobApplication
{
	// Application's instance
	private static MobApplication m_instance;
	
	// A reference to the SailingContent object
	private SailingContent m_content;
	
	// A reference to the RemoteServiceCalls object
	private RemoteServiceCalls m_remoteServiceCalls;
	
	// Selected location group
	private LocationGroup m_activeLocationGroup;

	// Map's coordinates (the Greek map)
	private double m_mapTopLeftLatitude;
	private double m_mapTopLeftLongitude;
	private double m_mapBottomRightLatitude;
	private double m_mapBottomRightLongitude;
	
	// Map's width in degrees
	private double m_mapWidthInDeg;
	// Map's height in degrees
	private double m_mapHeightInDeg;	
	
	// Map image width
	private int m_mapImageWidth;
	// Map image height
	private int m_mapImageHeight;
	
	// Number of weather result sets
	private int m_numberOfWeatherResultSets;
	
	// Current active weather result set
	private WeatherResultSet m_activeWeatherResultSet;
	
	private boolean m_deletingFavorites = false;
	private List<LocationGroup> m_favoriteDeletionList;
	
	private String m_adPublisherCode;
	private String m_language;
	
	// Application's unique key
	private int m_uniqueKey;
	
	Random m_random;

	// Singleton
	private MobApplication() 
	{
		m_content = new SailingContent();
		m_remoteServiceCalls = new RemoteServiceCalls();
		m_favoriteDeletionList = new ArrayList<LocationGroup>();
		m_random = new Random();
	}	
	
	// Returns the singleton object
	public static MobApplication Instance()
	{
		// The instance is created lazily on first use and then reused for the life of the process.
		if (m_instance == null)
		{
			m_instance = new MobApplication();
		}
		
		return m_instance;
	}
	
	/**
	 * This flag is set only at the end of initialize.
	 */
	boolean m_isInitialized = false;
	
	// This function should be called once
	public void initialize(Context a_context)
	{
		// Repeated calls after the first do nothing, so the map bounds, result-set count and
		// language are set only once.
		if (!m_isInitialized)
		{
			// set up the application's logger to use the "sailing.log" file
			Logger.Instance().setup("sailing.log");
			
			// Selected location group
			m_activeLocationGroup = null;
	
			// Map's coordinates
			m_mapTopLeftLatitude = 42.25;
			m_mapTopLeftLongitude = 19.15;
			m_mapBottomRightLatitude = 34.83;
			m_mapBottomRightLongitude = 28.55;
			
			// Both spans are positive because top-left is north-west of bottom-right: width 28.55
			// - 19.15 = 9.40 degrees, height 42.25 - 34.83 = 7.42 degrees.
			m_mapWidthInDeg = m_mapBottomRightLongitude - m_mapTopLeftLongitude;
			m_mapHeightInDeg = m_mapTopLeftLatitude - m_mapBottomRightLatitude;
			
			BitmapFactory.Options l_options = new BitmapFactory.Options();
			// Only the image dimensions are read here; no pixel memory is allocated for the map.
			l_options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(a_context.getResources(), R.drawable.greecemap, l_options);
			m_mapImageWidth = l_options.outWidth;
			m_mapImageHeight = l_options.outHeight;		
			
			m_numberOfWeatherResultSets = 20;
			m_activeWeatherResultSet = null;
			
			m_adPublisherCode = "YOUR_ADMOB_PUBLISHER_ID";		// AdMob publisher id
			
			m_language = "";
			
			// m_language is reset to "" first so that an empty or missing Settings.dat leaves it
			// empty. It then falls back to the device locale below.
			readSettings(a_context);
			
			if (m_language.equalsIgnoreCase(""))
			{
				m_language = Locale.getDefault().getLanguage();
			}
			
			m_isInitialized = true;
		}
	}
	
	// Application's SailingContent object
	public SailingContent getContent() 
	{
		return m_content;
	}
	
	// A reference to the RemoteServiceCalls object
	public RemoteServiceCalls getRemoteServiceCalls()
	{
		return m_remoteServiceCalls;
	}
	
	// Displays a "Please wait" message
	public void ShowWaitingMessage(Context a_context)
	{
		ShowWaitingMessage(a_context, "");
	}
	
	// Returns the ad publisher code
	public String getAdPublisherCode()
	{	
		return m_adPublisherCode;
	}
		
	// Displays a "Please wait" message with a specific message
	public void ShowWaitingMessage(Context a_context, String a_extraMessage)
	{
		String l_message = a_context.getResources().getString(R.string.str_wait);
		
		// a_extraMessage must not be null. An empty string shows just the standard wait text,
		// anything else is appended on a new line.
		if (!a_extraMessage.equalsIgnoreCase(""))
		{
			l_message += "\n" + a_extraMessage;
		}
						
		Loading.Instance().Show(a_context, "", l_message);
	}
	
	// Hide the "Please wait" message
	public void HideWaitingMessage()
	{
		Loading.Instance().Hide();		
	}	
	
	// Make sure the names are standardized so the comparisons can be made correctly
	public String NormalizeNames(String a_input)
	{
		String l_result = a_input.toUpperCase();
		// this is a fix on the way android handles the upper case Greek alphabet with the tonos accent
		l_result = l_result.replace("Ά", "Α");
		l_result = l_result.replace("Έ", "Ε");
		l_result = l_result.replace("Ό", "Ο");
		l_result = l_result.replace("Ώ", "Ω");
		l_result = l_result.replace("Ή", "Η");
		l_result = l_result.replace("Ί", "Ι");
		l_result = l_result.replace("Ύ", "Υ");

		return l_result;
	}

	public LocationGroup getActiveLocationGroup()
	{
		return m_activeLocationGroup;
	}
	
	public void setActiveLocationGroup(LocationGroup a_locationGroup)
	{
		m_activeLocationGroup = a_locationGroup;
	}
	
	public double getMapTopLeftLatitude() 
	{
		return m_mapTopLeftLatitude;
	}

	public void setMapTopLeftLatitude(double a_mapTopLeftLatitude)
	{
		this.m_mapTopLeftLatitude = a_mapTopLeftLatitude;
	}

	public double getMapTopLeftLongitude()
	{
		return m_mapTopLeftLongitude;
	}

	public void setMapTopLeftLongitude(double a_mapTopLeftLongitude) 
	{
		this.m_mapTopLeftLongitude = a_mapTopLeftLongitude;
	}

	public double getMapBottomRightLatitude()
	{
		return m_mapBottomRightLatitude;
	}

	public void setMapBottomRightLatitude(double a_mapBottomRightLatitude)
	{
		this.m_mapBottomRightLatitude = a_mapBottomRightLatitude;
	}

	public double getMapBottomRightLongitude()
	{
		return m_mapBottomRightLongitude;
	}

	public void setMapBottomRightLongitude(double a_mapBottomRightLongitude) 
	{
		this.m_mapBottomRightLongitude = a_mapBottomRightLongitude;
	}

	public double getMapWidthInDeg() 
	{
		return m_mapWidthInDeg;
	}

	public void setMapWidthInDeg(double a_mapWidthInDeg) 
	{
		this.m_mapWidthInDeg = a_mapWidthInDeg;
	}

	public double getMapHeightInDeg() 
	{
		return m_mapHeightInDeg;
	}

	public void setMapHeightInDeg(double a_mapHeightInDeg) 
	{
		this.m_mapHeightInDeg = a_mapHeightInDeg;
	}
	
	public int getMapImageWidth() 
	{
		return m_mapImageWidth;
	}

	public int getMapImageHeight() 
	{
		return m_mapImageHeight;
	}

	public int getNumberOfWeatherResultSets() 
	{
		return m_numberOfWeatherResultSets;
	}

	public WeatherResultSet getActiveWeatherResultSet() 
	{
		return m_activeWeatherResultSet;
	}

	public void setActiveWeatherResultSet(WeatherResultSet a_activeSet) 
	{
		m_activeWeatherResultSet = a_activeSet;
	}	

	public Bitmap getBitmap(Context a_context, int a_resid, int a_newSize)
	{					
		Bitmap l_bitmap = null;
		
		try
		{		
			BitmapFactory.Options l_options = new BitmapFactory.Options();
			l_options.inSampleSize = 1;
			l_bitmap = BitmapFactory.decodeResource(a_context.getResources(), a_resid, l_options);
		}
		catch (Exception | OutOfMemoryError ex)
		{
			try
			{
				l_bitmap = _getBitmap(a_context, a_resid, a_newSize);
			}
			catch (Exception ex2)
			{
				Logger.Instance().error("Error getting bitmap", ex2, a_context);
			}
		}
		
		return l_bitmap;
	}
	
	// This method loads a bitmap resource and resizes it using a resolution reduction method. Higher scales result in greater reduction.
	private Bitmap _getBitmap(Context a_context, int a_resid, int a_newSize)
	{
		// First get the original width/height of the resource.
		// Size them down a bit, for visual quality in high res devices
		BitmapFactory.Options l_options = new BitmapFactory.Options();
		// set inJustDecodeBounds to true. 
		// This will make BitmapFactory not allocate memory for Bitmap and get only Bitmap properties like its width and height
		l_options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(a_context.getResources(), a_resid, l_options);
		
		// Now that we now have the original width/height, we can resize it in small increments to our needs without ending
		// up with a giant unused object in memory.
		int l_scale = 1;
		
		// read the bitmap dimensions
		int width_tmp = l_options.outWidth, height_tmp = l_options.outHeight;
			    
		// Keep scaling down our image until it is at least as small as our target max size
		while (width_tmp / 2 >= a_newSize && height_tmp / 2 >= a_newSize)
		{
			width_tmp /= 2;
			height_tmp /= 2;
			
			l_scale *= 2;
		}
		   		      
		// Now that we have scaled down our image to roughly our required image size, instruct decodeResource to subsample our image.
		// This is an exact scale, always as a power of 2.
		l_options = new BitmapFactory.Options();
		l_options.inSampleSize = l_scale;
		// The subsample factor is always a power of two. Example: a 1000x800 resource with
		// a_newSize 200 halves to 500x400 and then to 250x200, so the scale is 4 and the bitmap
		// decodes at about 250x200.
		return BitmapFactory.decodeResource(a_context.getResources(), a_resid, l_options);
	}
	
	public void addToFavorites(Context a_context, LocationGroup a_locationGroup)
	{
		for (int i=0;i<Instance().getContent().getFavoriteLocationGroups().size();i++)
		{
			LocationGroup l_existingLocationGroup = Instance().getContent().getFavoriteLocationGroups().get(i);
		
			// Duplicates are detected by ID, not by object identity.
			if (l_existingLocationGroup.getID() == a_locationGroup.getID())
			{
				Toast.makeText(a_context, R.string.str_favoritealreadyexists, Toast.LENGTH_LONG).show();
				return;
			}
		}
		
		// The group is added in memory before saving, so it stays a favorite for this session even
		// if writeFavorites fails.
		Instance().getContent().getFavoriteLocationGroups().add(a_locationGroup);
		
		if (writeFavorites(a_context))
		{
			Toast.makeText(a_context, R.string.str_favoriteadded, Toast.LENGTH_LONG).show();			
		}
		else
		{
			Toast.makeText(a_context, R.string.str_errorsavingfavorites, Toast.LENGTH_LONG).show();
		}
	}
	
	public void deleteFavorites(Context a_context)
	{
		for (int i=0;i<getfavoriteDeletionList().size();i++)
		{
			LocationGroup l_locationGroup = getfavoriteDeletionList().get(i);
			
			for (int j=0;j<getContent().getFavoriteLocationGroups().size();j++)
			{
				if (getContent().getFavoriteLocationGroups().get(j).getID() == l_locationGroup.getID())
				{
					// Favorites are matched to the deletion list by ID. The deletion list itself
					// is not cleared here.
					getContent().getFavoriteLocationGroups().remove(j);					
				}
			}
		}
		
		if (writeFavorites(a_context))
		{
			Toast.makeText(a_context, R.string.str_favoritesdeleted, Toast.LENGTH_LONG).show();			
		}
		else
		{
			Toast.makeText(a_context, R.string.str_errorsavingfavorites, Toast.LENGTH_LONG).show();
		}		
	}
	
	// Save favorite location groups
	public boolean writeFavorites(Context a_context)
	{
		boolean l_result = false;
		
		try
		{
			// create a ";" delimited string with the IDs of the favorite location groups
			String l_favLocGroupData = "";
			
			for (int i=0;i<Instance().getContent().getFavoriteLocationGroups().size();i++)
			{
				LocationGroup l_favLocationGroup = Instance().getContent().getFavoriteLocationGroups().get(i);
				
				// avoid putting a delimiter at the start of the string
				if (!l_favLocGroupData.equalsIgnoreCase(""))
					l_favLocGroupData += ";";
				
				// IDs are written as a single line, for example "12;7;31", which readFavorites
				// splits on ";".
				l_favLocGroupData += String.valueOf(l_favLocationGroup.getID());
			}
			
			File l_outDir = a_context.getDir("Sailing", a_context.MODE_PRIVATE);
			File l_outFile = new File(l_outDir, "Favorites.dat");						
			
			// The old file is removed and recreated so no bytes from a longer earlier list can
			// remain.
			if (l_outFile.exists())
				l_outFile.delete();
			
			l_outFile.createNewFile();
			
	        // write data
	        FileOutputStream fOut = new FileOutputStream(l_outFile.toString(), false);
	        OutputStreamWriter osw = new OutputStreamWriter(fOut, "UTF-8");
	        osw.write(l_favLocGroupData);
	        osw.flush();
	        osw.close();	
	        
	        l_result = true;
		}
		catch (Exception ex)
		{
			Logger.Instance().error("Error saving favorite location groups", ex, a_context);
		}
		
		return l_result;
	}

	// Read favorite group locations from the Favorites.dat file found in the app's directory
	public boolean readFavorites(Context a_context)
	{
		boolean l_result = false;
		
		try
		{
			File l_inDir = a_context.getDir("Sailing", a_context.MODE_PRIVATE);
			File l_inFile = new File(l_inDir, "Favorites.dat");
			
			if (l_inFile.exists())
			{
				FileInputStream fIn = new FileInputStream(l_inFile);
		        InputStreamReader isr = new InputStreamReader(fIn, "UTF-8");
				BufferedReader l_buffreader = new BufferedReader(isr);
				
				String l_favLocGroupData = l_buffreader.readLine();
				// an empty file, written when the last favorite is removed, holds no IDs
				if (l_favLocGroupData == null) l_favLocGroupData = "";
				isr.close();				
				
				// Any earlier favorites are dropped before the file is parsed. The list then holds
				// only what this read restores.
				Instance().getContent().getFavoriteLocationGroups().clear();
				
				String[] l_favLocGroups = l_favLocGroupData.split(";");
				
				for (int i=0;i<l_favLocGroups.length;i++)
				{
					for (int j=0;j<Instance().getContent().getLocationGroups().size();j++)
					{
						LocationGroup l_tempLocGroup = Instance().getContent().getLocationGroups().get(j);
						
						// IDs are matched as strings against the loaded location groups, so
						// loadAllLocationGroups must have run first. IDs with no matching group
						// are silently dropped, and file order is kept.
						if (l_favLocGroups[i].equalsIgnoreCase(String.valueOf(l_tempLocGroup.getID())))
						{
							Instance().getContent().getFavoriteLocationGroups().add(l_tempLocGroup);
						}						
					}
				}
				
				l_result = true;
			}
			else
			{
				// no file is acceptable too
				l_result = true;
			}
		}
		catch (Exception ex)
		{
			Logger.Instance().error("Error reading favorite location groups", ex, a_context);
		}
		
		return l_result;
	}
	
	// Form the map's file path, based on its related parameters
	public String getMapImageFilePath(Context a_context, String a_locationGroupId, String a_resultSetId, WeatherDisplayType a_displayType)
	{
		String l_fileName = "meteosail";
		
		l_fileName += "_";
		l_fileName += a_locationGroupId;		
		l_fileName += "_";
		l_fileName += a_resultSetId;
		
		// The suffix encodes the display type: temperature 1, wind 2, pressure 3. Example: wind
		// for group 5, set 3 gives "meteosail_5_3_2.png". Any other display type gets no suffix.
		if (a_displayType == WeatherDisplayType.WDT_TEMPERATURE)
		{
			l_fileName += "_1.png";
		}
		else if (a_displayType == WeatherDisplayType.WDT_WIND)
		{
			l_fileName += "_2.png";
		}	
		else if (a_displayType == WeatherDisplayType.WDT_PRESSURE)
		{
			l_fileName += "_3.png";
		}			
		
		File l_imgDir = a_context.getDir("Sailing", a_context.MODE_PRIVATE);
		File l_imgFile = new File(l_imgDir, l_fileName);
		
		return l_imgFile.toString();
	}
	
	// A function to find easily if a map exists
	public boolean checkMapImageExists(Context a_context, String a_locationGroupId, String a_resultSetId, WeatherDisplayType a_displayType)
	{
		String l_imgFilePath = getMapImageFilePath(a_context, a_locationGroupId, a_resultSetId, a_displayType);
		
		File l_imgFile = new File(l_imgFilePath);
		
		return l_imgFile.exists();
	}
	
	// Deletes a single map image
	public void deleteMapImage(Context a_context, String a_locationGroupId, String a_resultSetId, WeatherDisplayType a_displayType)
	{
		String l_imgFilePath = getMapImageFilePath(a_context, a_locationGroupId, a_resultSetId, a_displayType);
		
		File l_imgFile = new File(l_imgFilePath);
				
		if (l_imgFile.exists())
		{
			l_imgFile.delete();
		}
	}	
	
	// Loads a map file
	public Bitmap loadMapImage(Context a_context, String a_locationGroupId, String a_resultSetId, WeatherDisplayType a_displayType)
	{
		Bitmap l_result = null;
		
		try
		{
			String l_imgFilePath = getMapImageFilePath(a_context, a_locationGroupId, a_resultSetId, a_displayType);
			
			// A missing file throws here; the error is logged and null is returned.
			FileInputStream l_fIn = new FileInputStream(l_imgFilePath);		
			l_result = BitmapFactory.decodeStream(l_fIn);
			l_fIn.close();
		}
		catch (Exception ex)
		{
			Logger.Instance().error("Error loading image", ex, a_context);
		}
		
		return l_result;
	}
	
	// Saves a map file for a selected location group
	public boolean saveMapImage(Context a_context, String a_locationGroupId, String a_resultSetId, WeatherDisplayType a_displayType, Bitmap a_bitmap)
	{
		boolean l_result = false;
		
		try
		{			
			String l_imgFilePath = getMapImageFilePath(a_context, a_locationGroupId, a_resultSetId, a_displayType);
			
			// Any existing image for the same group, result set and type is overwritten.
			FileOutputStream l_fOut = new FileOutputStream(l_imgFilePath, false);			

			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			a_bitmap.compress(Bitmap.CompressFormat.PNG, 100, l_fOut);		
			l_fOut.flush();
			l_fOut.close();
			
			l_result = true;
		}
		catch (Exception ex)
		{
			Logger.Instance().error("Error saving image", ex, a_context);
		}
		
		return l_result;
	}
	
	// This method deletes all previous map images stored locally
	public int deleteLocalMapImages(Context a_context)
	{
		int l_result = 0;
		
		try
		{		
			File l_imgDir = a_context.getDir("Sailing", a_context.MODE_PRIVATE);
			
			// Creates a FileFilter in order to get the meteosail_* files
			FileFilter l_filter = new FileFilter() 
			{
				public boolean accept(File a_pathname) 
				{
					// This relies on every map image name starting with the "meteosail" prefix
					// built in getMapImageFilePath.
					return a_pathname.getName().startsWith("meteosail");
				}
			};			
			
			File[] l_allFiles = l_imgDir.listFiles(l_filter);
						
			for (File f : l_allFiles)
			{
				if (f.delete())
				{
					l_result++;
				}
			}
		}
		catch (Exception ex)
		{
			Logger.Instance().error("Error deleting image files", ex, a_context);
			// The return value is the number of files deleted, or -1 if listing or deleting threw.
			l_result = -1;
		}
		
		return l_result;
	}
	
	public boolean getDeletingFavorites()
	{
		return m_deletingFavorites;
	}
	
	public void setDeletingFavorites(boolean a_value)
	{
		m_deletingFavorites = a_value;
	}
	
	public List<LocationGroup> getfavoriteDeletionList()
	{
		return m_favoriteDeletionList;
	}
	
	public String getLanguage()
	{
		return m_language;
	}
	
	public int getUniqueKey()
	{
		return m_uniqueKey;
	}
	
	public void setLanguage(Context a_context, String a_language)
	{
		m_language = a_language;		
			
		DisplayMetrics l_dm = a_context.getResources().getDisplayMetrics();
		
		Configuration l_conf = a_context.getResources().getConfiguration();
		// Changing the locale on the context's resources makes later string lookups through them
		// use a_language.
		l_conf.locale = new Locale(a_language); 		
		
		a_context.getResources().updateConfiguration(l_conf, l_dm);
	}	
	
	public Boolean loadAllLocationGroups(Context a_context)
	{
		Boolean l_result = false;
		
		try
		{
			InputStream l_raw = a_context.getAssets().open("locationgroups.xml");
		
			// This replaces the whole location group list with the one parsed from the bundled
			// asset.
			m_content.setLocationGroups(new XmlFactory("locationgroups").GetClassMatchingList(l_raw, LocationGroup.class));		   
			
			l_result = true;
		}
		catch (Exception ex)
		{
			// A failure is logged and reported as false, leaving the previous list in place.
			Logger.Instance().error("Error on remote service call", ex, a_context);
		}
		
		return l_result;
	}
	
	public void randKey()
	{
		// Any int value can result, including negative numbers and zero.
		m_uniqueKey = m_random.nextInt();
	}
	
	// Save settings
	public boolean writeSettings(Context a_context)
	{
		boolean l_result = false;
		
		try
		{
			File l_outDir = a_context.getDir("Sailing", a_context.MODE_PRIVATE);
			File l_outFile = new File(l_outDir, "Settings.dat");						
			
			if (l_outFile.exists())
				l_outFile.delete();
			
			l_outFile.createNewFile();
			
	        // write data
	        FileOutputStream fOut = new FileOutputStream(l_outFile.toString(), false);
	        OutputStreamWriter osw = new OutputStreamWriter(fOut, "UTF-8");
	        // Settings.dat holds only the language code, as one line.
	        osw.write(getLanguage());
	        osw.flush();
	        osw.close();	
	        
	        l_result = true;
		}
		catch (Exception ex)
		{
			Logger.Instance().error("Error saving settings", ex, a_context);
		}
		
		return l_result;
	}

	// Read settings
	public boolean readSettings(Context a_context)
	{
		boolean l_result = false;
		
		try
		{
			File l_inDir = a_context.getDir("Sailing", a_context.MODE_PRIVATE);
			File l_inFile = new File(l_inDir, "Settings.dat");
			
			if (l_inFile.exists())
			{
				FileInputStream fIn = new FileInputStream(l_inFile);
		        InputStreamReader isr = new InputStreamReader(fIn, "UTF-8");
				BufferedReader l_buffreader = new BufferedReader(isr);
				
				// Only the first line is read, matching the single line writeSettings produces.
				String l_data = l_buffreader.readLine();
				isr.close();				
				
				// An empty first line keeps the current language, so initialize can fall back to
				// the device locale.
				if (!l_data.equalsIgnoreCase(""))
				{
					setLanguage(a_context, l_data);
				}
				
				l_result = true;
			}
			else
			{
				// no file is acceptable too
				l_result = true;
			}
		}
		catch (Exception ex)
		{
			Logger.Instance().error("Error reading settings", ex, a_context);
		}
		
		return l_result;
	}	
}
