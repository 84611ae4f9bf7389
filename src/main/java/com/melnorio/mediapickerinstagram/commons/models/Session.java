package com.melnorio.mediapickerinstagram.commons.models;

import java.io.File;

/**
 * One shared holder of the picker's choice: the tabs write the chosen file, the picker screen
 * reads it when Select or Upload is tapped.
 */
public class Session {

    private static Session sInstance;

    private File mFileToUpload;

    private Session() {
    }

    public static synchronized Session getInstance() {
        if (sInstance == null) {
            sInstance = new Session();
        }
        return sInstance;
    }

    public File getFileToUpload() {
        return mFileToUpload;
    }

    public void setFileToUpload(File fileToUpload) {
        mFileToUpload = fileToUpload;
    }
}
