/*
 * Shows each location group as a row with its name and a favorite marker. The marker appears only
 * when the app's favorite list holds a group with the same ID. The list is scanned again on each
 * call, so the marker follows favorites changed after the adapter was built.
 */
package com.miravel.listadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miravel.MobApplication;
import com.miravel.R;
import com.miravel.entities.LocationGroup;

import java.util.List;

public class LocationGroupListAdapter extends ArrayAdapter<LocationGroup>{

	Context context; 
	int resource;
	String response;

	public LocationGroupListAdapter(Context context, int resource, List<LocationGroup> items) {
		super(context, resource, items);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout l_view;
		final LocationGroup l_item = getItem(position);

		if(convertView == null){
			l_view = new LinearLayout(getContext());
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi.inflate(resource, l_view,  true);
		}else{
			l_view = (LinearLayout) convertView;
		}

		TextView txtLocGrpName = (TextView) l_view.findViewById(R.id.TextLocationGroupName);
		txtLocGrpName.setText(l_item.getLocName());
		
		ImageView img_isFavorite = (ImageView)l_view.findViewById(R.id.ImageIsFavorite);
		
		// The marker is hidden first so that a recycled row which showed it for an earlier group
		// does not keep it; the loop only turns it back on and stops at the first ID match.
		img_isFavorite.setVisibility(View.INVISIBLE);
		
		for (int i=0; i < MobApplication.Instance().getContent().getFavoriteLocationGroups().size(); i++)
		{
			LocationGroup l_existingLocationGroup = MobApplication.Instance().getContent().getFavoriteLocationGroups().get(i);
			if (l_existingLocationGroup.getID() == l_item.getID())
			{
				img_isFavorite.setVisibility(View.VISIBLE);
				break;
			}
		}
		return l_view;
	}		
}
