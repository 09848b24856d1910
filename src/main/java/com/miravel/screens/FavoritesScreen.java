/*
 * Shows the user's favorite location groups, with tab buttons to the map, locations and settings
 * screens, and a banner ad. The change button switches a deletion mode on and off. While the mode
 * is on, each row's button marks or unmarks its group in MobApplication's shared deletion list.
 * Turning the mode off calls deleteFavorites and empties that list. A long-press menu deletes one
 * favorite at once and writes the favorites. If setup throws, the app restarts from the Sailing
 * screen.
 */
package com.miravel.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.miravel.MobApplication;
import com.miravel.R;
import com.miravel.Sailing;
import com.miravel.entities.LocationGroup;
import com.miravel.listadapters.FavoriteLocationGroupListAdapter;
import com.miravel.listadapters.LocationGroupListAdapter;

public class FavoritesScreen extends BaseScreen {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.favoritesscreen);

			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindow().getAttributes().token, 0);

			// The screen starts outside deletion mode with an empty pending list, and the adapter
			// built below reads both to draw each row.
			MobApplication.Instance().setDeletingFavorites(false);
			MobApplication.Instance().getfavoriteDeletionList().clear();

			ImageButton btn_map = (ImageButton)findViewById(R.id.ButtonMap);
			btn_map.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					Intent myIntent = new Intent(view.getContext(), MapScreen.class);
					startActivityForResult(myIntent, 0);
					// Each tab starts its screen and then finishes this one, so tab screens
					// replace each other rather than stacking up.
					finish();
				}
			});

			ImageButton btn_locations = (ImageButton)findViewById(R.id.ButtonLocations);
			btn_locations.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					Intent myIntent = new Intent(view.getContext(), LocationsScreen.class);
					startActivityForResult(myIntent, 0);
					finish();
				}
			});

			ImageButton btn_favorites = (ImageButton)findViewById(R.id.ButtonFavorites);
			// Marks this tab as the current one; it gets no click listener.
			btn_favorites.setSelected(true);

			ImageButton btn_settings = (ImageButton)findViewById(R.id.ButtonSettings);
			btn_settings.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					Intent myIntent = new Intent(view.getContext(), SettingsScreen.class);
					startActivityForResult(myIntent, 0);
					finish();
				}
			});

			final ListView l_listView = (ListView)findViewById(R.id.ListViewLocationGroupList);
			l_listView.setAdapter(new FavoriteLocationGroupListAdapter(this, R.layout.favoritelocationgrouplist_item, MobApplication.Instance().getContent().getFavoriteLocationGroups()));

			l_listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Row taps open the weather screen only outside deletion mode. The tapped
					// group is made the active one before WeatherScreen starts.
					if (!MobApplication.Instance().getDeletingFavorites())
					{
						// position indexes the same favorites list the adapter was built on.
						LocationGroup l_locationGroup = MobApplication.Instance().getContent().getFavoriteLocationGroups().get(position);

						if (l_locationGroup!= null)
						{
							MobApplication.Instance().setActiveLocationGroup(l_locationGroup);
							Intent myIntent = new Intent(FavoritesScreen.this, WeatherScreen.class);
							startActivityForResult(myIntent, 0);
							finish();
						}
					}
				}
			});

			// The single menu item uses CONTEXTMENU_DELETEITEM, which onContextItemSelected
			// matches.
			l_listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
				public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
					menu.setHeaderTitle(R.string.str_locgrpoptions);
					menu.add(0, CONTEXTMENU_DELETEITEM, 0, R.string.str_favdelete);
				}
			});	
			
			final Button btn_changefavorites = (Button) findViewById(R.id.ButtonChangeFavorites);
			btn_changefavorites.setText(getResources().getString(R.string.str_change));
			
			btn_changefavorites.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Turning the mode off runs in this order: clear the flag, call
					// deleteFavorites with this activity, then empty the pending list. Turning it
					// on starts from an empty list, and the button then reads "save".
					if (MobApplication.Instance().getDeletingFavorites())
					{
						MobApplication.Instance().setDeletingFavorites(false);
						MobApplication.Instance().deleteFavorites(FavoritesScreen.this);
						MobApplication.Instance().getfavoriteDeletionList().clear();
						btn_changefavorites.setText(getResources().getString(R.string.str_change));
					}
					else
					{
						MobApplication.Instance().setDeletingFavorites(true);
						MobApplication.Instance().getfavoriteDeletionList().clear();
						btn_changefavorites.setText(getResources().getString(R.string.str_save));
					}
					// A new adapter is set after either branch, so every row redraws its button
					// for the new mode.
					l_listView.setAdapter(new FavoriteLocationGroupListAdapter(FavoritesScreen.this, R.layout.favoritelocationgrouplist_item, MobApplication.Instance().getContent().getFavoriteLocationGroups()));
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
			// Requests real ads, not test ads.
			l_adRequest.setTesting(false);
			
			// Load an ad
			adView.loadAd(l_adRequest);
		}
		catch(Exception e)
		{
			// Any exception during setup, including one from the ad code, leads here.
			RestartApplication();
		}
	}

	/**
	 * Item ID shared by the menu's creation and its selection handler.
	 */
	protected static final int CONTEXTMENU_DELETEITEM = 0;
	@Override
	public boolean onContextItemSelected(MenuItem aItem)
	{
		boolean l_result = false;

		// The menu info carries the long-pressed row's position, which indexes the favorite list
		// directly.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)aItem.getMenuInfo();
		switch (aItem.getItemId())
		{
		case CONTEXTMENU_DELETEITEM: 
			final ListView l_listView = (ListView)this.findViewById(R.id.ListViewLocationGroupList);
			// Removes the favorite by position, writes the list out, then binds the list view to a
			// LocationGroupListAdapter over the same list. Only this item ID returns true; any
			// other returns false.
			MobApplication.Instance().getContent().getFavoriteLocationGroups().remove(menuInfo.position);
			MobApplication.Instance().writeFavorites(this);
			l_listView.setAdapter(new LocationGroupListAdapter(this, R.layout.locationgrouplist_item, MobApplication.Instance().getContent().getFavoriteLocationGroups()));
			
			l_result = true;
		}
		return l_result;
	}
	
	@Override
	public void onBackPressed() {
		// Back always opens the map screen and finishes this one.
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
