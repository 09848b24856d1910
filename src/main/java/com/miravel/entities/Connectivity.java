/*
 * Holds one message string filled from the XML field "message"; it stays empty until set.
 */
package com.miravel.entities;

public class Connectivity extends XmlClass
{
	private String m_message = "";
	
	public String getMessage() {return m_message;}
	
	@Override
	public void xSetFields(String a_fieldName,String a_value)
	{
		if (a_fieldName.equalsIgnoreCase("message")) m_message = a_value;
	}

}
