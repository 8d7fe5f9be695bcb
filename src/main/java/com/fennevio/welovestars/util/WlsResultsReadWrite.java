package com.fennevio.welovestars.util;

import android.content.Context;

import com.fennevio.welovestars.WlsApplication;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;

/**
 * Utility class to read/write older results (for the history page) from/in a
 * persistent file. For writing there exists a single object containing the results
 * of the measured session. For reading, the method returns the whole history
 * encoded as string.
 */
public class WlsResultsReadWrite {
	public static final String FILE_NAME = "wls_measures_history";
	
	/**
	 * Append the encoded string representation of the results to the history
	 * file named by FILE_NAME.
	 * 
	 * @param resultlist - encoded result list of the measured session.
	 */
	public static void write(String resultlist) {	
		try {		        		
			// Each call appends one writeUTF record: a two-byte length followed by modified UTF-8.
			// A record therefore holds at most 65535 encoded bytes.
			DataOutputStream Out = new DataOutputStream(WlsApplication.appContext.openFileOutput(FILE_NAME, Context.MODE_APPEND));
			Out.writeUTF(resultlist);
			Out.close();  		     
		} catch (Exception e) {
			// Failures are only printed, and the session is then missing from the history.
			e.printStackTrace();
		} 				
	}
	
    /**
	 * Read the history file and return its contents as one big string.
	 * 
	 * @return big string with all result items from this and all previous sessions.
	 */
	public static String read() {	
		StringBuilder strBuilder = new StringBuilder();

		 try {
		     DataInputStream In = new DataInputStream(WlsApplication.appContext.openFileInput(FILE_NAME));
		     try {
		    	 // Read entries until the end of the file is reached
		    	 for(;;)
		    		 strBuilder.append(In.readUTF());
		     } catch (EOFException eof) {
		     }
		     In.close();
		             
		 } catch (Exception e) {
			 // A missing history file ends up here and yields an empty string.
			 e.printStackTrace();
		 }
		return strBuilder.toString();
	}	
}
