/*
 * Turns one measurement object into an XML string. createHeader opens the document and the
 * wlsPackage root and writes the format version, current UTC and local times, an optional GPS
 * time, app version, device id, demo mode for sessions, and user profile values from the app
 * preferences. The data object then writes its own elements through the same serializer, and
 * createEndOfDocument closes the root. createHeader leaves the root open, so the three steps must
 * run in this order on one serializer, whose output collects in a StringWriter that create
 * returns.
 */
package com.fennevio.welovestars.util;

import android.text.TextUtils;
import android.util.Xml;

import com.fennevio.welovestars.WlsApplication;
import com.fennevio.welovestars.WlsApplicationConstants;
import com.fennevio.welovestars.activities.data.WlsLocation;
import com.fennevio.welovestars.activities.data.WlsSessionMeasurement;
import com.fennevio.welovestars.activities.data.WlsSqmMeasurement;
import com.fennevio.welovestars.activities.data.WlsTransmittableData;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Locale;

import org.xmlpull.v1.XmlSerializer;

/**
 * Creates XML from a given object containing the measured data (sqm, location,
 * ...).
 * 
 *  TODO Needs refactoring!
 *  
 */
public class WlsXmlCreator {

	/**
	 * Written as the text of <wlsVersion> in every header.
	 */
	private static final String XML_VERSION_NUMBER="2";

	/**
	 * Given a transmittable data item, create an proper XML document.
	 */
	public static String create(WlsTransmittableData data) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		// Any IOException or other error from the three steps is rethrown unchecked, so callers
		// never receive a partial document.
		try {
			createHeader(serializer, writer, data);

			// The data object writes its elements while the root element is still open.
			data.writeXML(serializer);
			
			createEndOfDocument(serializer);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
		return writer.toString();	    
	}
	
	/**
	 * Creates header of the document.
	 */
	private static void createHeader(XmlSerializer serializer, StringWriter writer) throws IOException {
		// With null data, neither the GPS time nor the demo mode element is written.
		createHeader(serializer, writer, null);
	}
	/**
	 * Creates header of the document.
	 */
	private static void createHeader(XmlSerializer serializer, StringWriter writer, WlsTransmittableData data) throws IOException {		
		// Empty defaults mean a missing user name or email is left out of <wlsUserData> below.
		String prefsUsername = WlsApplication.preferences.getString("username", "");
		String prefsEmail = WlsApplication.preferences.getString("email", "");
		
		serializer.setOutput(writer);
		// Passing true writes standalone="yes" in the XML declaration.
		serializer.startDocument("UTF-8", true);
		serializer.startTag("", XML_ROOT);
		   serializer.startTag("", XML_XML_CONTENT);
		   	  serializer.startTag("", XML_VERSION); serializer.text(XML_VERSION_NUMBER); serializer.endTag("", XML_VERSION);
			  serializer.startTag("", XML_DATE);
			  	serializer.startTag("", XML_UTC); serializer.text(MiscUtil.getXmlGmtTime()); serializer.endTag("", XML_UTC);
			  	
			  	// Only session and SQM measurements carry a location; for other data, or a
			  	// location without a date, <wlsGpsUtc> is skipped.
			  	WlsLocation loc = null;
			  	if(data instanceof WlsSessionMeasurement)
			  		loc = ((WlsSessionMeasurement)data).location;
			  	else if(data instanceof WlsSqmMeasurement)
			  		loc = ((WlsSqmMeasurement)data).location;
			  	if(loc != null && loc.date != null) {								  				  			
				  	serializer.startTag("", XML_GPS_UTC); serializer.text(MiscUtil.getXmlGmtTime(loc.date)); serializer.endTag("", XML_GPS_UTC);
			  	}
			  	
			  	serializer.startTag("", XML_LOCAL); serializer.text(MiscUtil.getXmlLocalTime()); serializer.endTag("", XML_LOCAL);
		      serializer.endTag("", XML_DATE);
		   serializer.endTag("", XML_XML_CONTENT);
		   
		    serializer.startTag("", XML_APP_VERSION); serializer.text(MiscUtil.getAppVersion()); serializer.endTag("", XML_APP_VERSION);
		   
		   // 1) device id
		   serializer.startTag("", XML_DEVICE_ID); serializer.text(WlsApplication.preferences.getString("deviceId", "null")); serializer.endTag("", XML_DEVICE_ID);
		   
		   // 2) demo mode
		   
		   if(data instanceof WlsSessionMeasurement) {
			   WlsSessionMeasurement session = (WlsSessionMeasurement)data;
		       // Demo mode is "true" if the session went on past any of the five listed conditions
		       // and "false" only when none applied; data that is not a session gets no
		       // <wlsDemoMode> at all.
		       serializer.startTag("", XML_DEMOMODE); serializer.text(String.valueOf(session.stateContinueWithIncorrectSystemTime || 
		    		   			session.stateContinueWithoutLocation || 
		    		   			session.stateContinueWithStrongMagneticField || 
		    		   			session.stateContinueWithTooBrightEnvironment ||
		    		   			session.stateContinueWithUncalibratedCompass)); serializer.endTag("", XML_DEMOMODE);
	       }		   
		   
	       
		   // 3) some user-specific data
		   serializer.startTag("", XML_USER_DATA);
		   if(!TextUtils.isEmpty(prefsUsername)) {
		       serializer.startTag("", XML_USER_NAME); serializer.text(prefsUsername); serializer.endTag("", XML_USER_NAME);
		   }
		   if(!TextUtils.isEmpty(prefsEmail)) {
		       serializer.startTag("", XML_EMAIL); serializer.text(prefsEmail); serializer.endTag("", XML_EMAIL);
		   }
		   // Missing preferences fall back to "-1" for the age group and, below, to healthy true
		   // and glasses, lenses and laser false.
		   serializer.startTag("", XML_AGE_GROUP); serializer.text(WlsApplication.preferences.getString("wlsUserDataAgegroup", "-1")); serializer.endTag("", XML_AGE_GROUP);
		   
		   // 3a) Eyes data
		   serializer.startTag("", XML_EYES); 
			   serializer.startTag("", XML_HEALTHY); 
			   	  serializer.text(""+WlsApplication.preferences.getBoolean("wlsUserDataEyesHealthy", true)); 
			   serializer.endTag("", XML_HEALTHY);
			   serializer.startTag("", XML_GLASSES); 
			   	  serializer.text(""+WlsApplication.preferences.getBoolean("wlsUserDataEyesGlasses", false)); 
			   serializer.endTag("", XML_GLASSES);
			   serializer.startTag("", XML_LENSES); 
			   	  serializer.text(""+WlsApplication.preferences.getBoolean("wlsUserDataEyesLenses", false)); 
			   serializer.endTag("", XML_LENSES);
			   serializer.startTag("", XML_LASER); 
			   	  serializer.text(""+WlsApplication.preferences.getBoolean("wlsUserDataEyesLaser", false)); 
			   serializer.endTag("", XML_LASER);
		   serializer.endTag("", XML_EYES);
		   
		   // 3b) Languages, assuming these are the same for now
		   serializer.startTag("", XML_APPLICATION_LANGUAGE); serializer.text(Locale.getDefault().getLanguage()); serializer.endTag("", XML_APPLICATION_LANGUAGE);
		   // Both language elements hold the same default locale language code, for example "en".
		   serializer.startTag("", XML_SYSTEM_LANGUAGE); serializer.text(Locale.getDefault().getLanguage()); serializer.endTag("", XML_SYSTEM_LANGUAGE);
		   
		   // 3c) Experience
		   serializer.startTag("", XML_EXPERIENCE); 
		   	// Any stored value other than SOME or AMATEUR, including NONE or an unknown number, is
		   	// written as the none key; all three texts are key strings, not translated labels.
		   	int experience = WlsApplication.preferences.getInt("settings_user_experience", WlsApplicationConstants.USER_EXPERIENCE_NONE);
		   	String experienceString;
		   	switch(experience){
		   		case WlsApplicationConstants.USER_EXPERIENCE_SOME: experienceString = "wls_user_data_item_experience_some";
		   			break;
		   		case WlsApplicationConstants.USER_EXPERIENCE_AMATEUR: experienceString = "wls_user_data_item_experience_amateur";
		   			break;
		   		default: experienceString = "wls_user_data_item_experience_none";
		   	}
		   	serializer.text(experienceString); 
		   serializer.endTag("", XML_EXPERIENCE);
		   // The root wlsPackage element stays open here for the data's own elements.
		   serializer.endTag("", XML_USER_DATA);
	}
	
