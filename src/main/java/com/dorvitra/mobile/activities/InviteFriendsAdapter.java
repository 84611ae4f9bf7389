/*
 * Binds the invite contacts to list rows, filling each with the contact's name and email and a
 * checked or unchecked mark taken from its selected flag. The adapter holds the caller's array
 * itself, so flags set by the activity show on the next redraw. refill swaps in a new array and
 * asks the list to redraw.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.InviteFriendsItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class InviteFriendsAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Per instance, so each adapter holds an inflater from its own activity.
	 */
	private LayoutInflater inflater = null;

	private InviteFriendsItem[] inviteFriends;

    DisplayImageOptions options;
	protected ImageLoader imageLoader;

	public InviteFriendsAdapter(Activity activity, InviteFriendsItem[] inviteFriends) {
		this.activity = activity;
		this.inviteFriends = inviteFriends;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		imageLoader = ImageLoader.getInstance();
	
				options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.emptyimage)
				.showImageForEmptyUri(R.drawable.emptyimage)
				.showImageOnFail(R.drawable.emptyimage).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build(); 
	}

	public void refill(InviteFriendsItem[] inviteFriends) {
		this.inviteFriends = inviteFriends;

		notifyDataSetChanged();
	}

	public int getCount() {
		// A null array counts as an empty list rather than failing.
		if (inviteFriends == null)
			return 0;
		return inviteFriends.length;
	}

	/**
	 * Returns the position itself, not the contact.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Reuses the recycled row when given one, and sets every field each time so a reused row never
	 * keeps another contact's text or mark.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.invite_friends_item, null);

		TextView name = (TextView) vi.findViewById(R.id.name);
		TextView email = (TextView) vi.findViewById(R.id.email);

		name.setText(inviteFriends[position].name);
		email.setText(inviteFriends[position].email);
		
		if (inviteFriends[position].selected) {
			((ImageView) vi.findViewById(R.id.checkMark)).setImageDrawable(activity.getResources().getDrawable( R.drawable.contact_checked ));
		} else {
			((ImageView) vi.findViewById(R.id.checkMark)).setImageDrawable(activity.getResources().getDrawable( R.drawable.contact_unchecked ));
		}

		return vi;
	
	}
}
