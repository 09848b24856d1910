/*
 * Startup screen: onCreate prepares a no-connectivity dialog and initializes the shared
 * MobApplication instance, then each onStart runs a background task that loads location groups
 * and, if that succeeds, favorites. A success result schedules the switch to MapScreen half a
 * second later; any failure shows the dialog instead.
 */
package com.miravel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.miravel.screens.MapScreen;

public class Sailing extends Activity {
	private Handler mHandler = new Handler();
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        mNoConnectivityAlert = new AlertDialog.Builder(this).setMessage(R.string.str_noconnectivity)
        		.setPositiveButton(R.string.str_ok, null).create();
       
        MobApplication.Instance().initialize(this);  
    }
	
	@Override
    public void onStart()
    {
        super.onStart();
        // The empty string argument is never read by doInBackground.
        new AsyncLoadData().execute("");
    }
	
	private AlertDialog mNoConnectivityAlert;
	
	private class AsyncLoadData extends AsyncTask<String,Integer,Long>{
        @Override
        protected Long doInBackground(String... params) {
            Long l_result; 
            
            try{	    	
    	    	Boolean l_success=MobApplication.Instance().loadAllLocationGroups(Sailing.this);
    	    	if(l_success)
    	    	{
    	    		MobApplication.Instance().readFavorites(Sailing.this);
    	    	}
    	    	if(l_success){
    	    		// 1 signals success, while 0 covers both a false return and any exception, so
    	    		// onPostExecute only has to tell these two values apart.
    	    		l_result= new Long("1");
    	    	}else{
    	    		l_result= new Long("0");
    	    	}
            }catch(Exception e){
            	l_result= new Long("0");
            }
            
            return l_result;
        }

        @Override
        protected void onPostExecute(Long result) {
        	try{
        		if(result==1)
        		{
        			// Removing any pending post first keeps repeated onStart calls from queuing
        			// the screen switch twice.
        			mHandler.removeCallbacks(m_showMainScreenTask);
        			mHandler.postDelayed(m_showMainScreenTask, 500);

        		}else{
        			//no connectivity
        			mNoConnectivityAlert.show();
        		}
        	}catch(Exception e){
        		
        	}
        }

    }
	
	private Runnable m_showMainScreenTask = new Runnable() {
		 
		@Override
		public void run() {
			Intent myIntent = new Intent(Sailing.this, MapScreen.class);
			Sailing.this.startActivity(myIntent);
    		// Finishing drops this screen from the back stack, so Back from MapScreen does not
    		// return here.
    		Sailing.this.finish();
		}
	};
}
