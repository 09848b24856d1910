/*
 * Holds location groups, weather data, weather result sets and favorite groups in memory. Every
 * list starts empty and the getters hand out the stored lists themselves, so callers change them
 * directly.
 */
package com.miravel;

import com.miravel.entities.LocationGroup;
import com.miravel.entities.WeatherData;
import com.miravel.entities.WeatherResultSet;

import java.util.ArrayList;
import java.util.List;

public class SailingContent {
	private List<LocationGroup> m_locationGroups;
	private List<WeatherData> m_weatherData;
	private List<WeatherResultSet> m_weatherResultSets;
	private List<LocationGroup> m_favoriteLocationGroups;
	
	//Storing Locations Base Data
	
	public SailingContent(){
		m_locationGroups=new ArrayList<LocationGroup>();
		m_weatherData=new ArrayList<WeatherData>();
		m_weatherResultSets=new ArrayList<WeatherResultSet>();
		m_favoriteLocationGroups=new ArrayList<LocationGroup>();
	}
	
	public List<LocationGroup> getLocationGroups() {
		return m_locationGroups;
	}

	public void setLocationGroups(List<LocationGroup> a_locationGroups) {
		// The old list is emptied before it is replaced, so a caller still holding it sees it
		// cleared. The new list is stored as given, not copied.
		m_locationGroups.clear();
		m_locationGroups = a_locationGroups;
	}

	public List<WeatherData> getWeatherData() {
		return m_weatherData;
	}
	
	public void appendWeatherData(List<WeatherData> a_weatherData) {
		for(int i=0;i<a_weatherData.size();i++){
			m_weatherData.add(a_weatherData.get(i));
		}
	}
	
	public List<WeatherResultSet> GetWeatherResultSets(){
		return m_weatherResultSets;
	}
	
	public List<LocationGroup> getFavoriteLocationGroups() {
		return m_favoriteLocationGroups;
	}
	
}
