/*
 * A grid cell that inflates its thumbnail layout into itself, binds mMediaThumb with ButterKnife
 * and listens for its own clicks. bind stores the file and starts an asynchronous 200 by 200
 * center-cropped thumbnail load, and a click hands the stored file to the listener.
 */
package com.melnorio.mediapickerinstagram.components.gallery;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorvitra.mobile.R;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * One cell of the gallery grid: a square thumbnail of a file; a tap hands the file to the listener.
 */
public class MediaItemView extends RelativeLayout implements View.OnClickListener {

    private static final int THUMB_SIZE = 200;

    @BindView(R.id.mMediaThumb) ImageView mMediaThumb;

    private File mFile;
    private MediaItemViewListener mListener;

    public MediaItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.media_item_view, this, true);
        // Must follow the inflate call, since the mMediaThumb view exists only once the layout has
        // been added to this view.
        ButterKnife.bind(this);
        setOnClickListener(this);
    }

    void setListener(MediaItemViewListener listener) {
        mListener = listener;
    }

    void bind(File file) {
        mFile = file;
        Picasso.with(getContext()).load(Uri.fromFile(file))
                .resize(THUMB_SIZE, THUMB_SIZE)
                .centerCrop()
                .into(mMediaThumb);
    }

    File getFile() {
        return mFile;
    }

    @Override
    public void onClick(View v) {
        // A click before the first bind, or before a listener is set, is ignored.
        if (mListener != null && mFile != null) {
            mListener.onClickItem(mFile);
        }
    }
}
