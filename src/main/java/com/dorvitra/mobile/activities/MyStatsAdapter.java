package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.StatsItem;

/**
 * Rows of MyStatsActivity: one row per group of stats (StatsItem[] of the site's stats), its
 * titles in one column and their values beside them, a line each.
 */
public class MyStatsAdapter extends BaseAdapter {
	private Activity activity;
	private StatsItem[][] statsItems;
	private LayoutInflater inflater = null;

	public MyStatsAdapter(Activity a, StatsItem[][] items) {
		activity = a;
		statsItems = items;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/** Replaces the groups and redraws; null shows an empty list. */
	public void refill(StatsItem[][] items) {
		statsItems = items;
		notifyDataSetChanged();
	}

	public int getCount() {
		if (statsItems == null) {
			return 0;
		}
		return statsItems.length;
	}

	/** Returns the position, not the group. */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null) {
			vi = inflater.inflate(R.layout.mystats_item, null);
		}
		StringBuilder titles = new StringBuilder();
		StringBuilder values = new StringBuilder();
		StatsItem[] group = statsItems[position];
		if (group != null) {
			for (int i = 0; i < group.length; i++) {
				if (i > 0) {
					titles.append('\n');
					values.append('\n');
				}
				titles.append(group[i].title);
				values.append(group[i].value);
			}
		}
		((TextView) vi.findViewById(R.id.statTitle)).setText(titles.toString());
		((TextView) vi.findViewById(R.id.statValue)).setText(values.toString());
		return vi;
	}
}
