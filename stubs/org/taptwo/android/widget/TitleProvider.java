/*
 * Stand-in for the TitleProvider interface of the android-viewflow library
 * (org.taptwo.android.widget), which is not on Maven Central. Only the member that this app's
 * AsyncAdapter implements.
 */
package org.taptwo.android.widget;

public interface TitleProvider {
	String getTitle(int position);
}
