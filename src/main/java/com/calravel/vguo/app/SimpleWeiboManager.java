/*
 * Builds a SpannableString over the text and scans it for bracketed codes. Each code found at
 * index i of the emotions array gets an ImageSpan of IDs.ids[i], sized to 1.2 times the view's
 * text size. Links are added if asked, and the result replaces the view's text.
 */
package com.calravel.vguo.app;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.util.Linkify;
import android.widget.TextView;

import com.calravel.vguo.R;
import com.calravel.vguo.app.emotions.IDs;

/**
 * Shows a post's text with its bracketed emoticon codes (R.array.defualt_emotions) drawn as their
 * pictures (IDs.ids).
 */
public class SimpleWeiboManager {

	/** Shows text in view with emoticons as pictures and no links (list rows stay clickable). */
	public static void display(TextView view, String text) {
		display(view, text, false);
	}

	/**
	 * Shows text in view with emoticons as pictures. With linkify the links in the text (web
	 * addresses, e-mail, phone numbers) are made as Linkify.ALL makes them, as on the post's own
	 * screen, whose adapter gives the view a LinkMovementMethod.
	 */
	public static void display(TextView view, String text, boolean linkify) {
		// Null text is shown as empty.
		if (text == null) {
			text = "";
		}
		Resources res = view.getResources();
		String[] codes = res.getStringArray(R.array.defualt_emotions);
		SpannableString spannable = new SpannableString(text);
		// For example, a text size of 30 px gives emoticons 36 px square.
		int size = (int) (view.getTextSize() * 1.2f);
		int start = text.indexOf('[');
		while (start >= 0) {
			// An opening bracket with no closing bracket after it ends the scan, and the rest
			// stays plain text.
			int end = text.indexOf(']', start);
			if (end < 0) {
				break;
			}
			String code = text.substring(start, end + 1);
			int index = -1;
			// Only indices present in both arrays can match, so a code beyond the end of IDs.ids
			// stays plain text.
			for (int i = 0; i < codes.length && i < IDs.ids.length; i++) {
				if (codes[i].equals(code)) {
					index = i;
					break;
				}
			}
			if (index >= 0) {
				Drawable d = res.getDrawable(IDs.ids[index]);
				d.setBounds(0, 0, size, size);
				spannable.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), start, end + 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// After a match, the scan resumes past the closing bracket, so codes never
				// overlap.
				start = text.indexOf('[', end + 1);
			} else {
				// "[[哈哈]" still finds its code from the second bracket.
				start = text.indexOf('[', start + 1);
			}
		}
		if (linkify) {
			// Linkify runs after the images are placed and adds link spans over the same text,
			// leaving the image spans in place.
			Linkify.addLinks(spannable, Linkify.ALL);
		}
		view.setText(spannable);
	}
}
