/*
 * Shows the saved start and end sections and finds a route between them over the highway sections
 * in MainActivity.express_list using Dijkstra's algorithm. It lists each leg of the route with its
 * speed, time, distance and congestion colour. caculate refreshes the labels and, when both ends
 * are set and differ, runs MyAsyncTask. The task builds a fresh graph in VertexMap in the
 * background and fills route and resultText, then copies route into Items on the UI thread for
 * StationAdapter. onCreateView reads the ends from MainActivity.pref and registers mReceiver,
 * which rereads them and recalculates on a broadcast; onDestroy unregisters it.
 */
package com.evlavan.trafficinfo;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.sql.Time;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.PriorityQueue;

public class ResultActivity extends Fragment
{
	TextView startText;
	TextView endText;
	TextView pathResult;
	Button shortPathBtn;
	Button refreshBtn;
	/**
	 * An empty value means unset, and caculate then skips the search and shows the empty-list
	 * label.
	 */
	String startSection = "";
	String endSection = "";
	ListView list;
	TextView nolist;
	AlphaAnimation fade_in_ani;

	/**
	 * Written by caculate_path on the background thread and shown by onPostExecute, so it is read
	 * only after the task finishes.
	 */
	String resultText;
	/**
	 * The same list object is passed to mAdapter, so it must be changed in place (clear, addAll)
	 * and followed by notifyDataSetChanged.
	 */
	ArrayList<Vertex> Items;
	/**
	 * Maps a section name to its graph node; it is cleared and rebuilt for each search, so old
	 * minDistance and previous values never carry over.
	 */
	HashMap<String, Vertex> VertexMap;
	StationAdapter mAdapter;
	
	/**
	 * Takes no arguments; the fragment reads its ends from MainActivity.pref when its view is
	 * created.
	 */
	public static ResultActivity newInstance()
	{
		ResultActivity f = new ResultActivity();

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.result, container, false);

		Items = new ArrayList<Vertex>();
		VertexMap = new HashMap<String, Vertex>();
		mAdapter = new StationAdapter(getActivity(), R.layout.shortrow, Items);
		list = (ListView) v.findViewById(R.id.list);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				// Items is the adapter's own list, so position indexes the tapped leg; its section
				// is the edge taken into that vertex.
				String text = Items.get(position).section.additionalInfo;

