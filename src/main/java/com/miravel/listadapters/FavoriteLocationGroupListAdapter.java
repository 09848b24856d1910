/*
 * Shows each favorite location group as a row with its name and a remove button. The button's
 * label and visibility follow the deletion mode and pending-deletion list that MobApplication
 * holds for the whole app. Tapping the button adds or removes the row's group in that list and
 * relabels the button at once. Other code reads the list and applies the deletions.
 */
package com.miravel.listadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miravel.MobApplication;
import com.miravel.R;
import com.miravel.entities.LocationGroup;

import java.util.List;

public class FavoriteLocationGroupListAdapter extends ArrayAdapter<LocationGroup>{

	Context context; 
	int resource;
	String response;

	public FavoriteLocationGroupListAdapter(Context context, int resource, List<LocationGroup> items) {
		super(context, resource, items);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout l_view;
		final Button btn_removeFavorite;

		final LocationGroup l_item = getItem(position);

		// A recycled row is reused as it is; otherwise the item layout is inflated into a new
		// LinearLayout, so the cast expects rows that this adapter made.
		if(convertView == null){
			l_view = new LinearLayout(getContext());
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi.inflate(resource, l_view,  true);
		}else{
			l_view = (LinearLayout) convertView;
		}

		TextView txtLocGrpName = (TextView) l_view.findViewById(R.id.TextLocationGroupName);
		txtLocGrpName.setText(l_item.getLocName());
		
		btn_removeFavorite = (Button)l_view.findViewById(R.id.ButtonRemoveFavorite);
		// In deletion mode the label reads "removed" when a group with the same ID is already
		// pending, so rows drawn again keep earlier taps. Outside deletion mode the button is
		// invisible but still takes its layout space.
		if (MobApplication.Instance().getDeletingFavorites())
		{
			boolean l_isAlreadyDeleted = false;
			for (int i=0; i < MobApplication.Instance().getfavoriteDeletionList().size(); i++)
			{
				if (MobApplication.Instance().getfavoriteDeletionList().get(i).getID() == l_item.getID())
				{
					l_isAlreadyDeleted = true;
					break;
				}
			}
			
			if (l_isAlreadyDeleted)
				btn_removeFavorite.setText(getContext().getResources().getString(R.string.str_favremoved));
			else 
				btn_removeFavorite.setText(getContext().getResources().getString(R.string.str_removefav));
			
			btn_removeFavorite.setVisibility(View.VISIBLE);
		}
		else
			btn_removeFavorite.setVisibility(View.INVISIBLE);
		
		// The listener is replaced on every call, so a recycled row always acts on this position's
		// group; here membership is tested with contains rather than by ID.
		btn_removeFavorite.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (MobApplication.Instance().getfavoriteDeletionList().contains(l_item))
				{
					MobApplication.Instance().getfavoriteDeletionList().remove(l_item);
					btn_removeFavorite.setText(getContext().getResources().getString(R.string.str_removefav));
				}
				else
				{
					MobApplication.Instance().getfavoriteDeletionList().add(l_item);
					btn_removeFavorite.setText(getContext().getResources().getString(R.string.str_favremoved));
				}
			}
		});
		
		return l_view;
	}		
}
