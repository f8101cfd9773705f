package com.evlavan.trafficinfo;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;

public class FavorRoadListTest extends AppTestBase {
	void star(View tab, String name) {
		row(list(tab), R.id.expressName, name).findViewById(R.id.favoriteFrame).performClick();
		idle(0);
	}

	void assertListed() {
		View favorites = tab(3);
		ListView list = list(favorites);
		assertEquals(View.GONE, favorites.findViewById(R.id.nolist).getVisibility());
		assertEquals(asList("경부선", "남해선", "강남대로"), texts(list, R.id.expressName));
		assertEquals(asList("1", "10", "서울"), texts(list, R.id.highnumber));
		assertEquals("부산방향:3시간57분", text(rowAt(list, 0), R.id.totalTime1));
	}

	@Test
	public void roadsStarredOnEachScreenAreListedAndKeptOverARestart() {
		startApp();
		assertEquals(View.VISIBLE, tab(3).findViewById(R.id.nolist).getVisibility());
		star(tab(0), "경부선");
		assertEquals("경부선을  즐겨찾기에 추가 하시겠습니까?", dialogMessage());
		answerYes();
		star(tab(2), "강남대로");
		answerYes();
		tapItem(list(tab(0)), R.id.expressName, "남해선");
		SectionList s = next(app, SectionList.class);
		click(s, R.id.favoriteBtn);
		answerYes();
		assertEquals("%0;;경부선%0;;남해선%1;11;강남대로", MainActivity.pref.getString("favorite", ""));

		assertListed();
		startApp();
		assertListed();
		tapItem(list(tab(3)), R.id.expressName, "강남대로");
		assertEquals("강남대로", text(next(app, SectionList.class), R.id.Ctitle));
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
		assertEquals("", MainActivity.pref.getString("favorite", null));
	}
}
