package com.melnorio.mediapickerinstagram.components.gallery;

import java.io.File;

/**
 * Told which file's cell was tapped in the gallery grid.
 */
public interface GridAdapterListener {
    void onClickMediaItem(File file);
}
