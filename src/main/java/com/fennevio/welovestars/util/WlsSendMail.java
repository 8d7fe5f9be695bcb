/*
 * Sends one email off the main thread: the first string passed to execute becomes the body of a
 * WlsMail, and the outcome of send is only logged.
 */
package com.fennevio.welovestars.util;

import android.os.AsyncTask;
import android.util.Log;

/**
 * Asynchronous sending of emails.
 *
 */
public class WlsSendMail extends AsyncTask<String, Void, Void> {			
	
	@Override
	protected Void doInBackground(String... message) {
		// The outer catch also covers a call with no arguments; failures are logged, never
		// rethrown, and the task always returns null.
		try {
			WlsMail m = new WlsMail();		
			m.setBody( message[0] );
			try {
				if(m.send()) {
					// TODO: Show an Alert or Toast
					Log.d("WeLoveStars." + this.getClass().getSimpleName(), "Email sent!");
				}
				else {
					// TODO: Show an Alert or Toast
					Log.d("WeLoveStars." + this.getClass().getSimpleName(), "Email was not sent!");
				}
			} catch(Exception e) {
				Log.e("WeLoveStars." + this.getClass().getSimpleName(), "Could not send email", e);
			}
		} catch(Exception e) {
			Log.e("WeLoveStars." + this.getClass().getSimpleName(), "An exception while sending email occured: ", e);
		}
		return null;
	}
}
