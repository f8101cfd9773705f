/*
 * Drives the favourites feature through the screens: starring a road's row on the highway or city
 * tab, or the favourite button on a SectionList screen, opens a confirm dialog, and a yes adds the
 * road to the favourites tab and to the "favorite" preference string. One test stars three roads
 * from three screens, checks they survive a second startApp and still open their section list; the
 * other stars a listed favourite again to remove it.
 */
package com.evlavan.trafficinfo;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;

public class FavorRoadListTest extends AppTestBase {
	/**
	 * Taps the favoriteFrame inside the on-screen row whose expressName matches, so the row must
	 * be laid out or row() throws.
	 */
	void star(View tab, String name) {
		row(list(tab), R.id.expressName, name).findViewById(R.id.favoriteFrame).performClick();
		idle(0);
	}

	// the rows laid out on screen, as the user sees them
	void assertListed() {
		View favorites = tab(3);
		ListView list = list(favorites);
		assertEquals(View.GONE, favorites.findViewById(R.id.nolist).getVisibility());
		assertEquals(asList("경부선", "남해선", "달구벌대로"), shown(list, R.id.expressName));
		assertEquals(asList("1", "10", "대구"), shown(list, R.id.highnumber));
		assertEquals("부산방향:3시간57분", text(list.getChildAt(0), R.id.totalTime1));
	}

	@Test
	public void roadsStarredOnEachScreenAreListedAndKeptOverARestart() {
		startApp();
		assertEquals(View.VISIBLE, tab(3).findViewById(R.id.nolist).getVisibility());
		star(tab(0), "경부선");
		assertEquals("경부선을  즐겨찾기에 추가 하시겠습니까?", dialogMessage());
		answerYes();
		assertEquals(asList("경부선"), shown(list(tab(3)), R.id.expressName));
		View city = tab(2);
		((Spinner) city.findViewById(R.id.city_spinner)).setSelection(2);
		assertEquals(asList("신천대로", "달구벌대로"), shown(list(city), R.id.expressName));
		star(city, "달구벌대로");
		answerYes();
		tapItem(list(tab(0)), R.id.expressName, "남해선");
		SectionList s = next(app, SectionList.class);
		click(s, R.id.favoriteBtn);
		answerYes();
		// One "%"-led entry per road in the order starred, three ";"-separated fields ending in
		// the road name; the two highways carry 0 and an empty middle field, the city road 3 and
		// 27.
		assertEquals("%0;;경부선%0;;남해선%3;27;달구벌대로", MainActivity.pref.getString("favorite", ""));

		assertListed();
		// A fresh MainActivity must read the favourites back from the preference, so the second
		// assertListed checks persistence rather than in-memory state.
		startApp();
		assertListed();
		tapItem(list(tab(3)), R.id.expressName, "달구벌대로");
		assertEquals("달구벌대로", text(next(app, SectionList.class), R.id.Ctitle));
	}

	@Test
	public void theStarOfAFavouriteTakesItOut() {
		startApp();
		star(tab(0), "경부선");
		answerYes();
		View favorites = tab(3);
		star(favorites, "경부선");
		assertEquals("즐겨찾기에 등록된 경부선을  즐겨찾기에서 삭제 하시겠습니까?", dialogMessage());
		answerYes();
		assertEquals(0, list(favorites).getCount());
		assertEquals(View.VISIBLE, favorites.findViewById(R.id.nolist).getVisibility());
		// After the last removal the preference is an empty string, not an absent key.
		assertEquals("", MainActivity.pref.getString("favorite", null));
	}
}
