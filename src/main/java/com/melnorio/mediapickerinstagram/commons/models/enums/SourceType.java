package com.melnorio.mediapickerinstagram.commons.models.enums;

/**
 * The kinds of source the picker can offer a tab for.
 */
public enum SourceType {
    Gallery,
    Photo,
    Video
}
