/*
 * Hosts GiftBlastsActivity by naming it as the activity class for ActivityHostFragment.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;

public class GiftBlastsFragment extends ActivityHostFragment
{

	@Override
   protected Class<? extends Activity> getActivityClass()
   {
      return GiftBlastsActivity.class;
   }

}
