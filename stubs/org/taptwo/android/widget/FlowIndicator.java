/*
 * Stand-in for the FlowIndicator interface of the android-viewflow library
 * (org.taptwo.android.widget), which is not on Maven Central. Only the members that this app's
 * GalleryFlowIndicator implements.
 */
package org.taptwo.android.widget;

import android.view.View;

public interface FlowIndicator {
	void setViewFlow(ViewFlow view);

	void onSwitched(View view, int position);

	void onScrolled(int h, int v, int oldh, int oldv);
}
