/*
 * Plain pair of a language code and its description, both set once by the constructor.
 */
package com.miravel.entities;

public class Language
{
	public String Code;
	public String Description;

    public Language(String a_code,String a_description)
    {
        Code=a_code;
        Description=a_description;
    }
}
