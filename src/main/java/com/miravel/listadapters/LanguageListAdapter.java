package com.miravel.listadapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miravel.MobApplication;
import com.miravel.R;
import com.miravel.entities.Language;

import java.util.List;

public class LanguageListAdapter extends ArrayAdapter<Language>{

	Context context; 
    int resource;
    String response;
	
	public LanguageListAdapter(Context context, int resource, List<Language> items) {
		super(context, resource, items);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {       
		LinearLayout l_view;
		
        // Get the current language object 
        Language l_item = getItem(position);

        //Inflate the view
        if(convertView == null){
            // A new row wraps the inflated layout in a LinearLayout, which is the type a recycled
            // convertView is cast to.
            l_view = new LinearLayout(getContext());
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi.inflate(resource, l_view,  true);
        }else{
        	l_view = (LinearLayout)convertView;
        }
        
    	TextView txtLanguageName = (TextView) l_view.findViewById(R.id.TextlanguageName); 
    	txtLanguageName.setText(l_item.Description); 
    	
    	// Only the row whose code matches the current application language, ignoring case, is set
    	// bold; every other row, recycled ones too, is set back to normal.
    	if (MobApplication.Instance().getLanguage().equalsIgnoreCase(l_item.Code))
    		txtLanguageName.setTypeface(null, Typeface.BOLD);
    	else
    		txtLanguageName.setTypeface(null, Typeface.NORMAL);
    	
        return l_view;
	}		
}
