package com.melnorio.mediapickerinstagram.commons.modules;

/**
 * Told when a list has been scrolled near its end and the next page should be added.
 */
public interface LoadMoreModuleDelegate {
    void shouldLoadMore();
}
