package com.dorvitra.mobile.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * MainActivity's side panel: a horizontal LinearLayout whose first child is the actions (menu)
 * panel and whose other child is the content. showActions() shows the panel beside the content,
 * showContent() hides it again.
 */
public class ActionsContentView extends LinearLayout {

    public ActionsContentView(Context context) {
        super(context);
    }

    public ActionsContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The actions (menu) panel: the first child. */
    public View getActionsView() {
        return getChildAt(0);
    }

    public boolean isActionsShown() {
        return getActionsView().getVisibility() == View.VISIBLE;
    }

    public void showActions() {
        getActionsView().setVisibility(View.VISIBLE);
    }

    public void showContent() {
        getActionsView().setVisibility(View.GONE);
    }
}
