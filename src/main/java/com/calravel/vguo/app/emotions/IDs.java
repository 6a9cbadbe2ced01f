/*
 * Lookup table read by SimpleWeiboManager, which matches only indices below the shorter of this
 * array and the code array. A newly added code therefore needs its picture here at the same
 * position.
 */
package com.calravel.vguo.app.emotions;

import com.calravel.vguo.R;

/**
 * The emoticon pictures, in the order of R.array.defualt_emotions: ids[i] shows the code at
 * index i of that array.
 */
public class IDs {
	public static final int[] ids = {R.drawable.laugh_org, R.drawable.weixiao_org, R.drawable.cry_org,
			R.drawable.angery_org, R.drawable.kiss_org, R.drawable.sad_org, R.drawable.sweat_org,
			R.drawable.cool_org, R.drawable.sleepy_org, R.drawable.sick_org, R.drawable.suprise_org,
			R.drawable.kelian_org, R.drawable.shuijiao_org, R.drawable.yeah_org, R.drawable.good_org,
			R.drawable.ok_org};
}
