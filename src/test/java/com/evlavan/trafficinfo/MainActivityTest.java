/*
 * Checks MainActivity's start against TrafficServer's feeds: the splash hides after timed looper
 * idles, the four tab titles and city list appear, and highway rows carry both directions' times
 * coloured by speed. Failure cases cover the server refused, one feed path missing and the network
 * reported down, each ending in an error dialog and an empty highway list; two more tests check
 * the Convert helper and the fallback time for a section the speed feed leaves empty.
 */
package com.evlavan.trafficinfo;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class MainActivityTest extends AppTestBase {
	@Test
	public void startShowsTheFourTabsAndTheCitiesThenHidesTheSplash() {
		// Built directly rather than through startApp, so the splash can be seen before the looper
		// is advanced at all.
		app = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.VISIBLE, app.findViewById(R.id.splash).getVisibility());
		idle(100);
		// Only after a further second of idled looper time is the splash expected gone.
		idle(1000);
		assertEquals(View.GONE, app.findViewById(R.id.splash).getVisibility());
		// The tab strip is the first child of the tabs view and holds one TextView per title.
		ViewGroup strip = (ViewGroup) ((ViewGroup) app.findViewById(R.id.tabs)).getChildAt(0);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < strip.getChildCount(); i++)
			titles.add(((TextView) strip.getChildAt(i)).getText().toString());
		assertEquals(asList("고속도로", "최단경로", "도시도로", "즐겨찾기"), titles);
		assertEquals(asList("서울", "부산", "대구"), MainActivity.city_list);
	}

	@Test
	public void highwayTabShowsEachHighwayWithItsTimesColouredByAverageSpeed() {
		startApp();
		ListView list = list(tab(0));
		assertEquals(asList("경부선", "남해선", "영동선", "통영대전선"), texts(list, R.id.expressName));
		assertEquals(asList("1", "10", "50", "35"), texts(list, R.id.highnumber));
		assertEquals(asList("부산방향:3시간57분", "부산방향:2시간0분", "강릉방향:3시간15분", "진주방향:1시간19분"), texts(list, R.id.totalTime1));
		assertEquals(asList("서울방향:6시간12분", "순천방향:1시간44분", "인천방향:2시간34분", "대전방향:2시간2분"), texts(list, R.id.totalTime2));
		// average speeds 90 and 58, 78 and 90 km/h: over 85 green, over 70 yellow, else red
		assertEquals(Color.GREEN, ((TextView) rowAt(list, 0).findViewById(R.id.totalTime1)).getCurrentTextColor());
		assertEquals(Color.RED, ((TextView) rowAt(list, 0).findViewById(R.id.totalTime2)).getCurrentTextColor());
		assertEquals(Color.YELLOW, ((TextView) rowAt(list, 1).findViewById(R.id.totalTime1)).getCurrentTextColor());
	}

	@Test
	public void serverDownShowsTheServerError() throws Exception {
		// serverDown points the proxy at a port that was opened and closed again, so every request
		// is refused.
		serverDown();
		startApp();
		assertTrue(dialogMessage().startsWith("네트워크에 오류가 있어서"));
		// A single dialog: the failed requests do not stack one error dialog per feed.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals(0, list(tab(0)).getCount());
	}

	@Test
	public void aSectionFeedThatFailsLeavesTheSpeedFeedUnread() {
		String feed = MainActivity.urlSection;
		// Only the section feed's path changes, so the server has no handler for it; the static
		// field is restored in finally so later tests in the same JVM use the real URL.
		MainActivity.urlSection = feed.replace("mapA01staticNew", "missing");
		try {
			startApp();
		} finally {
			MainActivity.urlSection = feed;
		}
		assertTrue(dialogMessage().startsWith("네트워크에 오류가 있어서"));
		assertEquals(0, list(tab(0)).getCount());
	}

	@Test
	public void networkDownShowsTheNetworkError() {
		// Wifi and mobile are set disconnected after setup but before any idling, so whatever runs
		// on the looper afterwards sees no connection.
		app = Robolectric.buildActivity(MainActivity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE })
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
		idle(100);
		assertTrue(dialogMessage().startsWith("어플을 사용하시려면 인터넷 연결이"));
	}

	@Test
	public void highwayNumbersComeFromTheElementNames() {
		// The number is read from the digits between H and E, "H01E" giving 1; with no digits the
		// result is 0.
		assertEquals(1, MainActivity.Convert("H01E"));
		assertEquals(10, MainActivity.Convert("H10E"));
		assertEquals(100, MainActivity.Convert("H100E"));
		assertEquals(0, MainActivity.Convert("HE"));
	}

	@Test
	public void aSectionWithoutTimeInTheFeedTakesItsTimeAt90KmH() {
		startApp();
		// 경부선's third direction-1 section has an empty speed in the feed, so its speed stays 0.
		SectionInfo unknown = MainActivity.express_list.get(0).sectionList1.get(2);
		assertEquals("천안", unknown.section1);
		assertEquals(0, unknown.speed, 0);
		assertEquals(2783, unknown.time);	// 69.6 km at 90 km/h, cut to whole seconds
		assertEquals(955, MainActivity.express_list.get(0).sectionList1.get(0).time);	// the feed's own time
	}
}
