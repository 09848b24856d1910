/*
 * Holds an id and a description, both strings set through setters and null until set.
 */
package com.miravel.entities;

public class WeatherResultSet
{
	private String m_id;
	public String getID() {return m_id;}
	public void setID(String a_id) {m_id = a_id;}
	
	private String m_description;
	public String getDescription() {return m_description;}
	public void setDescription(String a_description) {m_description = a_description;}
	
}
