package com.dorvitra.mobile.activities;

import android.app.LocalActivityManager;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Base of ActivityHostFragment: a Fragment that owns an android.app.LocalActivityManager whose
 * parent is the hosting activity (MainActivity), so every activity started through it sees
 * MainActivity as getParent(). The fragment's lifecycle is passed on to the manager, and with it
 * to the hosted activities.
 */
@SuppressWarnings("deprecation") // LocalActivityManager is deprecated, but it is what the screens expect
public class LocalActivityManagerFragment extends Fragment {

    private static final String KEY_STATE = "localActivityManagerState";

    private LocalActivityManager mLocalActivityManager;

    /** The manager; it exists from onCreate on (before onCreateView). */
    public LocalActivityManager getLocalActivityManager() {
        return mLocalActivityManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle state = savedInstanceState != null ? savedInstanceState.getBundle(KEY_STATE) : null;
        // singleMode = true: the manager keeps only the current activity running.
        mLocalActivityManager = new LocalActivityManager(getActivity(), true);
        // Must come before startActivity (the manager refuses activities until it is created).
        mLocalActivityManager.dispatchCreate(state);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle(KEY_STATE, mLocalActivityManager.saveInstanceState());
    }

    @Override
    public void onResume() {
        super.onResume();
        mLocalActivityManager.dispatchResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mLocalActivityManager.dispatchPause(isFinishing());
    }

    @Override
    public void onStop() {
        super.onStop();
        mLocalActivityManager.dispatchStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLocalActivityManager.dispatchDestroy(isFinishing());
    }

    /** True when the host activity is finishing (or already gone). */
    private boolean isFinishing() {
        return getActivity() == null || getActivity().isFinishing();
    }
}
