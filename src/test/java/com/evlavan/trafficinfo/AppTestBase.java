package com.evlavan.trafficinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import traffic.TrafficServer;

// Starts the app as its user does, against the replacement server of stubs/ reached as the JVM's HTTP proxy.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static int port;
	MainActivity app;

	@Before
	public void pointAtServer() throws IOException {
		// Started once per JVM and reused by every later test and class; start(0) takes any free
		// port and returns the one it bound.
		if (port == 0)
			port = new TrafficServer(Paths.get(TrafficServer.DATA)).start(0);
		// Set again before each test, because serverDown moves http.proxyPort and this puts it
		// back for the next test.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		// an AsyncTask's work runs within the main looper's turn, so each step ends in a known state
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Binds a free port and closes it at once, so the proxy points where nothing listens and later
	 * requests fail to connect.
	 */
	static void serverDown() throws IOException {
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
	}

	static void idle(long ms) {
		// Advances the paused main looper's clock by ms and runs what falls due; idle(0) runs only
		// what is already queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	void startApp() {
		app = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(100);
	}

	View tab(int position) {
		((ViewPager) app.findViewById(R.id.pager)).setCurrentItem(position);
		idle(0);
		// The tag FragmentPagerAdapter gives its pages; a page exists only once the pager has made
		// it, hence the idle before, and f is null otherwise.
		Fragment f = app.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
		return f.getView();
	}

	static View view(Object root, int id) {
		// root must be an Activity or a View; anything else throws ClassCastException.
		return root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
	}

	static ListView list(Object root) {
		return (ListView) view(root, R.id.list);
	}

	static String text(Object root, int id) {
		return ((TextView) view(root, id)).getText().toString();
	}

	static void click(Object root, int id) {
		view(root, id).performClick();
		// With the executor set to Runnable::run, AsyncTask work that the click starts has also
		// ended once this returns.
		idle(0);
	}

	// the AsyncTask work that the click starts runs apart, as on a device's background thread:
	// until its result reaches the main thread, the list holds what its view was last told
	static void clickWithWorkApart(Object root, int id, ListView list) {
		final ListAdapter adapter = list.getAdapter();
		// Holds the count the list view was last told of, updated on each notifyDataSetChanged.
		final int[] told = { adapter.getCount() };
		DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				told[0] = adapter.getCount();
			}
		};
		adapter.registerDataSetObserver(observer);
		List<Runnable> work = new ArrayList<Runnable>();
		// Queues the background work instead of running it, so its effect can be checked on its
		// own.
		ShadowPausedAsyncTask.overrideExecutor(work::add);
		click(root, id);
		// Only the count is compared, so a change that keeps the count passes.
		assertEquals("changed without telling the list view", told[0], adapter.getCount());
		for (Runnable r : work)
			r.run();
		assertEquals("changed by the background work", told[0], adapter.getCount());
		// Set back before idling, so the result posted to the main thread arrives and later steps
		// run work at once again.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		idle(0);
		adapter.unregisterDataSetObserver(observer);
	}

	// row i as the list shows it, scrolled to where needed
	static View rowAt(ListView list, int i) {
		// Made fresh by the adapter with no recycled view, so any row works, on screen or not; it
		// is not the child the list holds.
		return list.getAdapter().getView(i, null, list);
	}

	static List<String> texts(ListView list, int id) {
		idle(0);
		List<String> t = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			t.add(text(rowAt(list, i), id));
		return t;
	}

	static void tapItem(ListView list, int id, String name) {
		// indexOf takes the first match, so with duplicate names the first row is tapped.
		int i = texts(list, id).indexOf(name);
		assertTrue(name + " not in " + texts(list, id), i >= 0);
		// Passes the position as the row id too.
		list.performItemClick(rowAt(list, i), i, i);
		idle(0);
	}

	// the rows laid out on screen
	static List<String> shown(ListView list, int id) {
		idle(0);
		List<String> t = new ArrayList<String>();
		// Only laid-out children count; child 0 is adapter row 0 only while the list is
		// unscrolled.
		for (int i = 0; i < list.getChildCount(); i++)
			t.add(text(list.getChildAt(i), id));
		return t;
	}

	// the row on screen, for a tap on one of its own views
	static View row(ListView list, int id, String name) {
		int i = shown(list, id).indexOf(name);
		if (i < 0)
			throw new AssertionError(name + " not on screen");
		return list.getChildAt(i);
	}

	static String dialogMessage() {
		// The latest dialog shown in this test, even if closed since, so an earlier step's dialog
		// still counts.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog", d);
		return String.valueOf(shadowOf(d).getMessage());
	}

	static void answerYes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
	}

	// the activity that the last tap started, started in turn
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Takes the intent off Robolectric's queue, so each started activity is returned once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		idle(0);
		return a;
	}
}
