package com.miravel.entities;

/**
 * Base for xml-filled entities; this default ignores every field name and value.
 */
public class XmlClass
{
	// sets one field of the class from an xml name/value pair
	public void xSetFields(String a_fieldName,String a_value) {}
	
}
