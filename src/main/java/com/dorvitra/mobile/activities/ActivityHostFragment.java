package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

/**
 * Fragment that starts an activity through the local activity manager and uses that activity's
 * decor view as its own view.
 */
public abstract class ActivityHostFragment extends LocalActivityManagerFragment {
    /**
     * A single fixed tag means each fragment hosts exactly one activity. Starting again under the
     * same tag reuses that entry.
     */
    private static final String ACTIVITY_TAG = "hosted";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // If no activity class is specified, fall back to the default implementation.
        final Class<?> activityClass = getActivityClass();
        // A subclass returning null gets the parent's default view instead of a hosted activity.
        if (activityClass == null) return super.onCreateView(inflater, container, bundle);
        
        // Create the activity with which this fragment will be populated.
        final Intent hostedActivity = new Intent(getActivity(), activityClass);
        
        // Get the Window holding the hosted activity and extract its DecorView.
        // This is the top-level view we should include in our view layout.
        final Window window = getLocalActivityManager().startActivity(ACTIVITY_TAG, hostedActivity);
        // If no window comes back, null is returned as the fragment's view.
        final View decorView = window != null ? window.getDecorView() : null;
        if (decorView != null) {
            final ViewParent parent = decorView.getParent();
            // A view can have only one parent. Without detaching, adding it to the new container
            // would throw IllegalStateException.
            if (parent != null) {
                // the decor view may still be attached to a previous parent; detach it
                ((ViewGroup) parent).removeView(decorView);
            }

            // Make the decor view visible and focusable.
            decorView.setVisibility(View.VISIBLE);
            // Lets the decor view take focus in touch mode so key events reach the hosted
            // activity.
            decorView.setFocusableInTouchMode(true);

            // Let the hosted views take focus before the decor view itself.
            if (decorView instanceof ViewGroup) {
                final ViewGroup group = (ViewGroup) decorView;
                // Children get focus first, and the decor view takes it only when no child wants
                // it.
                group.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            }
        }

        return decorView;
    }    
    
    /**
     * Returns the activity started under ACTIVITY_TAG, or whatever the manager returns if none has
     * been started.
     */
    public Activity getHostedActivity() {
        return getLocalActivityManager().getActivity(ACTIVITY_TAG);
    }

    /**
     * Derived classes should override this method to return the activity class to host in this
     * fragment.
     */
    protected abstract Class<? extends Activity> getActivityClass();
}
