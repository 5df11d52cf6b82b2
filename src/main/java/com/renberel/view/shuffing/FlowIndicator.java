package com.renberel.view.shuffing;

/**
 * What ViewFlow tells its indicator: the page now shown (already wrapped onto the real pages) and the
 * number of real pages.
 */
public interface FlowIndicator {
	void onSwitched(int page, int count);
}
