/*
 * Adds nothing to Fragment; newInstance simply returns a fresh instance without arguments.
 */
package com.evlavan.trafficinfo;

import android.support.v4.app.Fragment;

public class ImageActivity extends Fragment {
	public static ImageActivity newInstance() {
		ImageActivity f = new ImageActivity();
		return f;
	}
}
