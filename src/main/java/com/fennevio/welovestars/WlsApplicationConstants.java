/*
 * Collects the app's preference keys, file name prefixes, display sizes and location limits as
 * shared constants, together with the weather-condition enum and its text form. Each
 * WeatherCondition supplies its own xmlName. serialize and deserialize convert a set of conditions
 * to and from a '#'-separated string of those names, so a set stored as text reads back as the
 * same set.
 */
package com.fennevio.welovestars;

import com.fennevio.welovestars.units.Vector3;

import java.util.EnumSet;

public class WlsApplicationConstants {
	public static final String DEVICE_ID = "deviceId";
	public static final String WEATHER_CONDITION = "weatherCondition";
	public static final String FILENAME_PREFIX_FTP = "wls_results_ftp_";
	public static final String FILENAME_SQM_PREFIX_FTP = "wls_sqm_ftp_";
	public static final String FILENAME_PREFIX_POST = "wls_results_post_";
	public static final String FILENAME_SQM_PREFIX_POST = "wls_sqm_post_";
	public static final String EMAIL = "email";
	public static final String USERNAME = "username";

	public static final String APP_NAME = "WeLoveStars";
	public static final int STARS_FONTSIZE_REGULAR = 16;
	public static final int STARS_FONTSIZE_BIG = 24;
	public static final float STARS_POINTSCALE_NORMAL = 1.0f;
	public static final float STARS_POINTSCALE_BIG = 2.0f;
	public static final String SETTINGS_USER_EXPERIENCE = "settings_user_experience";
	public static final String SETTINGS_LAST_NIGHT_MODE_SWITCH = "SETTINGS_LAST_NIGHT_MODE_SWITCH";

	public static final String SETTINGS_SHOW_STAR_NAMES = "settings_show_star_names";
	public static final String SETTINGS_SHOW_STAR_CONSTELLATIONS = "settings_show_constellations";
	public static final String SETTINGS_STARS_BIG_FONT = "settings_stars_big_font";
	public static final String SETTINGS_STARS_DIM = "settings_stars_dim";
	public static final String SETTINGS_STARS_DO_NOT_SHOW_MORE_DIALOGS = "settings_do_not_show_more_dialogs";
	public static final int LOCATION_MIN_ACCURACY_AFTER_DELAY = 200;
	public static final int USER_EXPERIENCE_AMATEUR = 2;
	public static final int USER_EXPERIENCE_SOME = 1;
	public static final int USER_EXPERIENCE_NONE = 0;
	public static final int LOCATION_ACCURACY_REDUCTION_DELAY = 30000;
	public static final int LOCATION_MIN_ACCURACY = 50;
	public static final int GPS_MAX_AGE = 1000 * 60;
	public static final String SKIP_INTRO_ACTIVITY = "skip_intro_activity";
	public static final String SKIP_USAGE_ACTIVITY = "skip_use_activity";
	public static final String SKIP_WELCOME_ACTIVITY = "skip_welcome_activity";
	public static final String READ_TOS_PREF = "read_tos";

	/**
	 * Each constant overrides the abstract xmlName, so every new condition needs its own name, and
	 * that name must not contain '#', because deserialize splits on it.
	 */
	public enum WeatherCondition {
		WLS_WEATHER_CLEAR {
			@Override
			public String xmlName() {
				return "clear";
			}
		}, 
		WLS_WEATHER_PARTLY_CLOUDY {
			@Override
			public String xmlName() {
				return "partly cloudy";
			}
		}, 
		WLS_WEATHER_CLOUDY {
			@Override
			public String xmlName() {
				return "cloudy";
			}
		}, 
		WLS_WEATHER_RAIN {
			@Override
			public String xmlName() {
				return "rain";
			}
		}, 
		WLS_WEATHER_FOG {
			@Override
			public String xmlName() {
				return "fog/smog/mist";
			}
		},
		WLS_WEATHER_SNOW {
			@Override
			public String xmlName() {
				return "snow on ground";
			}
		}; 
		
		public abstract String xmlName();
		
		
		/**
		 * Converts a given EnumSet<WeatherCondition> to a string like: 
		 * "clear#partly cloudy#rain#fog/smog/mist"
		 * @param weatherConditionSet 
		 * @return the String representation of the given EnumSet<WeatherCondition>
		 */
		public static String serialize(EnumSet<WeatherCondition> weatherConditionSet) {
			// EnumSet iterates in declaration order, so the output order is fixed whatever the
			// insertion order: {RAIN, CLEAR} gives "clear#rain", and an empty set gives an empty
			// string. The separator goes before every name except the first.
			StringBuilder sb = new StringBuilder();
			
			if(!weatherConditionSet.isEmpty()) {
				for(WeatherCondition weatherCondition : weatherConditionSet) {
					if(sb.length() > 0) {
						sb.append('#');
					}
					
					sb.append(weatherCondition.xmlName());
				}
			}
			
			return sb.toString();
		}
		
		/**
		 * Null or empty input gives an empty set. Each '#'-separated piece is matched exactly,
		 * case included, against every xmlName, so "clear#Rain#fog/smog/mist" yields CLEAR and
		 * FOG; unmatched pieces are dropped and repeats collapse.
		 */
		public static EnumSet<WeatherCondition> deserialize(String weatherCondition) {
			EnumSet<WeatherCondition> weatherConditionSet = EnumSet.noneOf(WeatherCondition.class);
			
			if(weatherCondition != null && !weatherCondition.isEmpty()) {
				String[] conditions = weatherCondition.split("#");
				for(String c : conditions) {
					for(WeatherCondition wc : values()) {
						if(wc.xmlName().equals(c)) {
							weatherConditionSet.add(wc);
							break;
						}
					}
				}
			}
			
			return weatherConditionSet;
		}
	};

	public static final Vector3 INITIAL_SOUTH = new Vector3(0,-1, 0f);
	public static final Vector3 INITIAL_DOWN = new Vector3(0,-1,-9);
}