	/**
	 * Creates end part of the document.
	 */
	private static void createEndOfDocument(XmlSerializer serializer) throws IOException {
		// Closes the root opened in createHeader; endDocument then finishes the output.
		serializer.endTag("", XML_ROOT);
		serializer.endDocument();
	}
		
	/**
	 * Element names of the output; changing a value renames that element in every generated
	 * document, for example XML_DEVICE_ID is written as wlsUniqueId and XML_ROOT as wlsPackage.
	 */
	private static final String XML_AGE_GROUP = "wlsAgeGroup";
	private static final String XML_APPLICATION_LANGUAGE = "wlsApplicationLanguage";
	private static final String XML_APP_VERSION = "wlsAppVersion";
	private static final String XML_DATE = "wlsDate";
	private static final String XML_DEMOMODE = "wlsDemoMode";
	private static final String XML_DEVICE_ID = "wlsUniqueId";
	private static final String XML_EMAIL = "wlsEmail";
	private static final String XML_EXPERIENCE = "wlsExperience";
	private static final String XML_EYES = "wlsEyes";
	private static final String XML_GLASSES = "wlsGlasses";
	private static final String XML_GPS_UTC = "wlsGpsUtc";
	private static final String XML_HEALTHY = "wlsHealthy";
	private static final String XML_LASER = "wlsLaser";
	private static final String XML_LENSES = "wlsLenses";
	private static final String XML_LOCAL = "wlsLocal";
	private static final String XML_ROOT = "wlsPackage";
	private static final String XML_SYSTEM_LANGUAGE = "wlsSystemLanguage";
	private static final String XML_USER_DATA = "wlsUserData";
	private static final String XML_USER_NAME = "wlsUserName";
	private static final String XML_UTC = "wlsUtc";
	private static final String XML_VERSION = "wlsVersion";
	private static final String XML_XML_CONTENT = "wlsXml";
}