				// Only legs with some extra text open a dialog, and its single button just closes
				// it.
				if (text.length() > 0)
				{

					new AlertDialog.Builder(getActivity())
							.setMessage(text)
							.setPositiveButton("확인", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int whichButton)
								{
								}
							}).show();
				}
			}
		});
		
		

		startText = (TextView) v.findViewById(R.id.startText);
		endText = (TextView) v.findViewById(R.id.endText);

		nolist = (TextView) v.findViewById(R.id.nolist);
		pathResult = (TextView) v.findViewById(R.id.pathResult);
		shortPathBtn = (Button) v.findViewById(R.id.shortPathBtn);
		shortPathBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), ShortPathActivity.class);
				startActivity(intent);
			}
		});
		
		refreshBtn = (Button) v.findViewById(R.id.refreshBtn);
		refreshBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Starts a new 5-second fade-in from fully transparent on both buttons while
				// MainActivity reloads the traffic data.
				AlphaAnimation fade_in_ani = new AlphaAnimation(0.0f, 1.0f);
				fade_in_ani.setDuration(5000);

	            // set animation start
	            refreshBtn.setAnimation(fade_in_ani);
	            shortPathBtn.setAnimation(fade_in_ani);
	            
				MainActivity.mActivity.getTrafficData();
			}
		});
		
		

		// The empty defaults leave the route unset, so the first caculate call just shows the
		// empty label.
		startSection = MainActivity.pref.getString("startSection", "");
		endSection = MainActivity.pref.getString("endSection", "");
		
		caculate();

		// Registered on the host activity here and released in onDestroy; both actions lead to the
		// same reread and recalculation.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ShortPathActivity");
		intentFilter.addAction("highwayUpdate");
		getActivity().registerReceiver(mReceiver, intentFilter);

		return v;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreateView; without it the activity would keep
		// delivering broadcasts to this fragment's views.
		getActivity().unregisterReceiver(mReceiver); 
	}

	
	BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Both actions are handled alike: reread the ends from preferences, replay the fade
			// and recompute.
			if (intent.getAction().equals("ShortPathActivity") || intent.getAction().equals("highwayUpdate"))
			{
				startSection = MainActivity.pref.getString("startSection", "");
				endSection = MainActivity.pref.getString("endSection", "");
				
				AlphaAnimation fade_in_ani = new AlphaAnimation(0.0f, 1.0f);
				fade_in_ani.setDuration(5000);

	            // set animation start
	            refreshBtn.setAnimation(fade_in_ani);
	            shortPathBtn.setAnimation(fade_in_ani);
				
				caculate();
			}
		}
	};
	
	
	/**
	 * Clears the old legs first so they disappear while a new search runs. The search starts only
	 * when both ends are non-empty and differ; for example, a start equal to the end shows the
	 * empty label and starts no task.
	 */
	public void caculate()
	{
		startText.setText("출발 : " + startSection);
		endText.setText("도착 : " + endSection);
		
		Items.clear();
		mAdapter.notifyDataSetChanged();
		if(startSection.length() > 0 && endSection.length() > 0 && startSection.equals(endSection) == false)
		{
			MyAsyncTask task = new MyAsyncTask();
			task.execute();
		}
		else
		{
			pathResult.setText("");
			nolist.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds a directed graph with one vertex per section name and one edge per SectionInfo of
	 * every highway, runs the search from startSection and sums the legs into route and
	 * resultText. If startSection is not a vertex, route and resultText both stay empty.
	 */
	void caculate_path(ArrayList<Vertex> route)
	{
		// Always false here, so edges are weighted by distance and the route is the shortest in km
		// rather than the quickest.
		boolean timeBase = false;
		VertexMap.clear();
		resultText = "";

		Vertex v1;
		Vertex v2;
		for (int i = 0; i < MainActivity.express_list.size(); i++)
		{
			for (int j = 0; j < MainActivity.express_list.get(i).sectionList1.size(); j++)
			{
				SectionInfo o = MainActivity.express_list.get(i).sectionList1.get(j);
				// Reusing the node for a name already seen lets sections from different highways
				// that share a name join into one graph.
				if (VertexMap.containsKey(o.section1))
					v1 = VertexMap.get(o.section1);
				else
				{
					// The node starts with the section it was first found in; computePaths later
					// overwrites this with the edge actually used to reach it.
					v1 = new Vertex(o);
					VertexMap.put(o.section1, v1);
				}

				if (VertexMap.containsKey(o.section2))
					v2 = VertexMap.get(o.section2);
				else
				{
					v2 = new Vertex(o);
					VertexMap.put(o.section2, v2);
				}

				if (timeBase)
					v1.adjacencies.add(new Edge(v2, o.time, o));
				else
					v1.adjacencies.add(new Edge(v2, o.distance, o));
			}

			// Handled the same way as sectionList1; each edge runs only from section1 to section2.
			for (int j = 0; j < MainActivity.express_list.get(i).sectionList2.size(); j++)
			{
				SectionInfo o = MainActivity.express_list.get(i).sectionList2.get(j);

				if (VertexMap.containsKey(o.section1))
					v1 = VertexMap.get(o.section1);
				else
				{
					v1 = new Vertex(o);
					VertexMap.put(o.section1, v1);
				}

				if (VertexMap.containsKey(o.section2))
					v2 = VertexMap.get(o.section2);
				else
				{
					v2 = new Vertex(o);
					VertexMap.put(o.section2, v2);
				}

				if (timeBase)
					v1.adjacencies.add(new Edge(v2, o.time, o));
				else
					v1.adjacencies.add(new Edge(v2, o.distance, o));
			}

		}

		if (VertexMap.containsKey(startSection))
		{
			Vertex v = VertexMap.get(startSection);
			computePaths(v);
			// If endSection is not in the map, this is null and the path is empty. An unreachable
			// end yields only itself, which getShortestPathTo then drops, so no legs are listed in
			// either case.
			v2 = VertexMap.get(endSection);
			List<Vertex> path = getShortestPathTo(v2);
			System.out.println("Path: " + path);
			double totalKm = 0;
			int totalsecs = 0;

			// Each vertex's section is the edge into it, so summing gives the whole trip. For
			// example, A->B of 5 km then B->C of 3 km gives path [B, C] and totalKm 8.
			if (path.size() > 0)
			{
				for (Vertex item : path)
				{
					route.add(item);
					totalKm += item.section.distance;
					totalsecs += item.section.time;
				}
			}

			// The Time constructor normalises overflowing seconds, so 3900 s becomes 1 hour 5
			// minutes and the hours form is used. Under an hour only minutes are shown, and
			// leftover seconds are dropped.
			Time time = new Time(0, 0, totalsecs);
			if (time.getHours() > 0)
			{
				resultText = "소요시간 : " + time.getHours() + "시간 " + time.getMinutes() + "분,   총거리  : "
						+ String.valueOf((long) totalKm) + "Km";
			}
			else
			{
				resultText = "소요시간 : " + time.getMinutes() + "분,   총거리  : "
						+ String.valueOf((long) totalKm) + "Km";
			}
		}
	}

	/**
	 * Every fresh vertex starts at infinity, so only vertices reachable from source get a finite
	 * minDistance and a previous link.
	 */
	public static void computePaths(Vertex source)
	{
		source.minDistance = 0.;
		PriorityQueue<Vertex> vertexQueue = new PriorityQueue<Vertex>();
		vertexQueue.add(source);

		while (!vertexQueue.isEmpty())
		{
			Vertex u = vertexQueue.poll();

			// Visit each adjacency of u
			for (Edge e : u.adjacencies)
			{
				Vertex v = e.target;
				double weight = e.weight;
				double distanceThroughU = u.minDistance + weight;
				if (distanceThroughU < v.minDistance)
				{
					// PriorityQueue does not reorder an element whose key changes, so v is removed
					// before minDistance is lowered and then added back.
					vertexQueue.remove(v);

					v.minDistance = distanceThroughU;
					v.previous = u;

					// Records the edge used to reach v, which later supplies that leg's distance,
					// time and display data.
					v.section = e.section;

					vertexQueue.add(v);
				}
			}
		}
	}

	/**
	 * Follows previous links back from target to the source, reverses them into source-first order
	 * and drops the source, leaving one vertex per leg. A null target gives an empty list.
	 */
	public static List<Vertex> getShortestPathTo(Vertex target)
	{
		List<Vertex> path = new ArrayList<Vertex>();
		for (Vertex vertex = target; vertex != null; vertex = vertex.previous)
			path.add(vertex);

		Collections.reverse(path);

		if (path.size() > 0)
			path.remove(0); // 자기자신을 삭제.

		return path;
	}

	/**
	 * Graph node for one section name, ordered by minDistance so the queue polls the nearest
	 * unsettled vertex first.
	 */
	class Vertex implements Comparable<Vertex>
	{
		SectionInfo section;
		public ArrayList<Edge> adjacencies = new ArrayList<Edge>();
		public double minDistance = Double.POSITIVE_INFINITY;

		public Vertex previous;

		public Vertex(SectionInfo _section)
		{
			section = _section;
		}

		/**
		 * Returns the start name of the section stored on the node, which is what the path log
		 * prints.
		 */
		public String toString()
		{
			return section.section1;
		}

		public int compareTo(Vertex other)
		{
			return Double.compare(minDistance, other.minDistance);
		}
	}

	/**
	 * Directed edge toward target that keeps the SectionInfo it came from, so the path can report
	 * that leg.
	 */
	class Edge
	{
		public final double weight;
		public final Vertex target;
		public final SectionInfo section;

		public Edge(Vertex argTarget, double argWeight, SectionInfo _section)
		{
			target = argTarget;
			weight = argWeight;
			section = _section;
		}
	}

	/**
	 * Runs the graph search off the UI thread; route is filled in the background and handed to
	 * Items only in onPostExecute.
	 */
	class MyAsyncTask extends AsyncTask<Void, Void, Void>
	{
		ArrayList<Vertex> route = new ArrayList<Vertex>();

		@Override
		protected Void doInBackground(Void... params)
		{
			caculate_path(route);
			return null;
		}

		@Override
		protected void onPreExecute()
		{
			pathResult.setText("");
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result)
		{
			pathResult.setText(resultText);
			Items.clear();
			Items.addAll(route);

			// Shows the empty label when no leg was found, including when the start is unknown.
			if (Items.size() > 0)
				nolist.setVisibility(View.GONE);
			else
				nolist.setVisibility(View.VISIBLE);

			mAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}
	/**
	 * Fills one shortrow view per leg and reuses convertView when one is given; items is the
	 * fragment's Items list.
	 */
	public class StationAdapter extends ArrayAdapter<Vertex>
	{
		private ArrayList<Vertex> items;

		public StationAdapter(Context context, int textViewResourceId, ArrayList<Vertex> items)
		{
			super(context, textViewResourceId, items);
			this.items = items;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;
			if (v == null)
			{
				LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.shortrow, null);
			}

			Vertex ver = items.get(position);
			SectionInfo p = ver.section;

			if (p != null)
			{
				TextView highnumber = (TextView) v.findViewById(R.id.highnumber);
				highnumber.setText("" + p.hNumber);
				TextView state = (TextView) v.findViewById(R.id.state);
				TextView sectionName = (TextView) v.findViewById(R.id.sectionName);
				TextView speed = (TextView) v.findViewById(R.id.speed);
				TextView time = (TextView) v.findViewById(R.id.time);
				TextView distance = (TextView) v.findViewById(R.id.distance);
				TextView info = (TextView) v.findViewById(R.id.info);

				sectionName.setText(p.section1 + " => " + p.section2);

				if (p.speed > 0)
				{
					speed.setText("시속 : " + p.speed + "Km/h");
				}
				else
				{
					speed.setText("정보없음");
				}

				if (p.distance > 0)
				{
					distance.setText("거리 : " + p.distance + "Km");
				}
				else
				{
					distance.setText("");
				}

				// Shows whole minutes when the time is at least 60 s (125 s shows 2), seconds for
				// shorter nonzero times, and nothing for zero.
				if (p.time / 60 >= 1)
				{
					time.setText("시간 : " + p.time / 60 + "분");
				}
				else if (p.time > 0)
				{
					time.setText("시간 : " + p.time + "초");
				}
				else
				{
					time.setText("");
				}

				// G, Y and R map to green, yellow and red; any other value, including the empty
				// jam set by the no-argument SectionInfo constructor, shows gray.
				if (p.jam.compareTo("G") == 0)
				{
					state.setBackgroundColor(Color.GREEN);
					speed.setTextColor(Color.GREEN);
					time.setTextColor(Color.GREEN);
				}
				else if (p.jam.compareTo("Y") == 0)
				{
					state.setBackgroundColor(Color.YELLOW);
					speed.setTextColor(Color.YELLOW);
					time.setTextColor(Color.YELLOW);
				}
				else if (p.jam.compareTo("R") == 0)
				{
					state.setBackgroundColor(Color.RED);

					speed.setTextColor(Color.RED);
					time.setTextColor(Color.RED);
				}
				else
				{
					state.setBackgroundColor(Color.GRAY);
					speed.setTextColor(Color.GRAY);
					time.setTextColor(Color.GRAY);
				}

				// The marker appears only for text longer than one character, while a tap opens
				// the dialog for any non-empty text.
				if (p.additionalInfo.length() > 1)
					info.setVisibility(View.VISIBLE);
				else
					info.setVisibility(View.INVISIBLE);
			}

			return v;
		}
	}
}
