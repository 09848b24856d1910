/*
 * Holds a numeric id and a longitude/latitude pair, each filled by name from XML field strings and
 * zero until set.
 */
package com.miravel.entities;

public class Location extends XmlClass
{
	private int m_id = 0;
	private double m_longitude = 0;
	private double m_latitude = 0;
	
	public int getID() {return m_id;}
	public double getLongitude() {return m_longitude;}
	public double getLatitude() {return m_latitude;}
	
	@Override
	public void xSetFields(String a_fieldName,String a_value)
	{
		// Names match case-insensitively and unknown names are ignored; a non-numeric value makes
		// the parse throw NumberFormatException.
		if (a_fieldName.equalsIgnoreCase("id")) m_id = Integer.parseInt(a_value);
		else if (a_fieldName.equalsIgnoreCase("longitude")) m_longitude = Double.parseDouble(a_value);
		else if (a_fieldName.equalsIgnoreCase("latitude")) m_latitude = Double.parseDouble(a_value);
	}
	
}
