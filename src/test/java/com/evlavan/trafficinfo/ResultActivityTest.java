/*
 * Exercises the shortest-route tab: in ShortPathActivity a start and an end are chosen by typing
 * and tapping a row, Rtitle stores both in preferences and finishes, and the result tab shows the
 * route's sections, total time and distance. Refresh reloads the data and a second route replaces
 * the list; empty or equal choices are refused with a dialog. The last test runs ResultActivity's
 * path search on a three-vertex graph.
 */
package com.evlavan.trafficinfo;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;

public class ResultActivityTest extends AppTestBase {
	ShortPathActivity openShortPath(View result) {
		click(result, R.id.shortPathBtn);
		return next(app, ShortPathActivity.class);
	}

	/**
	 * Typing narrows the list through the search filter, then tapping the matching row commits the
	 * choice; tapItem fails if the section is not listed.
	 */
	static void choose(ShortPathActivity p, int box, String section) {
		((EditText) p.findViewById(box)).setText(section);
		tapItem(p.getListView(), R.id.expressName, section);
	}

	@Test
	public void theChosenStartAndEndGiveTheShortestRouteOnTheTab() {
		startApp();
		View result = tab(1);
		ShortPathActivity p = openShortPath(result);
		choose(p, R.id.startText, "서울");
		// Choosing the start moves focus to the end box.
		assertTrue(p.findViewById(R.id.endText).hasFocus());
		choose(p, R.id.endText, "부산");
		click(p, R.id.Rtitle);
		assertTrue(p.isFinishing());
		assertEquals("서울", MainActivity.pref.getString("startSection", ""));
		assertEquals("부산", MainActivity.pref.getString("endSection", ""));

		assertEquals("출발 : 서울", text(result, R.id.startText));
		assertEquals("도착 : 부산", text(result, R.id.endText));
		// over 경부선 (357.5 km), not through 진주 (361.8 km)
		assertEquals("소요시간 : 3시간 57분,   총거리  : 357Km", text(result, R.id.pathResult));
		ListView route = list(result);
		List<String> sections = asList("서울 => 신갈", "신갈 => 천안", "천안 => 대전", "대전 => 부산");
		assertEquals(sections, texts(route, R.id.sectionName));
		tapItem(route, R.id.sectionName, "천안 => 대전");
		assertEquals("천안-대전 구간 공사 중", dialogMessage());

		SectionInfo first = MainActivity.express_list.get(0).sectionList1.get(0);
		click(result, R.id.refreshBtn);
		// Refresh builds new SectionInfo objects, yet with the same data the route and totals stay
		// the same.
		assertNotSame(first, MainActivity.express_list.get(0).sectionList1.get(0));
		assertEquals(sections, texts(route, R.id.sectionName));
		assertEquals("소요시간 : 3시간 57분,   총거리  : 357Km", text(result, R.id.pathResult));

		p = openShortPath(result);
		choose(p, R.id.startText, "인천");
		choose(p, R.id.endText, "강릉");
		// The route list must change only after its adapter has told the list view, even with the
		// search work run apart.
		clickWithWorkApart(p, R.id.Rtitle, route);
		assertEquals(asList("인천 => 신갈", "신갈 => 여주", "여주 => 강릉"), texts(route, R.id.sectionName));
	}

	@Test
	public void noStartOrAStartEqualToTheEndIsRefused() {
		startApp();
		ShortPathActivity p = openShortPath(tab(1));
		click(p, R.id.Rtitle);
		assertTrue(dialogMessage().startsWith("출발구간과 도착구간이 잘못 설정되었습니다."));
		choose(p, R.id.startText, "서울");
		choose(p, R.id.endText, "서울");
		click(p, R.id.Rtitle);
		assertTrue(dialogMessage().startsWith("출발구간과 도착구간이 잘못 설정되었습니다."));
		assertFalse(p.isFinishing());
	}

	@Test
	public void theShortestPathTakesTwoShortSectionsOverALongerOne() {
		ResultActivity r = new ResultActivity();
		ResultActivity.Vertex a = r.new Vertex(new SectionInfo(1, "A", "B", 10));
		// b wraps the same section as a, so a and b are two vertices on one section.
		ResultActivity.Vertex b = r.new Vertex(a.section);
		ResultActivity.Vertex c = r.new Vertex(new SectionInfo(1, "B", "C", 10));
		SectionInfo direct = new SectionInfo(2, "A", "C", 25);
		a.adjacencies.add(r.new Edge(b, 10, a.section));
		a.adjacencies.add(r.new Edge(c, 25, direct));
		b.adjacencies.add(r.new Edge(c, 10, c.section));
		// From a, c settles at 10 + 10 = 20 through b, below the direct edge's 25; the path
		// asserted holds b then c.
		ResultActivity.computePaths(a);
		List<ResultActivity.Vertex> path = ResultActivity.getShortestPathTo(c);
		assertEquals(asList(b, c), path);
		assertEquals(20, c.minDistance, 0);
		// The second vertex carries c's own B to C section, not the direct A to C one.
		assertEquals("B", path.get(1).section.section1);
	}
}
