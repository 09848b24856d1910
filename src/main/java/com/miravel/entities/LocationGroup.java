/*
 * Holds a location group's id, a default name, five per-language names and a rectangular bound
 * given by its top-left and bottom-right latitude/longitude. Fields are filled one name/value pair
 * at a time through xSetFields, and getLocName picks a name by the application's current language.
 */
package com.miravel.entities;

import com.miravel.MobApplication;

public class LocationGroup extends XmlClass
{
	private int m_id = 0;
	private String m_name = "";
	
	// localization fields
	private String m_name_el = "";
	private String m_name_en = "";
	private String m_name_it = "";
	private String m_name_fr = "";
	private String m_name_tr = "";
	
	// bounders
	private double m_lat_TopLeft = 0;
	private double m_lon_TopLeft = 0;
	private double m_lat_BottomRight = 0;
	private double m_lon_BottomRight = 0;
	
	public int getID() {return m_id;}
	public String getName() {return m_name;}
	/**
	 * Reads the language from MobApplication on every call, so the result follows later language
	 * changes; codes match case-insensitively, and any code other than el, en, it, fr or tr, for
	 * example "de", falls back to m_name.
	 */
	public String getLocName() 
	{
		if (MobApplication.Instance().getLanguage().equalsIgnoreCase("el")) return m_name_el;
		else if (MobApplication.Instance().getLanguage().equalsIgnoreCase("en")) return m_name_en;
		else if (MobApplication.Instance().getLanguage().equalsIgnoreCase("it")) return m_name_it;
		else if (MobApplication.Instance().getLanguage().equalsIgnoreCase("fr")) return m_name_fr;
		else if (MobApplication.Instance().getLanguage().equalsIgnoreCase("tr")) return m_name_tr;
		else return m_name;
	}
	public double getLat_TopLeft() {return m_lat_TopLeft;}
	public double getLon_TopLeft() {return m_lon_TopLeft;}
	public double getLat_BottomRight() {return m_lat_BottomRight;}
	public double getLon_BottomRight() {return m_lon_BottomRight;}
	
	@Override
	public void xSetFields(String a_fieldName,String a_value)
	{
		// Unmatched field names are ignored; numeric fields throw NumberFormatException on text
		// that does not parse, and a name field never set stays empty.
		if (a_fieldName.equalsIgnoreCase("id")) m_id = Integer.parseInt(a_value);
		else if (a_fieldName.equalsIgnoreCase("name")) m_name = a_value;
		else if (a_fieldName.equalsIgnoreCase("name_el")) m_name_el = a_value;
		else if (a_fieldName.equalsIgnoreCase("name_en")) m_name_en = a_value;
		else if (a_fieldName.equalsIgnoreCase("name_it")) m_name_it = a_value;
		else if (a_fieldName.equalsIgnoreCase("name_fr")) m_name_fr = a_value;
		else if (a_fieldName.equalsIgnoreCase("name_tr")) m_name_tr = a_value;
		else if (a_fieldName.equalsIgnoreCase("lat_TopLeft")) m_lat_TopLeft = Double.parseDouble(a_value);
		else if (a_fieldName.equalsIgnoreCase("lon_TopLeft")) m_lon_TopLeft = Double.parseDouble(a_value);
		else if (a_fieldName.equalsIgnoreCase("lat_BottomRight")) m_lat_BottomRight = Double.parseDouble(a_value);
		else if (a_fieldName.equalsIgnoreCase("lon_BottomRight")) m_lon_BottomRight = Double.parseDouble(a_value);
	}
	
}
