/*
 * Base activity that has MobApplication initialize with each newly created screen, and swallows
 * any exception thrown.
 */
package com.miravel.screens;

import android.app.Activity;
import android.os.Bundle;

import com.miravel.MobApplication;

public class BaseScreen extends Activity{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			MobApplication.Instance().initialize(this);
		}
		catch(Exception e)
		{
			
		}
	}
}
