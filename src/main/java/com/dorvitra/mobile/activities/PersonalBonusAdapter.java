/*
 * Binds a PersonalBonusItem array to list rows with a bonus name, a checkbox and a cost label.
 * Ticking or unticking a checkbox adds or removes that row's key in Server's personal bonus list,
 * which PersonalBonusActivity.saveBonus later joins and sends. Tapping a buyable row calls back
 * into buyBonusCheck, so the activity passed in must be a PersonalBonusActivity. refill swaps in a
 * new array and redraws.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.PersonalBonusItem;
import com.dorvitra.mobile.utils.Server;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class PersonalBonusAdapter extends BaseAdapter {

	private Activity activity;
	private PersonalBonusItem[] personalBonusItems;
	/**
	 * Per instance, taken from this adapter's own activity.
	 */
	private LayoutInflater inflater = null;
	protected ImageLoader imageLoader;
	DisplayImageOptions options;
	private long mLastClickTime = 0;


	public PersonalBonusAdapter(Activity activity,
			PersonalBonusItem[] personalBonusItems) {

		this.activity = activity;
		this.personalBonusItems = personalBonusItems;

		inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();

		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.emptyimage)
				.showImageForEmptyUri(R.drawable.emptyimage)
				.showImageOnFail(R.drawable.emptyimage).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();

	}

	public void refill(PersonalBonusItem[] personalBonusItems) {

		this.personalBonusItems = personalBonusItems;

		this.notifyDataSetChanged();

	}

	public int getCount() {
		// A null array gives zero rows.
		return personalBonusItems == null ? 0 : personalBonusItems.length;
	}

	public Object getItem(int position) {
		// Returns the position itself, not the item; callers get nothing else from this method.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		// Recycled rows keep the previous row's listener and visibility. So the listener is
		// removed before setChecked, or the old row's key would be added or removed in Server. The
		// checkbox is then set from Server's list and re-enabled, and the cost label is hidden,
		// before this row's flags apply.
		if (convertView == null)
			vi = inflater.inflate(R.layout.personal_bonus_item, null);
		((TextView) vi.findViewById(R.id.bonus)).setText(personalBonusItems[position].bonus);

		((CheckBox) vi.findViewById(R.id.active)).setOnCheckedChangeListener(null);
		((CheckBox) vi.findViewById(R.id.active)).setChecked(Server.getPersonalBonusList().contains(personalBonusItems[position].key));
		((CheckBox) vi.findViewById(R.id.active)).setEnabled(true);
		((CheckBox) vi.findViewById(R.id.active)).setVisibility(View.VISIBLE);
		((TextView) vi.findViewById(R.id.cost)).setVisibility(View.GONE);
		// Active bonuses are forced on and locked; with the listener still cleared, this does not
		// change Server's list.
		if (personalBonusItems[position].active) {
			((CheckBox) vi.findViewById(R.id.active)).setChecked(true);
			((CheckBox) vi.findViewById(R.id.active)).setEnabled(false);
		}
		// Buyable bonuses show their cost instead of a checkbox, so they can only be bought by
		// tapping the row.
		if(personalBonusItems[position].buy) {
			((CheckBox) vi.findViewById(R.id.active)).setVisibility(View.GONE);
			((TextView) vi.findViewById(R.id.cost)).setVisibility(View.VISIBLE);
			((TextView) vi.findViewById(R.id.cost)).setText(personalBonusItems[position].cost);
		}

		((CheckBox) vi.findViewById(R.id.active))
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						// position is captured per bind, so the listener acts on the key of the
						// row it was attached for.
						if (isChecked)
							Server.addPersonalBonus(personalBonusItems[position].key);
						else
							Server.removePersonalBonus(personalBonusItems[position].key);

					}
				});

        LinearLayout personalBonus = (LinearLayout) vi.findViewById(R.id.personalBonus);
        personalBonus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
// Preventing multiple clicks, using threshold of 1 second
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				// One timestamp per adapter, shared by all rows, so taps on different rows within
				// a second are also ignored.
				mLastClickTime = SystemClock.elapsedRealtime();
				// Only buyable rows respond; the cast fails if the adapter was built with another
				// Activity type.
				if (personalBonusItems[position].buy) {
					((PersonalBonusActivity) activity).buyBonusCheck(position);
				}

			}
		});

		return vi;
	}
}
