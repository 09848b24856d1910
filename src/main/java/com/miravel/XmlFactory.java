/*
 * Turns an XML stream into a list of objects of a given class. Each element whose name matches the
 * class, or a set alias, starts a new instance, and its attributes and child element texts are
 * passed to xSetFields. The element's closing tag adds the instance to the result. Instances are
 * built by reflection, either as non-static inner classes or through a no-argument constructor, as
 * chosen by the constructor used.
 */
package com.miravel;

import android.util.Xml;

import com.miravel.entities.XmlClass;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class XmlFactory {
	private boolean m_useInnerClasses;
	private String m_classAlias="";
	public XmlFactory(){
		m_useInnerClasses=true;
		m_classAlias="";
	}
	public XmlFactory(boolean a_useInnerClasses){
		m_useInnerClasses=a_useInnerClasses;
		m_classAlias="";
	}
	public XmlFactory(String a_classAlias){
		m_useInnerClasses=false;
		m_classAlias=a_classAlias;
	}
	
	private  <T> T getInstanceOfClass(Class<T> classToFill) {
		T exit = null;
		try {
			try {
				if(m_useInnerClasses){
					// Inner-class mode builds a fresh instance of the enclosing class through its
					// no-argument constructor and passes it as the outer instance.
					exit =  classToFill.getDeclaredConstructor(classToFill.getDeclaringClass()).newInstance(classToFill.getDeclaringClass().newInstance());
				}else{
					exit =  classToFill.getDeclaredConstructor().newInstance();
				}
				
			}
			catch(IllegalArgumentException e) { e.printStackTrace(); }
			catch(InstantiationException e) { e.printStackTrace(); }
			catch(IllegalAccessException e) { e.printStackTrace(); }
			catch(Exception e) { e.printStackTrace(); }
		}
		catch(Exception e) {}
		// Stays null when any step of construction fails; the exception is only printed.
		return exit;
	}	

	@SuppressWarnings("unchecked")
	public <T> List<T> GetClassMatchingList(InputStream xmlStream, Class<T> classToFill) throws Exception {
		List<T> l_lstExit=null;
		XmlPullParser parser = Xml.newPullParser();
		
		String CLASS_NAME = classToFill.getCanonicalName().toLowerCase() ;
		String[] parts = CLASS_NAME.split("\\.");
		// The element name is the last segment of the lowercased canonical name. For example,
		// com.miravel.entities.LocationGroup gives locationgroup, and matching ignores case.
		String CLASS_NAME_HUMAN_NAME=parts[parts.length-1];
		// an explicit alias replaces the element name derived from the class
		if(!m_classAlias.equalsIgnoreCase("")){
			CLASS_NAME_HUMAN_NAME=m_classAlias;
		}
		XmlClass currentMessage = null;
		final String FEED_ELEMENT = CLASS_NAME_HUMAN_NAME;
		
		try {
			parser.setInput(xmlStream, null);
			int eventType = parser.getEventType();
			boolean done = false;
			while (eventType != XmlPullParser.END_DOCUMENT && !done) {

				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						l_lstExit = new ArrayList<T>();
						break;
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						if (name.equalsIgnoreCase(FEED_ELEMENT)) {
							// classToFill must implement XmlClass for this cast to succeed.
							currentMessage =  (XmlClass) getInstanceOfClass(classToFill);
							if(parser.getAttributeCount()>0){
								for(int a=0;a<parser.getAttributeCount();a++){
									String l_attrName=parser.getAttributeName(a);
									String l_attrValue=parser.getAttributeValue(a);
									currentMessage.xSetFields(l_attrName, l_attrValue);
								}
							}
						}
						else if (currentMessage != null) {
							// Any other tag inside a current element is treated as a field;
							// nextText reads its text and moves the parser to its end tag.
							currentMessage.xSetFields(name, parser.nextText());
						}
						break;
					case XmlPullParser.END_TAG:
						if (parser.getName().equalsIgnoreCase(FEED_ELEMENT)) {
							if (currentMessage != null) {
								l_lstExit.add((T) currentMessage);
								currentMessage = null;
							}
						}
						break;
				}
				eventType = parser.next();
			}
		} catch (Exception eFeed) {
			// Parser and field-setting errors are rethrown unchecked.
			throw new RuntimeException(eFeed);
		}
		return l_lstExit;
	}
	
	
}
