package com.miravel;

import android.content.Context;

import com.miravel.util.MD5;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the server whether the cached image for this group, time and type needs refreshing, and
 * downloads it if so. Returns 0 when done or nothing to do, 2 when the reply is "noimage", and -1
 * on any error outside the download step.
 */
public class RemoteServiceCalls {
	private String m_remoteBaseUrl ="http://weather-images.example/sailing/";
		
	public int loadWeatherData(Context a_context, int a_locationGroupID, String a_datetime, WeatherDisplayType a_displayType){
		try{
			/*
				Result:
					0-> Nothing more to do
					2-> Show message and no download needed
					-1-> Error
			*/
			
			String l_displayTypeStr="";
			// The display type is sent as the numeric type parameter: wind 1, pressure 2,
			// temperature 3.
			if(a_displayType==WeatherDisplayType.WDT_WIND){
				l_displayTypeStr="1";
			}else if(a_displayType==WeatherDisplayType.WDT_PRESSURE){
				l_displayTypeStr="2";
			}else if(a_displayType==WeatherDisplayType.WDT_TEMPERATURE){
				l_displayTypeStr="3";
			}
			String l_localImagePath=MobApplication.Instance().getMapImageFilePath(a_context, String.valueOf(a_locationGroupID), a_datetime, a_displayType);
			// When no cached file exists, "dummy" is sent as the md5 value instead of a hash.
			String l_hash="dummy";
			File l_imgFile=new File(l_localImagePath);
			if(l_imgFile.exists()){
				// The hash of the cached file is sent so the reply can say whether a new download
				// is needed.
				l_hash=MD5.asHex(MD5.getHash(new File(l_localImagePath)));
			}
			
			// a system property set to another base URL points the calls at that server
			String l_baseUrl=System.getProperty("sailing.remoteBaseUrl", m_remoteBaseUrl);
			String l_remoteUrl=l_baseUrl + "shouldgetimage.php?locationgroupid="+String.valueOf(a_locationGroupID)+"&datetime="+a_datetime+"&type="+l_displayTypeStr+"&md5="+l_hash;
		    
			
			URL l_service = new URL(l_remoteUrl);
	        BufferedReader r = new BufferedReader(new InputStreamReader(l_service.openStream()));
	        
	        
	        StringBuilder total = new StringBuilder();
	        String line;
	        // Lines are joined without separators, so a reply of "no" followed by a newline still
	        // compares equal.
	        while ((line = r.readLine()) != null) {
	            total.append(line);
	        }
	        r.close();
	    	
	        String l_shouldGetImage=total.toString();
	        
	        // Any reply other than "no" or "noimage" (case ignored) falls through to a download.
	        if(l_shouldGetImage.equalsIgnoreCase("no")){
	        	return 0;
	        }else if(l_shouldGetImage.equalsIgnoreCase("noimage")){
	        	return 2;
	        }
	        
	        //Getting image
	        String l_remoteImagePath=l_baseUrl + "getimage.php?locationgroupid="+String.valueOf(a_locationGroupID)+"&datetime="+a_datetime+"&type="+l_displayTypeStr;
	        
	        try {
		        URL url;
		        HttpURLConnection urlConnection;
		
		        url = new URL(l_remoteImagePath);
		        urlConnection = (HttpURLConnection) url.openConnection();
		        urlConnection.setRequestMethod("GET");
		        urlConnection.setDoOutput(true);
				
				// connect
		        urlConnection.connect();
				
				// the local file the image is saved to
				File l_outputFile = new File(l_localImagePath);
				
				// Opening the stream truncates the cached file, so a failed transfer would leave
				// it partial; the catch below deletes it.
				FileOutputStream fileOutput = new FileOutputStream(l_outputFile);
				// this will be used to write the downloaded data into the file we created
				
				InputStream inputStream = null;
				try {
					inputStream = urlConnection.getInputStream();
					// this will be used in reading the data from the internet
					
					byte[] buffer = new byte[1024];
					int bufferLength = 0; //used to store a temporary size of the buffer
					while ( (bufferLength = inputStream.read(buffer)) != -1 )
					{
						fileOutput.write(buffer,0, bufferLength); //write the buffer
					}
				} finally {
					fileOutput.close(); //close FileOutputStream file
					if (inputStream != null) inputStream.close(); //close the input
				}
				return 0;
	        } catch (IOException e) { 
	        	File l_fileToDelete=new File(l_localImagePath);
	        	l_fileToDelete.delete();
	        }
			
	        return 0;
		}catch (Exception e) {
		  Logger.Instance().error("Error on remote service call", e, a_context);
		  return -1;
		}
	}
}
