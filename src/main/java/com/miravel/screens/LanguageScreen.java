/*
 * Lists a fixed set of languages and shows the current one in bold. Tapping a language stores its
 * code through MobApplication, writes the settings, and replaces this screen with the settings
 * screen. A banner ad loads below the list. Any exception during setup opens the Sailing screen
 * instead.
 */
package com.miravel.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.miravel.MobApplication;
import com.miravel.R;
import com.miravel.Sailing;
import com.miravel.entities.Language;
import com.miravel.listadapters.LanguageListAdapter;

import java.util.ArrayList;

public class LanguageScreen extends BaseScreen {
	/**
	 * One list backs both the adapter and the click handler's position lookup, so a tapped
	 * position always names the row that was shown.
	 */
	private ArrayList<Language> m_languages = new ArrayList<Language>();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.languagescreen);

			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindow().getAttributes().token, 0);

			// Each entry pairs a language code with its display name. setLanguage receives the
			// code, and the adapter compares the code, ignoring case, to bold the current
			// language. The order added here is the order shown.
			m_languages.add(new Language("en", "English"));
			m_languages.add(new Language("el", "Ελληνικά"));
			m_languages.add(new Language("it", "Italiano"));
			m_languages.add(new Language("fr", "Français"));
			m_languages.add(new Language("tr", "Türkçe"));

			ListView l_listView = (ListView)findViewById(R.id.ListViewLanguageList);
			l_listView.setAdapter(new LanguageListAdapter(this, R.layout.languagelist_item, m_languages));

			l_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position is the tapped row in m_languages, the same list the adapter shows.
					Language l_language = m_languages.get(position);

					if (l_language != null)
					{
						// setLanguage runs before writeSettings, so the write happens after the
						// new code is set.
						MobApplication.Instance().setLanguage(LanguageScreen.this, l_language.Code);
						MobApplication.Instance().writeSettings(LanguageScreen.this);
						
						Intent myIntent = new Intent(LanguageScreen.this, SettingsScreen.class);
						startActivityForResult(myIntent, 0);
						finish();
					}
				}
			});
			
			// Create an ad view
			AdView adView = new AdView(this, AdSize.BANNER, MobApplication.Instance().getAdPublisherCode());

			// Locate the Ad view in the layout
			LinearLayout layout = (LinearLayout)findViewById(R.id.Advertisement);

			// Add the adView to it
			layout.addView(adView); 

			// Initiate a generic AdRequest
			AdRequest l_adRequest = new AdRequest();
			l_adRequest.setTesting(false);
			
			// Load an ad
			adView.loadAd(l_adRequest);
		} 
		catch(Exception e)
		{
			RestartApplication();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back opens the map screen, whereas choosing a language opens the settings screen.
		Intent l_intent = new Intent(this, MapScreen.class);
		startActivityForResult(l_intent, 0);
		finish();
	}
	
	/**
	 * Fallback for onCreate's catch: opens Sailing and finishes this screen.
	 */
	private void RestartApplication()
	{
		// close this screen
		Intent l_intent = new Intent(this, Sailing.class);
		startActivityForResult(l_intent, 0);
		finish();
	}
}
