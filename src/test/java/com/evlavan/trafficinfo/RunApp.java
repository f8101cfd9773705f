package com.evlavan.trafficinfo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

// The app's start here (README): MainActivity under Robolectric against the replacement server,
// printing what each tab shows. Not part of the test run: mvn -B test -Dtest=RunApp
public class RunApp extends AppTestBase {
	@Test
	public void start() {
		startApp();
		// A further second lets the splash go; print skips views that are not VISIBLE.
		idle(1000);
		String[] titles = { "고속도로", "최단경로", "도시도로", "즐겨찾기" };
		for (int i = 0; i < titles.length; i++) {
			System.out.println("== " + titles[i]);
			print(tab(i));
		}
	}

	static void print(View v) {
		// A hidden view's children are skipped with it.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
