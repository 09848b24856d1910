/*
 * Holds one weather record, with a location id, coordinates, date-time strings and readings,
 * filled field by field from XML name/value strings through xSetFields. Most readings are
 * integers; pressure and the coordinates are doubles, and the wind direction is stored as a
 * compass point rather than degrees.
 */
package com.miravel.entities;

public class WeatherData extends XmlClass
{
	private int m_id = 0;
	private int m_locationID = 0;
	private double m_longitude = 0;
	private double m_latitude = 0;
	private String m_dateTime = "";
	private String m_dateTimeId = "";
	private int m_temperature = 0;
	private int m_humidity = 0;
	private int m_windStrength = 0;
	/**
	 * Stays north until a windDirection field is set.
	 */
	private WindDirection m_windDirection = WindDirection.WD_NORTH;
	private double m_pressure = 0;
	
	public int getID() {return m_id;}
	public int getLocationID() {return m_locationID;}
	public String getDateTime() {return m_dateTime;}
	public double getLongitude() {return m_longitude;}
	public double getLatitude() {return m_latitude;}
	public String getDateTimeId() {return m_dateTimeId;}
	public int getTemperature() {return m_temperature;}
	public int getHumidity() {return m_humidity;}
	public int getWindStrength() {return m_windStrength;}
	public WindDirection getWindDirection() {return m_windDirection;}
	public double getPressure() {return m_pressure;}
	
	@Override
	public void xSetFields(String a_fieldName,String a_value)
	{
		// Names match case-insensitively and unmatched names are ignored; numeric fields throw
		// NumberFormatException on text that does not parse.
		if (a_fieldName.equalsIgnoreCase("id")) m_id = Integer.parseInt(a_value);
		if (a_fieldName.equalsIgnoreCase("locationID")) m_locationID = Integer.parseInt(a_value);
		else if (a_fieldName.equalsIgnoreCase("longitude")) m_longitude = Double.parseDouble(a_value);
		else if (a_fieldName.equalsIgnoreCase("latitude")) m_latitude = Double.parseDouble(a_value);
		else if (a_fieldName.equalsIgnoreCase("dateTime")) m_dateTime = a_value;
		else if (a_fieldName.equalsIgnoreCase("dateTimeId")) m_dateTimeId = a_value;
		else if (a_fieldName.equalsIgnoreCase("temperature")) m_temperature = Integer.parseInt(a_value);
		else if (a_fieldName.equalsIgnoreCase("humidity")) m_humidity = Integer.parseInt(a_value);
		else if (a_fieldName.equalsIgnoreCase("windStrength")) m_windStrength = Integer.parseInt(a_value);
		else if (a_fieldName.equalsIgnoreCase("windDirection"))
		{
			// Parses degrees as an int and maps them to eight 45-degree sectors centred on each
			// compass point: for example 200 lies in (157.5, 202.5] and gives south, 23 gives
			// northeast, and anything above 337.5 or at most 22.5, negatives included, gives
			// north; decimal text such as "200.5" makes parseInt throw.
			int l_wd = Integer.parseInt(a_value);
			if (l_wd <= 22.5) m_windDirection = WindDirection.WD_NORTH;
			else if (l_wd > 22.5 && l_wd <= 67.5) m_windDirection = WindDirection.WD_NORTHEAST;
			else if (l_wd > 67.5 && l_wd <= 112.5) m_windDirection = WindDirection.WD_EAST;
			else if (l_wd > 112.5 && l_wd <= 157.5) m_windDirection = WindDirection.WD_SOUTHEAST;
			else if (l_wd > 157.5 && l_wd <= 202.5) m_windDirection = WindDirection.WD_SOUTH;
			else if (l_wd > 202.5 && l_wd <= 247.5) m_windDirection = WindDirection.WD_SOUTHWEST;
			else if (l_wd > 247.5 && l_wd <= 292.5) m_windDirection = WindDirection.WD_WEST;
			else if (l_wd > 292.5 && l_wd <= 337.5) m_windDirection = WindDirection.WD_NORTHWEST;
			else if (l_wd > 337.5) m_windDirection = WindDirection.WD_NORTH;
		}
		else if (a_fieldName.equalsIgnoreCase("pressure")) m_pressure = Double.parseDouble(a_value);
	}
	
}
