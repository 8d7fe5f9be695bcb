/*
 * Parses comma-separated star lines into StarWrapper objects keyed by the id in the first column;
 * a later line with the same id replaces the earlier entry, and a non-numeric field throws
 * NumberFormatException out of the method.
 */
package com.fennevio.welovestars;

import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;

public class StarLoader {

	public static void loadStars(HashMap<Integer, StarWrapper> starMap,
			DataInputStream dis) throws IOException {
		String line;
    	// read star line by line
	    while((line = dis.readLine()) != null) {
	    	if (line.trim().equals(""))
	    		continue;
	    	final String[] split = line.split(",");
	    	// we need eight columns
	    	if(split.length != 8) {
	    		Log.w("StarLoader", "invalid line found in stars file");
	    		continue;
	    	}
	    	// parse information from the line
	    	final int id = Integer.parseInt(split[0]);
			final float ra = Float.parseFloat(split[1]);
			final float dec = Float.parseFloat(split[2]);
			final float magnitude = Float.parseFloat(split[4]);
			final int searchFlag = Integer.parseInt(split[5]);
			final int size = Integer.parseInt(split[6]);
			final String name = split[7];
			final StarWrapper star = new StarWrapper(id, ra, dec, magnitude, searchFlag, size, name);
			// add star to star map
			starMap.put(id, star);
	    }
	}

}
