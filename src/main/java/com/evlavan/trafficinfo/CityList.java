/*
 * Shows the roads of one city, chosen from a spinner, and lets the user narrow them by typed text
 * and mark or unmark each one as a favorite. The road names come from a single '%'-separated
 * string in MainActivity.cityInfolist at index CityIdx-1. Picking a city saves CityIdx to
 * preferences and rebuilds m_list, and the text watcher rebuilds the same list through
 * SoundSearcher.matchString. Tapping a row hands the chosen ExpressWayInfo to SectionList through
 * a static field and starts that activity. Favorites live in the shared MainActivity.favorlist,
 * and a "favoriteUpdate" broadcast redraws the rows so their star icons match it.
 */
package com.evlavan.trafficinfo;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

public class CityList extends Fragment {
	ListView list;
	StationAdapter m_adapter;
	private EditText inputText;
	/**
	 * The adapter holds this same list object, so every rebuild clears and refills it in place and
	 * then calls notifyDataSetChanged; assigning a new list here would leave the adapter showing
	 * the old one.
	 */
	ArrayList<ExpressWayInfo> m_list = new ArrayList<ExpressWayInfo>();
	ArrayAdapter<String> spList = null;
	
	public static CityList newInstance() {
		CityList f = new CityList();
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View v = inflater.inflate(R.layout.roadlist, container, false);
		
		Spinner s = (Spinner) v.findViewById(R.id.city_spinner);
		s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView< ? > parent,
									   View v, int position, long id) {
				// Spinner positions start at 0 but CityIdx is 1-based: position 2 stores City = 3,
				// and the lookups then read cityInfolist index 2.
				MainActivity.CityIdx = position+1;
				MainActivity.edit.putInt("City", MainActivity.CityIdx);
				MainActivity.edit.commit();
				// onCreateView never fills m_list itself, so rows appear only through this
				// callback or the text watcher.
				getCityRoadList();
				
			 }
			@Override
			public void onNothingSelected(AdapterView< ? > parent) {
			}
		});
		spList = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, MainActivity.city_list);
		spList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s.setAdapter(spList);
		// Restores the saved city by converting the 1-based CityIdx back to a spinner position.
		s.setSelection(MainActivity.CityIdx-1);
		
		inputText = (EditText)v.findViewById(R.id.inputText);
			inputText.setFilters(new InputFilter[]{
				new InputFilter.LengthFilter(15)
			});
			inputText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {
				}
				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					// The list is rebuilt from scratch on every edit, so deleting characters
					// widens the result again; an empty box lists every road of the city, just as
					// getCityRoadList does.
					m_list.clear();
					if (s.length()>0) {
						RoadInfo r = MainActivity.cityInfolist.get(MainActivity.CityIdx-1);
						String[] sep2 = r.roadName.split("%");
						for (String t : sep2) {
							final ExpressWayInfo express = new ExpressWayInfo(t, r.adminLocal, r.si);
							// Only roads that matchString accepts for the typed text are kept; the
							// others are dropped for this edit.
							if (SoundSearcher.matchString(t, s.toString())) {
								express.highway = false;
								m_list.add(express);
							}
						}
					} else {
						RoadInfo r = MainActivity.cityInfolist.get(MainActivity.CityIdx-1);
						String[] sep2 = r.roadName.split("%");
						for (String t : sep2) {
							final ExpressWayInfo express = new ExpressWayInfo(t, r.adminLocal, r.si);
							express.highway = false;
							m_list.add(express);
						}
					}
					m_adapter.notifyDataSetChanged();
				}
			});
			inputText.setVisibility(View.VISIBLE);
			m_adapter = new StationAdapter(getActivity(), R.layout.roadrow, m_list);
			list = (ListView)v.findViewById(R.id.list);
			list.setAdapter(m_adapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView< ? > parent,
										View v, int position, long id) {
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the soft keyboard before leaving for the section screen.
					imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
					
					// The chosen road is handed over through the static
					// SectionList.expressWayInfo; the intent extra carries only its name.
					SectionList.expressWayInfo = m_list.get(position);
					Intent intent = new Intent(getActivity(), SectionList.class);
					intent.putExtra("expressName", SectionList.expressWayInfo.expressName);
					startActivity(intent);
				}
			});
			
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("favoriteUpdate");
			// This registration is paired with the unregisterReceiver call in onDestroy.
			this.getActivity().registerReceiver(mReceiver, intentFilter);
			
			return v;
	}
	
	/**
	 * Splits the current city's roadName on '%' into one row per road. For example, "A%B" yields
	 * rows A and B, each carrying the city's adminLocal and si and marked highway = false as a
	 * city road.
	 */
	void getCityRoadList(){
		m_list.clear();
		RoadInfo r = MainActivity.cityInfolist.get(MainActivity.CityIdx-1);
		String[] sep2 = r.roadName.split("%");
		for (String t : sep2) {
			ExpressWayInfo express = new ExpressWayInfo(t, r.adminLocal, r.si);
			express.highway = false;
			m_list.add(express);
		}
		m_adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.getActivity().unregisterReceiver(mReceiver);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}
	
	/**
	 * Draws one road per row with its si value in small text, hides both travel-time fields, and
	 * shows the star only when favorlist holds a matching city entry.
	 */
	public class StationAdapter extends ArrayAdapter<ExpressWayInfo> {
		private ArrayList<ExpressWayInfo> items;

		public StationAdapter(Context context, int textViewResourceId,
				ArrayList<ExpressWayInfo> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// A new row is inflated only when there is no recycled view; a recycled row is
				// reset below, with the star set to GONE before the search.
				v = vi.inflate(R.layout.roadrow, null);
			}

			final ExpressWayInfo p = items.get(position);
			if (p != null) {
				TextView t1 = (TextView) v.findViewById(R.id.highnumber);
				TextView name = (TextView) v.findViewById(R.id.expressName);
				TextView t2 = (TextView) v.findViewById(R.id.totalTime1);
				TextView t3 = (TextView) v.findViewById(R.id.totalTime2);
				name.setText(p.expressName);
				t1.setText(p.si);
				t1.setTextSize(11);
				t2.setVisibility(View.GONE);
				t3.setVisibility(View.GONE);
				FrameLayout frame = (FrameLayout)v.findViewById(R.id.favoriteFrame);
				ImageView b = (ImageView)v.findViewById(R.id.favorite);

				b.setVisibility(View.GONE);
				//favorlist에서 항목조사해서 있으면 visible 없으면 invisible
				for (int i=0;i<MainActivity.favorlist.size();i++) {
					RoadInfo info = MainActivity.favorlist.get(i);
					// Entries with si "0" are highway favorites matched by name alone, so they are
					// skipped here. City favorites must match both adminLocal and road name,
					// because the same road name can appear in several cities.
					if (info.si.equals("0")) continue;
					if (info.adminLocal.equals(p.adminLocal) && info.roadName.equals(p.expressName)) {
						b.setVisibility(View.VISIBLE);
						break;
					}
				}

				// Stops the star frame from taking focus away from the list row while it still
				// handles its own clicks.
				frame.setFocusable(false);
				frame.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final ImageView favoriteb = (ImageView)v.findViewById(R.id.favorite);
						// The position is looked up from the clicked view at click time rather
						// than captured in getView, because the row view can be recycled for
						// another position.
						final ExpressWayInfo pexpress = items.get(list.getPositionForView(v));
						// The star's visibility decides whether the dialog offers to remove the
						// road or to add it.
						if (favoriteb.getVisibility()==View.VISIBLE) {
							new AlertDialog.Builder(getActivity())
							.setMessage("즐겨찾기에 등록된 "+pexpress.expressName+"을  즐겨찾기에서 삭제 하시겠습니까?")
							.setPositiveButton("예", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface v, int which) {
									// Removes only the first matching city favorite, saves the
									// list, and then hides the star on this row.
									for (int i=0;i<MainActivity.favorlist.size();i++) {
										RoadInfo info = MainActivity.favorlist.get(i);
										if (info.si.equals("0")) continue;
										if (info.adminLocal.equals(pexpress.adminLocal) && info.roadName.equals(pexpress.expressName)) {
											MainActivity.favorlist.remove(i);
											MainActivity.SaveFavorite();
											break;
										}
									}
									favoriteb.setVisibility(View.GONE);
								}
							})
							.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface v, int which) {
									
								}
							})
							.show();
						} else {
							new AlertDialog.Builder(getActivity())
							.setMessage(pexpress.expressName+"을  즐겨찾기에 추가 하시겠습니까?")
							.setPositiveButton("예", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface v, int which) {
									RoadInfo r = new RoadInfo();
									// The current CityIdx is stored as si, and later code uses
									// si-1 to find the city in cityInfolist; a non-"0" si marks
									// the entry as a city favorite.
									r.si=String.valueOf(MainActivity.CityIdx);
									r.adminLocal=pexpress.adminLocal;
									r.roadName=pexpress.expressName;
									// The duplicate check compares adminLocal and road name over
									// every favorite, whatever its si.
									boolean exist=false;
									for (RoadInfo o : MainActivity.favorlist) {
										if (o.adminLocal.equals(r.adminLocal) && o.roadName.equals(r.roadName)) {
											exist = true;
											break;
										}
									}
									if (!exist) {
										MainActivity.favorlist.add(r);
										// The list is kept ordered by MainActivity.myComparator
										// before it is saved.
										Collections.sort(MainActivity.favorlist, MainActivity.myComparator);
										MainActivity.SaveFavorite();
									}
								}
							})
							.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface v, int which) {
									
								}
							})
							.show();
						}
					}
				});
			}
			return v;
		}
	}
	
	/**
	 * Redraws the rows when favorites change elsewhere, so each star reflects favorlist again.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("favoriteUpdate")) {
				m_adapter.notifyDataSetChanged();
			}
		}
	};
}
