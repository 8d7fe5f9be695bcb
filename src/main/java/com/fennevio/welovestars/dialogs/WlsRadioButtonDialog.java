/*
 * Shows a non-cancelable single-choice list of string resources inside the shared dialog layout.
 * The constructor resolves each id to text and inserts a ListView whose adapter draws a radio
 * image per row. The choice lives in one index that rows read when built and write when tapped; a
 * tap also enables the negative and positive buttons, which start disabled when nothing is
 * preselected. getSelected and getSelectedStringId report the index or its resource id, -1 meaning
 * no choice.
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

public class WlsRadioButtonDialog extends WlsDialog {
	
	public static WlsRadioButtonDialog create(Context context, boolean nightMode, int[] radioButtonTextIds) {
		return WlsRadioButtonDialog.create(context, nightMode, radioButtonTextIds, -1);
	}
	
	/**
	 * selected is a row index or -1; any other value makes getSelectedStringId throw.
	 */
	public static WlsRadioButtonDialog create(Context context, boolean nightMode, int[] radioButtonTextIds, int selected) {
		int theme = R.style.dialog_day;
    	if (nightMode) theme = R.style.dialog_night;
        WlsRadioButtonDialog dialog = new WlsRadioButtonDialog(context, theme, nightMode, radioButtonTextIds, selected);
        return dialog;
    }
	
	protected boolean nightMode;
	private final int[] radioButtonStringIds;
	private final String[] radioButtonTexts;
	/**
	 * Index of the chosen row, -1 for none.
	 */
	int selection = -1;
	/**
	 * Night tint read once here and multiplied over every radio image.
	 */
	int color;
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
		
		public View getCustomView(int position, View convertView, final ViewGroup parent) {
			final int pos = position;
			final View row = getLayoutInflater().inflate(R.layout.wls_dialog_radio_buttons_row, parent, false);
			TextView text = (TextView) row.findViewById(R.id.wls_dialog_radio_buttons_row_text);
	        text.setText(radioButtonTexts[position]);
	        row.setBackgroundResource(nightMode ? R.drawable.wls_menu_item_background_dark : R.drawable.wls_menu_item_background);
	        final ImageView radioButton = (ImageView) row.findViewById(R.id.wls_dialog_radio_buttons_row_radio);
	        // Rows are inflated anew on each call and convertView is ignored, so the radio state
	        // always comes from selection.
	        radioButton.setSelected(selection == position);
	        radioButton.clearColorFilter();
	        if (nightMode) {
	        	radioButton.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
	        	radioButton.setImageResource(R.drawable.btn_radio);
	        }
	        row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the chosen row does nothing. Otherwise the tap selects it and clears
					// every other attached row; rows built later read selection. Example: with row
					// 0 chosen, tapping row 2 sets selection to 2 and clears row 0.
					if ( !radioButton.isSelected()) {
						radioButton.setSelected(true);
						selection = pos;
						int count = parent.getChildCount();
						for (int i = 0; i < count; i++) {
						    View view = parent.getChildAt(i);
						    if (view != row)
						        view.findViewById(R.id.wls_dialog_radio_buttons_row_radio).setSelected(false);
						}
						getNegativeButton().setEnabled(true);
						getPositiveButton().setEnabled(true);
					}
				}
			});
	        return row;
		}
	}

	public WlsRadioButtonDialog(Context context, int theme, boolean nightMode,
			int[] radioButtonStringIds, int selected) {
		super(context, theme, nightMode);
		this.nightMode = nightMode;
		selection = selected;
		setContentView(R.layout.wls_custom_dialog);
		setCancelable(false);
		// With the default -1 both buttons start disabled; passing 1 shows row 1 chosen and
		// enables them at once.
		getNegativeButton().setEnabled(selection != -1);
		getPositiveButton().setEnabled(selection != -1);
		
		this.radioButtonStringIds = radioButtonStringIds;
		radioButtonTexts = new String[radioButtonStringIds.length];
		for (int i = 0; i < radioButtonStringIds.length; i++)
			radioButtonTexts[i] = context.getString(radioButtonStringIds[i]);
        
        color = context.getResources().getColor(R.color.night_mode_color_filter);
        
        // fill listview
        listView = new ListView(context);
        listView.setAdapter(
        	new MyListAdapter(context, R.layout.wls_dialog_radio_buttons_row, radioButtonTexts));
        listView.setVisibility(View.VISIBLE);
        listView.setDivider(null);
        setCustomContent(listView, new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	public int getSelected() {
		return selection;
	}
	
	public int getSelectedStringId() {
		// Maps the index back through the caller's array, so the result is the original resource
		// id.
		return selection != -1 ? radioButtonStringIds[selection] : -1;
	}
}
