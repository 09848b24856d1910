package com.miravel;

import android.app.ProgressDialog;
import android.content.Context;

/*
 * Loading class, must be a singleton
 */
public class Loading {

	private ProgressDialog m_PrDialog;
    private int m_WaitCounter = 0;
    private static Loading m_instance = null;
    
    private Loading(){
    }  
  
    public static Loading Instance() {
       if(m_instance == null){
               m_instance = new Loading();
       }
       
       return m_instance;
   }  
    
    
    /**
     * Each call counts one waiter and keeps only the newest dialog; an older one is closed.
     */
    public void Show(Context a_Context, String a_Title, String a_Message){
    	m_WaitCounter++;	
    	if(m_PrDialog!=null){
    		m_PrDialog.dismiss();
    	}
    	m_PrDialog = ProgressDialog.show(a_Context, a_Title, a_Message);
    }
    
    /**
     * Closes the dialog once every Show is matched; extra calls leave the counter at zero.
     */
    public void Hide(){
    	if(m_WaitCounter>0){
    		m_WaitCounter--;
    	}
    	else{
    		m_WaitCounter = 0;
    	}
    	
    	if(m_WaitCounter==0 && m_PrDialog!=null){
        	m_PrDialog.dismiss();
        	m_PrDialog = null;
        }
    }
    
}
