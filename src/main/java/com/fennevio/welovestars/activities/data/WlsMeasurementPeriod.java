/*
 * Finds evening observing windows between 18:00 and midnight, sampled every 15 minutes, in which
 * both the sun and the moon are at or below altitude thresholds from MiscUtil.
 * getNextMeasurementPeriod tries the current day and the following days in turn, and returns the
 * first window that is accepted.
 */
package com.fennevio.welovestars.activities.data;

import com.fennevio.welovestars.provider.ephemeris.Planet;
import com.fennevio.welovestars.provider.ephemeris.SolarPositionCalculator;
import com.fennevio.welovestars.units.RaDec;
import com.fennevio.welovestars.util.MiscUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class WlsMeasurementPeriod {

    public Date start;
    public Date end;
    
    private WlsMeasurementPeriod(Date start, Date end) {
        this.start = start;
        this.end = end;
    }
    
    public static WlsMeasurementPeriod getNextMeasurementPeriod() {
        
    	Calendar c = GregorianCalendar.getInstance();
    	WlsMeasurementPeriod measurementPeriod;
    	
    	// Thirty attempts cover today and the next 29 days, and null is returned if none has a
    	// window. getMeasurementPeriod leaves c at 23:59:59, so from the second day onward the sun
    	// and moon positions are taken at that time of day.
    	for (int i = 0; i < 30; i++) {
    		
    		measurementPeriod = getMeasurementPeriod(c);
    		if (measurementPeriod != null) {
    			return measurementPeriod;
    		}
    		
    		c.add(Calendar.DAY_OF_YEAR, 1);
    	}
    	
    	return null;
    }
    
    public static WlsMeasurementPeriod getMeasurementPeriod(Calendar c) {
        
    	// Each body's position is computed once, at c's time before the hours are rewritten, and
    	// reused for every sample that evening. Only the altitude calculation uses the sample
    	// time.
    	RaDec sunPosition = SolarPositionCalculator.getSolarPosition(c.getTime());
        
        RaDec moonPosition = Planet.calculateLunarGeocentricLocation(c.getTime());
        
        c.set(Calendar.HOUR_OF_DAY, 18);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        long timeStart = c.getTimeInMillis();
        
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        // Adding a second makes the end exactly midnight. From 18:00 at 15-minute steps, with an
        // inclusive bound, that gives 25 samples, from 18:00 through 24:00.
        long timeEnd = c.getTimeInMillis() + 1000;
        
        WlsMeasurementPeriod sunPeriod = findExactMeasurementPeriod(timeStart, timeEnd, 1000 * 60 * 15, sunPosition, MiscUtil.ALTITUDE_FOR_SUN);
        WlsMeasurementPeriod moonPeriod = findExactMeasurementPeriod(timeStart, timeEnd, 1000 * 60 * 15, moonPosition, MiscUtil.ALTITUDE_FOR_MOON);
        
        if (sunPeriod != null && moonPeriod != null) {
            
            // intersection from sun and moon
            
            Date start = moonPeriod.start.getTime() > sunPeriod.start.getTime() ? moonPeriod.start : sunPeriod.start;
            Date end = moonPeriod.end.getTime() < sunPeriod.end.getTime() ? moonPeriod.end : sunPeriod.end;
            
            // take only periods longer than one hour
            
            if (end.getTime() - start.getTime() > 1000 * 60 * 60) {
                return new WlsMeasurementPeriod(start, end);
            }
            
        }
        
        return null;
    }
    
    private static WlsMeasurementPeriod findExactMeasurementPeriod(long from, long to, long step, RaDec position, double altitude) {

        long validFrom = -1;
        long validTo = -1;
        
        for (long t = from; t <= to; t += step) {
            
            double altitudeAtT = MiscUtil.getAltitudeOfObject(position, new java.util.Date(t));
            
            // Only the first and last qualifying samples are kept. Samples in between that exceed
            // the altitude are not checked, so the period runs from the first to the last
            // qualifying sample even if there are gaps.
            if (altitudeAtT <= altitude) {
                
                if (validFrom == -1) {
                    validFrom = t;
                }
                
                validTo = t;
            }
        }
        
        if (validFrom != -1 && validTo != -1) {
            return new WlsMeasurementPeriod(new java.util.Date(validFrom), new java.util.Date(validTo));
        } else {
            return null;
        }
    }
}
