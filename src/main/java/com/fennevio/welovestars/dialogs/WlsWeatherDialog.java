/*
 * Shows a non-cancelable multi-choice list of weather conditions, each row with an icon and a
 * check mark, inside the shared dialog layout. Three parallel static arrays hold text ids, icons
 * and enum values, and a row's position indexes all three, so they must keep the same length and
 * order. The choice lives in an EnumSet that rows read when built and that clicked updates on each
 * tap; the positive button is enabled only while that set is non-empty. getSelected hands out a
 * copy.
 */
package com.fennevio.welovestars.dialogs;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennevio.welovestars.R;
import com.fennevio.welovestars.WlsApplicationConstants.WeatherCondition;

import java.util.EnumSet;

public class WlsWeatherDialog extends WlsDialog {
	
	private static final int[] weatherConditionsTextIds = {
		R.string.wls_weather_conditions_clear,
		R.string.wls_weather_conditions_partly_cloudy,
		R.string.wls_weather_conditions_cloudy,
		R.string.wls_weather_conditions_rain,
		R.string.wls_weather_conditions_fog,
		R.string.wls_weather_conditions_snow
	};
	
	private static final int[] weatherConditionsIcon = {
		R.drawable.wls_icon_klar,
		R.drawable.wls_icon_leicht_bewoelkt,
		R.drawable.wls_icon_bewoelkt,
		R.drawable.wls_icon_regen,
		R.drawable.wls_icon_nebel,
		R.drawable.wls_icon_schnee
	};	
	
	private static final WeatherCondition[] weatherConditions = {
		WeatherCondition.WLS_WEATHER_CLEAR,
		WeatherCondition.WLS_WEATHER_PARTLY_CLOUDY,
		WeatherCondition.WLS_WEATHER_CLOUDY,
		WeatherCondition.WLS_WEATHER_RAIN,
		WeatherCondition.WLS_WEATHER_FOG,
		WeatherCondition.WLS_WEATHER_SNOW
	};
	
	public static WlsWeatherDialog create(Context context, boolean nightMode) {
		int theme = R.style.dialog_day;
    	if (nightMode) theme = R.style.dialog_night;
        WlsWeatherDialog dialog = new WlsWeatherDialog(context, theme, nightMode);
        return dialog;
    }
	
	private final String[] weatherConditionTexts;
	EnumSet<WeatherCondition> selected = EnumSet.noneOf(WeatherCondition.class);
	ListView listView;
	LinearLayout row;
	
	public class MyListAdapter extends ArrayAdapter<String> {
		Context context;
		public MyListAdapter(Context context, int textViewResourceId, String[] objects) {
			super(context, textViewResourceId, objects);
			this.context = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}
		
		/**
		 * Check marks are set from selected, so a rebuilt row shows its state. The click handler
		 * toggles the view and reports the new state.
		 */
		public View getCustomView(final int position, View convertView, ViewGroup parent) {
			View row = getLayoutInflater().inflate(R.layout.wls_weather_conditions_row, parent, false);
			TextView text = (TextView) row.findViewById(R.id.wls_weather_conditions_row_text);
	        text.setText(weatherConditionTexts[position]);
	        row.setBackgroundResource(nightMode ? R.drawable.wls_menu_item_background_dark : R.drawable.wls_menu_item_background);
	        ImageView icon = (ImageView) row.findViewById(R.id.wls_weather_conditions_row_icon);
	        icon.clearColorFilter();
	        // In night mode the icon and check mark are tinted by multiplying with the night
	        // color; in day mode both stay unfiltered.
	        if (nightMode) icon.setColorFilter(context.getResources().getColor(R.color.night_mode_color_filter), PorterDuff.Mode.MULTIPLY);
	        icon.setImageResource(weatherConditionsIcon[position]);
	        // One position picks from all three arrays: position 3 gives the rain text, the rain
	        // icon and WLS_WEATHER_RAIN.
	        final WeatherCondition condition = weatherConditions[position];
	        final ImageView checkBox = (ImageView) row.findViewById(R.id.wls_weather_conditions_row_check);
	        checkBox.clearColorFilter();
	        if (nightMode) {
	        	checkBox.setColorFilter(context.getResources().getColor(R.color.night_mode_color_filter), PorterDuff.Mode.MULTIPLY);
	        	checkBox.setImageResource(R.drawable.btn_check);
	        }
	        checkBox.setSelected(selected.contains(condition));
	        row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The view is flipped first and its new state passed on, so the set mirrors
					// the check mark: tapping a checked row unchecks it and removes its condition.
					checkBox.setSelected(!checkBox.isSelected());
					clicked(condition, checkBox.isSelected());
				}
			});
	        return row;
		}
	}
	
	public WlsWeatherDialog(Context context, int theme, boolean nightMode) {
		super(context, theme, nightMode);
		// The base constructor sets no layout, so it is set here before the title, message and
		// button setters look their views up.
		setContentView(R.layout.wls_custom_dialog);
		setCancelable(false);
		
		setTitle(R.string.wls_weather_conditions_title);
		setMessage(R.string.wls_weather_conditions_text);
		getNegativeButton().setText(R.string.wls_weather_conditions_button_cancel);
		getPositiveButton().setText(R.string.wls_weather_conditions_button_continue);
		// Only the positive button is shown explicitly; the negative one is just relabelled.
		showPositiveButton();
		// initially, no selection has been made yet
		getPositiveButton().setEnabled(false);
		
		// Texts are resolved in table order, so they line up by index with the icon and enum
		// arrays.
		this.weatherConditionTexts = new String[weatherConditionsTextIds.length];
		for (int i = 0; i < weatherConditionsTextIds.length; i++)
			this.weatherConditionTexts[i] = context.getString(weatherConditionsTextIds[i]);
        
        // fill listview
        listView = new ListView(context);
        listView.setAdapter(
        	new MyListAdapter(context, R.layout.wls_weather_conditions_row, weatherConditionTexts));
        listView.setVisibility(View.VISIBLE);
        listView.setDivider(null);
        // Unlike the radio dialog, the list fills the content width.
        setCustomContent(listView, new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));	
	}
	
	/**
	 * Adds or removes the condition to match the check state, then re-derives the button: checking
	 * fog and then unchecking it leaves the set empty and disables the button again.
	 */
	private void clicked(WeatherCondition condition, boolean selection) {
		if (selection)
			selected.add(condition);
		else
			selected.remove(condition);
		getPositiveButton().setEnabled( ! selected.isEmpty());
	}
	
	public EnumSet<WeatherCondition> getSelected() {
		// A copy is returned, so callers can change it without touching the selection that rows
		// are rebuilt from.
		return this.selected.clone();
	}

}
