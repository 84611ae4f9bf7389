package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.PendingInvitesItem;
import com.dorvitra.mobile.utils.ButtonOnTouch;

/**
 * Rows of the referral dashboard's "Pending Invites" tab: each invited email address that has not
 * joined yet, with a button that asks the hosting ReferralDashActivity to send that invite a
 * reminder. The hosting activity must be ReferralDashActivity.
 */
public class PendingInvitesAdapter extends BaseAdapter {
	private Activity activity;
	/**
	 * Indexed directly by list position in getView.
	 */
	private PendingInvitesItem[] pendingInvites;
	private LayoutInflater inflater = null;
	/**
	 * Shared by the reminder buttons of every row, so one tap blocks taps on all rows for a
	 * second.
	 */
	private long mLastClickTime = 0;

	public PendingInvitesAdapter(Activity a, PendingInvitesItem[] items) {
		this.activity = a;
		this.pendingInvites = items;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Replaces the whole array and redraws; a null array shows an empty list.
	 */
	public void refill(PendingInvitesItem[] items) {
		this.pendingInvites = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return pendingInvites == null ? 0 : pendingInvites.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null) {
			vi = inflater.inflate(R.layout.pendinginvites_item, null);
		}
		vi.setBackgroundColor(Color.parseColor("#323232"));

		((TextView) vi.findViewById(R.id.email)).setText(pendingInvites[position].email);

		final PendingInvitesItem item = pendingInvites[position];
		Button sendReminder = (Button) vi.findViewById(R.id.sendReminder);
		sendReminder.setOnTouchListener(new ButtonOnTouch(sendReminder));
		sendReminder.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				((ReferralDashActivity) activity).sendReminder(item.id);
			}
		});
		return vi;
	}
}
