/*
 * Opens SectionList from a highway row and from a city road row and checks each direction's rows:
 * speed, time, distance, the state bar's colour and the info marker with its dialog. Rtitle
 * toggles the direction, refreshBtn reloads the data, and Ltitle closes the screen. Further tests
 * cover a city road link whose page gives no speed and the server being down when a city road page
 * is requested.
 */
package com.evlavan.trafficinfo;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;

public class SectionListTest extends AppTestBase {
	/**
	 * The row's state view is expected to have a ColorDrawable background; any other drawable
	 * fails the cast.
	 */
	static int jam(ListView list, int row) {
		return ((ColorDrawable) rowAt(list, row).findViewById(R.id.state).getBackground()).getColor();
	}

	@Test
	public void highwaySectionsShowEachDirectionWithInfoAndReload() {
		startApp();
		tapItem(list(tab(0)), R.id.expressName, "경부선");
		SectionList s = next(app, SectionList.class);
		assertEquals("경부선", text(s, R.id.Ctitle));
		assertEquals("서울방향", text(s, R.id.Rtitle));
		ListView list = list(s);
		// The screen opens on 서울방향, which runs the sections from 부산 back to 서울.
		assertEquals(asList("부산 => 대전", "대전 => 천안", "천안 => 신갈", "신갈 => 서울"), texts(list, R.id.sectionName));
		assertEquals("시속 : 45.0Km/h", text(rowAt(list, 0), R.id.speed));
		// 210.3 km at 45 km/h is 280.4 minutes, shown as 280.
		assertEquals("시간 : 280분", text(rowAt(list, 0), R.id.time));
		assertEquals("거리 : 210.3Km", text(rowAt(list, 0), R.id.distance));
		assertEquals(Color.YELLOW, jam(list, 0));

		click(s, R.id.Rtitle);
		assertEquals("부산방향", text(s, R.id.Rtitle));
		assertEquals(asList("서울 => 신갈", "신갈 => 천안", "천안 => 대전", "대전 => 부산"), texts(list, R.id.sectionName));
		// The third section has no speed in the feed, so it shows 정보없음 and its info marker below.
		assertEquals(asList("시속 : 95.0Km/h", "시속 : 62.0Km/h", "정보없음", "시속 : 101.0Km/h"), texts(list, R.id.speed));
		assertEquals(View.VISIBLE, rowAt(list, 2).findViewById(R.id.info).getVisibility());
		tapItem(list, R.id.sectionName, "천안 => 대전");
		assertEquals("천안-대전 구간 공사 중", dialogMessage());

		ExpressWayInfo before = SectionList.expressWayInfo;
		click(s, R.id.refreshBtn);
		assertNotSame(before, SectionList.expressWayInfo);
		assertEquals(asList("서울 => 신갈", "신갈 => 천안", "천안 => 대전", "대전 => 부산"), texts(list, R.id.sectionName));
		click(s, R.id.Ltitle);
		assertTrue(s.isFinishing());
	}

	@Test
	public void cityRoadOfTheChosenCityShowsBothDirections() {
		startApp();
		View city = tab(2);
		((Spinner) city.findViewById(R.id.city_spinner)).setSelection(1);
		idle(0);
		// Spinner position 1 is stored as City 2, one above the position.
		assertEquals(2, MainActivity.pref.getInt("City", 0));
		tapItem(list(city), R.id.expressName, "해운대로");
		SectionList s = next(app, SectionList.class);
		assertEquals("해운대로", text(s, R.id.Ctitle));
		assertEquals("상행방향", text(s, R.id.Rtitle));
		ListView list = list(s);
		assertEquals(asList("해운대 => 센텀", "센텀 => 수영"), texts(list, R.id.sectionName));
		assertEquals(asList("정보없음", "시속 : 20.0Km/h"), texts(list, R.id.speed));
		assertEquals(Color.GRAY, jam(list, 0));
		// A link with no speed is gray; 20 km/h shows yellow here and 12 km/h red below.
		assertEquals(Color.YELLOW, jam(list, 1));

		click(s, R.id.Rtitle);
		assertEquals("하행방향", text(s, R.id.Rtitle));
		assertEquals(asList("수영 => 센텀", "센텀 => 해운대"), texts(list, R.id.sectionName));
		assertEquals(asList("시속 : 25.0Km/h", "시속 : 12.0Km/h"), texts(list, R.id.speed));
		assertEquals(Color.RED, jam(list, 1));

		// The city road reload must reach the list only through its adapter's change notice.
		clickWithWorkApart(s, R.id.refreshBtn, list);
		assertEquals(asList("수영 => 센텀", "센텀 => 해운대"), texts(list, R.id.sectionName));
	}

	@Test
	public void aCityRoadLinkWithoutSpeedOnThePageIsLeftOut() {
		startApp();
		tapItem(list(tab(2)), R.id.expressName, "강변북로");
		SectionList s = next(app, SectionList.class);
		// The page gives no speed after 성산대교, so the link from it is left out.
		assertEquals(asList("한남대교 => 성산대교"), texts(list(s), R.id.sectionName));
	}

	@Test
	public void cityRoadWithTheServerDownShowsTheServerError() throws Exception {
		startApp();
		// The server goes down only after the main tab has loaded, so only the city road page
		// request fails.
		serverDown();
		tapItem(list(tab(2)), R.id.expressName, "올림픽대로");
		SectionList s = next(app, SectionList.class);
		assertTrue(dialogMessage().startsWith("네트워크에 오류가 있어서"));
		assertEquals(0, list(s).getCount());
	}
}
