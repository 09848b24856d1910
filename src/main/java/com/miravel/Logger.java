package com.miravel;

import android.content.Context;
import android.util.Xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.xmlpull.v1.XmlSerializer;

/**
 * Logger class, must be a singleton
 */
public class Logger {

    private static Logger m_instance = null; // class instance
    private String m_logFileName = "log";    // log file name
    
    /**
     * Class constructor
     */
    private Logger() {
    }
    
    /**
     * At the first call of this procedure creates and returns class instance
     * @return Logger
     */  
    public static Logger Instance() {
       if(m_instance == null)
               m_instance = new Logger();
       return m_instance;
   }
    
    /**
     * Setup method
     * @param a_logFileName      String
     */
    public void setup(String a_logFileName) {
    	// Affects only entries written after this call; the default name is log.
    	m_logFileName = a_logFileName;
    }
    
    /**
     * Information logging procedure
     * @param a_message      String
     * @param ctx            Context
     */
    public void info(String a_message, Context ctx) {
    	log(LogType.LT_INFO, a_message, null, ctx);
    }    
    
    /**
     * Warning logging procedure
     * @param a_message      String
     * @param ctx            Context
     */
    public void warning(String a_message, Context ctx) {
    	log(LogType.LT_WARNING, a_message, null, ctx);
    }
    
    /**
     * Error logging procedure
     * @param a_message      String
     * @param ex             Exception
     * @param ctx            Context     
     */
    public void error(String a_message, Exception ex, Context ctx) {
    	log(LogType.LT_ERROR, a_message, ex, ctx);
    }
    
    /**
     * Generates a log XML string and appends it to the log file
     * @param a_logType      LogType
     * @param a_message      String
     * @param ex             Exception   
     */       
    private void log(LogType a_logType, String a_message, Exception ex, Context ctx) {
    	// Each call writes a whole document, declaration included, so the file holds a run of Log
    	// documents with no shared root.
    	XmlSerializer serializer = Xml.newSerializer();
    	StringWriter writer = new StringWriter();
    	// Any failure, such as a null ctx, drops the entry silently and never reaches the caller.
    	try {
    		serializer.setOutput(writer);
    		serializer.startDocument("UTF-8", true);
    		serializer.startTag("", "Log");
    		
    		serializer.startTag("", "LogType");
    		switch(a_logType) {
	    		case LT_INFO:
	    			serializer.text("info");
	    			break;
	    		case LT_WARNING:
	    			serializer.text("warning");
	    			break;
	    		case LT_ERROR:
	    			serializer.text("error");
	    			break;
	    		// A LogType constant without its own case is written as an empty element.
	    		default:
	    			serializer.text("");
	    			break;
    		}
    		serializer.endTag("", "LogType"); 
    		
    		serializer.startTag("", "DateTime");
    		// Uses the default time zone and locale, a 24-hour clock and no zone marker.
    		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    		Date date = new Date();
    		serializer.text(dateFormat.format(date));
    		serializer.endTag("", "DateTime"); 
    		
    		serializer.startTag("", "Message");
    		serializer.text(a_message);
    		serializer.endTag("", "Message"); 
    		
    		if (ex != null) {
    			serializer.startTag("", "Exception");
    			serializer.text(ex.getMessage() != null ? ex.getMessage() : ex.toString());
    			serializer.endTag("", "Exception"); 
    			
    			serializer.startTag("", "StackTrace");
    			// Arrays.toString puts the whole trace on one bracketed, comma-separated line.
    			serializer.text(Arrays.toString(ex.getStackTrace()));
    			serializer.endTag("", "StackTrace"); 
    		}

    		serializer.endTag("", "Log");
    		serializer.endDocument();

    		String l_logStr = writer.toString();
    		
    		// Putting resulting string to a file
    		File l_outFile = new File(ctx.getDir("Sailing", Context.MODE_PRIVATE), m_logFileName);
    		// getDir creates the private directory if needed; append mode means the file only
    		// grows across calls.
    		FileOutputStream fOut = new FileOutputStream(l_outFile, true);
    		// No charset is given, so the platform default is used; on Android that is UTF-8.
    		OutputStreamWriter osw = new OutputStreamWriter(fOut); 
    		try {
    			osw.write(l_logStr);
    			osw.flush();
    		} finally {
    			osw.close();
    		}
    		
    	}
    	catch (Exception e) {
    		
    	}

    }
}
