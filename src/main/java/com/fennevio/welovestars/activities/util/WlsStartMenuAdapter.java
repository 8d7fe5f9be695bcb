/*
 * Backs the start menu list with icon and title entries, using each position as its item id. Every
 * bind re-applies the background, text color and icon tint for the current night-mode flag, so a
 * row reused after a mode switch is restyled. updateNightMode only sets the flag, and rows change
 * when they are next bound.
 */
package com.fennevio.welovestars.activities.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennevio.welovestars.R;

import java.util.ArrayList;

public class WlsStartMenuAdapter extends BaseAdapter {

	private ArrayList<WlsStartMenuItemDetails> data;
	/**
	 * False until updateNightMode is called.
	 */
	private boolean nightMode;
	Context context;

	public WlsStartMenuAdapter(ArrayList<WlsStartMenuItemDetails> data, Context context) {
		this.data = data;
		this.context = context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			// inflate a new list item only when none can be reused
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so the list supplies no layout parameters to the new row.
			v = inflater.inflate(R.layout.wls_start_menu_list, null);
		}

		// fill a standard-list-item-layout
		LinearLayout item = (LinearLayout) v.findViewById(R.id.wls_start_menu_temp_item);
		TextView title = (TextView) v.findViewById(R.id.wls_start_menu_temp_item_textview);
		ImageView icon = (ImageView) v.findViewById(R.id.wls_start_menu_temp_item_imageview);
		Drawable resourceBackground = context.getResources().getDrawable(R.drawable.wls_menu_item_background);
		ColorStateList color = context.getResources().getColorStateList(R.color.wls_button_text);
		// Clearing first removes a night tint left on a recycled icon when the row is drawn in day
		// mode.
		icon.clearColorFilter();
		if (nightMode) {
			resourceBackground = context.getResources().getDrawable(R.drawable.wls_menu_item_background_dark);
			color = context.getResources().getColorStateList(R.color.wls_button_text_dark);
			icon.setColorFilter(context.getResources().getColor(R.color.night_mode_color_filter), PorterDuff.Mode.SRC_ATOP);
		}
		item.setBackgroundDrawable(resourceBackground);
		title.setTextColor(color);

		// Icon and title are set on each bind, so a reused row shows the entry for its new
		// position.
		WlsStartMenuItemDetails details = data.get(position);
		icon.setImageResource(details.icon);
		title.setText(details.title);

		return v;
	}

	public void updateNightMode(boolean updateNightMode) {
		this.nightMode = updateNightMode;
	}
}
