/*
 * Lists every location group from the shared application content and lets the user open one in the
 * weather screen. A long-press menu adds the group to the favorites or removes it. onCreate copies
 * the content's groups into m_filteredLocationGroups, which backs the list adapter; the favorite
 * check and both context-menu handlers index that list by row position. The tab buttons and the
 * back key each start another screen and finish this one. Any exception during setup sends the
 * user back to the start activity through RestartApplication.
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
import com.miravel.listadapters.LocationGroupListAdapter;

import java.util.ArrayList;

public class LocationsScreen extends BaseScreen {
	
	// context menu constants
	protected static final int CONTEXTMENU_DELETEITEM = 0;
	/**
	 * These values are the menu item IDs that onContextItemSelected switches on; isFavorite
	 * decides which single one is offered on each long-press.
	 */
	protected static final int CONTEXTMENU_ADDITEM = 1;
	
	/**
	 * Holds every content group in the same order as the content list, so a row position means the
	 * same group in both lists. The adapter is rebuilt over this same list after each favorites
	 * change.
	 */
	private ArrayList<LocationGroup> m_filteredLocationGroups = new ArrayList<LocationGroup>();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.locationsscreen);
	
			// The soft keyboard is hidden using this window's token so it does not stay up over
			// the list when the screen opens.
			InputMethodManager imm = (InputMethodManager)getSystemService(
				      Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getAttributes().token, 0);		
			
			ImageButton btn_map = (ImageButton)findViewById(R.id.ButtonMap);
			btn_map.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Call map view
					Intent myIntent = new Intent(view.getContext(), MapScreen.class);
					// Each tab starts its screen and finishes this one, so switching tabs replaces
					// the current screen instead of stacking screens.
					startActivityForResult(myIntent, 0);
					LocationsScreen.this.finish();
				}				
			});
	
			ImageButton btn_locations = (ImageButton)findViewById(R.id.ButtonLocations);
			// The Locations tab is marked selected to show it is the current screen, and it gets
			// no click listener.
			btn_locations.setSelected(true);
	
			ImageButton btn_favorites = (ImageButton)findViewById(R.id.ButtonFavorites);
			btn_favorites.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Call favorites view
					Intent myIntent = new Intent(view.getContext(), FavoritesScreen.class);
					startActivityForResult(myIntent, 0);		
					LocationsScreen.this.finish();
				}				
			});
			
			ImageButton btn_settings = (ImageButton)findViewById(R.id.ButtonSettings);
			btn_settings.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Call settings view
					Intent myIntent = new Intent(view.getContext(), SettingsScreen.class);
					startActivityForResult(myIntent, 0);					
					LocationsScreen.this.finish();
				}				
			});
							
			ListView l_listView = (ListView)findViewById(R.id.ListViewLocationGroupList);

	        // populate locationgroup list
	        for(int i=0;i<MobApplication.Instance().getContent().getLocationGroups().size();i++)
	        {
	        	// Groups are copied one by one; an empty content list leaves the list empty with
	        	// nothing to click.
	        	m_filteredLocationGroups.add(MobApplication.Instance().getContent().getLocationGroups().get(i));
	        }	        

			// define list adapter
			l_listView.setAdapter(new LocationGroupListAdapter(this, R.layout.locationgrouplist_item, m_filteredLocationGroups));

			// define item click on list
			l_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					// The group is read from the content list rather than the filtered one. Both
					// hold the same groups in the same order here, so the clicked row and the
					// activated group match.
					LocationGroup l_locationGroup = MobApplication.Instance().getContent().getLocationGroups().get(position);
					if(l_locationGroup != null)
					{
										
						// The choice is stored on the application singleton before the weather
						// screen starts, so it outlives this finished activity.
						MobApplication.Instance().setActiveLocationGroup(l_locationGroup);
		
						// Call generic weather screen
						Intent myIntent = new Intent(LocationsScreen.this, WeatherScreen.class);
						startActivityForResult(myIntent, 0);
						LocationsScreen.this.finish();
					}
				}
			});
					
			l_listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
				public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
					menu.setHeaderTitle(R.string.str_locgrpoptions);				

					// Long-presses on the list deliver AdapterContextMenuInfo, whose position is
					// the row in m_filteredLocationGroups.
					int l_itemPosition = ((AdapterView.AdapterContextMenuInfo)menuInfo).position;
					// Exactly one item is offered: remove when the group's ID is already among the
					// favorites, and add otherwise.
					if(isFavorite(l_itemPosition))
					{
						menu.add(0, CONTEXTMENU_DELETEITEM, 0, R.string.str_favdelete);
					}
					else
					{
						menu.add(0, CONTEXTMENU_ADDITEM, 0, R.string.str_favadd);
					}					
				}
			});
			
		    // Create the adView
		    AdView adView = new AdView(this, AdSize.BANNER, MobApplication.Instance().getAdPublisherCode());

		    // Lookup your LinearLayout
		    LinearLayout layout = (LinearLayout)findViewById(R.id.Advertisement);

		    // Add the adView
		    layout.addView(adView);

		    // Initiate a generic request to load it with an ad
		    AdRequest l_adRequest = new AdRequest();
		    // setTesting(false) asks for live ads rather than test ads; the banner uses the
		    // publisher code held by the application.
		    l_adRequest.setTesting(false);
		    adView.loadAd(l_adRequest);
		}
		catch (Exception ex)
		{
			// Any exception while building the screen restarts from the start activity instead of
			// leaving a half-built screen.
			RestartApplication();
		}				
	}		
	
	/**
	 * Returns true when a favorite has the same ID as the group at a_index. The linear scan stops
	 * at the first match, and an empty favorites list gives false. For example, with favorites
	 * whose IDs are 3 and 7 and a row whose group has ID 7, the result is true on the second
	 * comparison.
	 */
	private boolean isFavorite(int a_index)
	{
		boolean l_return = false;
		
		int l_id = m_filteredLocationGroups.get(a_index).getID();		
		for(int i=0;i<MobApplication.Instance().getContent().getFavoriteLocationGroups().size();i++)
		{
			if(MobApplication.Instance().getContent().getFavoriteLocationGroups().get(i).getID() == l_id)
			{
				l_return = true;
				break;
			}
		}
		
		return l_return;
	}
	
	/**
	 * Handles the item chosen from the long-press menu. It returns true for either of the two
	 * known IDs and false otherwise, so other handlers may take the item. Groups are matched by
	 * ID, not by object.
	 */
	public boolean onContextItemSelected (MenuItem aItem)
	{
		boolean l_return = false;
		
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) aItem.getMenuInfo();			
		switch(aItem.getItemId())
		{
			case CONTEXTMENU_DELETEITEM:
				{
					ListView l_listView = (ListView)findViewById(R.id.ListViewLocationGroupList);				
					int l_id = m_filteredLocationGroups.get(menuInfo.position).getID();
					// Scans the favorites from the end and removes only the first ID match found
					// there, then saves the list with writeFavorites. Nothing is written if the ID
					// is absent.
					for(int i=MobApplication.Instance().getContent().getFavoriteLocationGroups().size()-1;i>=0;i--)
					{
						if(MobApplication.Instance().getContent().getFavoriteLocationGroups().get(i).getID() == l_id)
						{
							MobApplication.Instance().getContent().getFavoriteLocationGroups().remove(i);
							MobApplication.Instance().writeFavorites(this);
							break;
						}
					}
					
					// A fresh adapter over the same list refreshes the rows after the favorites
					// change.
					l_listView.setAdapter(new LocationGroupListAdapter(this, R.layout.locationgrouplist_item, m_filteredLocationGroups));
					l_return = true;
				}
			break;
			
			case CONTEXTMENU_ADDITEM:
			{
				ListView l_listView = (ListView)findViewById(R.id.ListViewLocationGroupList);				
				int l_id = m_filteredLocationGroups.get(menuInfo.position).getID();
				// The group to add is looked up by ID in the content list and passed to
				// addToFavorites; if no group has that ID, nothing is added.
				for(int i=0;i<MobApplication.Instance().getContent().getLocationGroups().size();i++)
				{
					if(MobApplication.Instance().getContent().getLocationGroups().get(i).getID() == l_id)
					{						
						MobApplication.Instance().addToFavorites(this, MobApplication.Instance().getContent().getLocationGroups().get(i));
						break;
					}
				}
				
				l_listView.setAdapter(new LocationGroupListAdapter(this, R.layout.locationgrouplist_item, m_filteredLocationGroups));
				l_return = true;
			}
		}
		
		return l_return;
	}
	
	/**
	 * Back opens the map screen and finishes this one instead of the default back behaviour.
	 */
	public void onBackPressed() 
	{
		// Call map view
		Intent l_intent = new Intent(this, MapScreen.class);
		startActivityForResult(l_intent, 0);
		LocationsScreen.this.finish();
	}
	
	/**
	 * Starts the start activity and finishes this screen; only the setup failure path in onCreate
	 * calls it.
	 */
	private void RestartApplication()
	{
		// Restart the application
		Intent l_intent = new Intent(this, Sailing.class);
		startActivityForResult(l_intent, 0);
		LocationsScreen.this.finish();
	}
	
}
