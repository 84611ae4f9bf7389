package com.melnorio.mediapickerinstagram.components.gallery;

import java.io.File;

/**
 * Interface notified when a user clicks on a recycler item.
 */

interface MediaItemViewListener{
    /**
     * Receives the file behind the tapped grid item.
     */
    void onClickItem(File file);
}
