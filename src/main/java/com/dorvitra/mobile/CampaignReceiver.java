package com.dorvitra.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import com.dorvitra.mobile.utils.Server;
import com.google.android.gms.analytics.HitBuilders;

/**
 * Takes the install referrer that InstallReceiver forwards: it is kept as the new member's source
 * (the sign-up report sends Server.getReferrerUrl()) and reported to analytics as the campaign.
 */
public class CampaignReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer == null) {
            return;
        }
        Server.setReferrerUrl(referrer);
        FubarMainActivity.getGaTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Install").setAction("Campaign").setLabel(referrer).build());
    }
}
