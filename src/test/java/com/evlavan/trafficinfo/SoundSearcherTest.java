/*
 * Checks initial-consonant search in the city tab's box and ShortPathActivity's start box, and
 * directly on SoundSearcher.matchString.
 */
package com.evlavan.trafficinfo;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;

public class SoundSearcherTest extends AppTestBase {
	@Test
	public void cityRoadSearchNarrowsTheRoadsAndClearingBringsThemBack() {
		startApp();
		View city = tab(2);
		EditText box = (EditText) city.findViewById(R.id.inputText);
		box.setText("ㄱㄴ");
		assertEquals(asList("강남대로"), texts(list(city), R.id.expressName));
		box.setText("");
		assertEquals(asList("올림픽대로", "강변북로", "강남대로", "내부순환로"), texts(list(city), R.id.expressName));
	}

	@Test
	public void shortPathStartSearchNarrowsTheSections() {
		startApp();
		click(tab(1), R.id.shortPathBtn);
		ShortPathActivity p = next(app, ShortPathActivity.class);
		((EditText) p.findViewById(R.id.startText)).setText("ㅅ");
		// 부산 matches through its second syllable, so a match may start anywhere in the name; names
		// appear once per row, hence the repeats.
		assertEquals(asList("부산", "부산", "서울", "순천", "신갈", "신갈"), texts(p.getListView(), R.id.expressName));
	}

	@Test
	public void consonantsMatchTheSyllablesTheyBeginAndOtherCharactersThemselves() {
		for (String match : new String[] { "강남", "남대", "ㄱㄴ", "강ㄴ", "ㄴㄷㄹ", "강남대로" })
			assertTrue(match, SoundSearcher.matchString("강남대로", match));
		// Order counts, so "ㄴㄱ" fails, and a search longer than the value never matches.
		for (String miss : new String[] { "ㄴㄱ", "강북", "ㄱ남대로x", "대로강" })
			assertFalse(miss, SoundSearcher.matchString("강남대로", miss));
		// Characters outside the Hangul syllables, here letters, digits and the space, match only
		// themselves.
		assertTrue(SoundSearcher.matchString("A1 고가", "1 ㄱ"));
		// A consonant in the value is not expanded: it matches only the same consonant, never a
		// syllable.
		assertFalse(SoundSearcher.matchString("ㄱ", "가"));
	}
}
