/*
 * Shows the user's chosen tournaments and teams as one sectioned list and keeps that local choice
 * in step with the copy held on the server. At start it loads the server copy and compares it with
 * the local CustomConfiger lists, and if they differ it asks the user which side to keep, then
 * uploads or downloads. The CustomConfiger singleton is the shared state: each path calls read()
 * before using its lists, and loadLocalCustom rebuilds the list rows from it. Changes are
 * broadcast through CustomProxy, with which this fragment registers so that its onCustomChanged
 * reloads the rows.
 */
package com.ralrarix.soccermaster.activity.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.activity.custom.CMatches;
import com.ralrarix.soccermaster.activity.custom.CTeams;
import com.ralrarix.soccermaster.activity.custom.CustomConfiger;
import com.ralrarix.soccermaster.activity.custom.CustomProxy;
import com.ralrarix.soccermaster.activity.matches.MatchesActivity;
import com.ralrarix.soccermaster.base.fragment.BaseFragment;
import com.ralrarix.soccermaster.bean.CommonBean;
import com.ralrarix.soccermaster.bean.CustomBean;
import com.ralrarix.soccermaster.bean.CustomizationBean;
import com.ralrarix.soccermaster.bean.UserMessageBean;
import com.ralrarix.soccermaster.utils.LoadingImgUtil;
import com.ralrarix.soccermaster.utils.Logger;
import com.ralrarix.soccermaster.utils.UploadPictureUtil;
import com.ralrarix.soccermaster.utils.network.HttpListener;
import com.ralrarix.soccermaster.utils.network.VolleyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyCustomizedFragment extends BaseFragment implements CustomProxy.CustomCallback {

	/**
	 * Flat row model for the adapter: a title row, then tournament rows or one empty-section row,
	 * then a second title row, then team rows or one empty-section row.
	 */
	private List<CustomizationBean> cList = new ArrayList<CustomizationBean>();
	private CustomizationAdapter lAdapter;
	private ListView my_matches_teams_list;
	private UploadPictureUtil uploadUtil;
	/**
	 * Row kinds stored on CustomizationBean; team rows carry the unnamed type 3, which the adapter
	 * draws with the TYPE_COMMON layout.
	 */
	private static final int TYPE_TITLE = 0;
	private static final int TYPE_COMMON = 1;
	private static final int TYPE_NOTHING = 2;
	private UserMessageBean.Message userMessage;
	/**
	 * Latest server copy from loadUserCustom; the dialog reads it to choose between upload and
	 * download, and downloadData copies it into the configer.
	 */
	private CustomBean.CustomData customData;
	/**
	 * Kept from onCreateView so the adapter can inflate row layouts.
	 */
	protected LayoutInflater inflater;
	/**
	 * Also passed as the Volley request tag.
	 */
	public static final String TAG = "MyCustomizedFragment";
	private View _RootView;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		_RootView = inflater.inflate(R.layout.custom_layout,null);
		// Registered here and removed in onDestroy; while registered, every customChanged
		// broadcast reaches onCustomChanged.
		CustomProxy.getInstance().registerCallback(this);
		return _RootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		// Runs once per created activity, while loadLocalCustom also runs on every onResume, so
		// the list is redrawn from local data each time the fragment returns.
		loadUserCustom();
	}

	private void initView() {
		my_matches_teams_list = (ListView) _RootView.findViewById(R.id.my_matches_teams_list);
		lAdapter = new CustomizationAdapter();
		my_matches_teams_list.setAdapter(lAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		loadLocalCustom();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CustomProxy.getInstance().unRegisterCallback(this);
	}

	/**
	 * 从网络更新数据
	 */
	private void loadUserCustom() {
		Map<String, String> params = new HashMap<>();
		JSONObject param = new JSONObject();
		params.put("action", "112");
		params.put("params", param.toString());
		// Both this and downloadData use the server's getMatcheInfo and getTeamInfo lists; error
		// callbacks are empty, so a failed load shows no dialog and leaves local data as it is.
		VolleyUtil.sendStringRequestByPost(getActivity(), TAG, params, CustomBean.class, new HttpListener<CustomBean>() {
			@Override
			public void onSuccess(CustomBean customBean) {
				customData = customBean.getData();
                CustomConfiger configer = CustomConfiger.getSingleInstance();
                configer.read();
                List<CMatches.MatchesSelectes> matcheInfoList = configer.getMatcheInfo();
                List<CTeams.TeamSelected> teamInfoList = configer.getTeamInfo();

                boolean dataChanged = false;
                if (customData != null && customData.getMatcheInfo() != null && customData.getTeamInfo() != null) {
                    // A size mismatch in either list is treated as a change without looking at
                    // ids.
                    if (customData.getMatcheInfo().size() != matcheInfoList.size() || customData.getTeamInfo().size() != teamInfoList.size()) {
                        dataChanged = true;
                    } else {
                        // With equal sizes, only ids are compared: each local id must appear among
                        // the server ids, and the names put in the maps are never read. Example:
                        // server tournaments {5,7}, local {5,9}: sizes match, 9 is not a key, so
                        // matcheChanged becomes true.
                        Map<String, String> mMap = new HashMap<String, String>();
                        int i = 0;
                        for (i = 0; i < customData.getMatcheInfo().size(); i++) {
                            mMap.put(String.valueOf(customData.getMatcheInfo().get(i).getId()), customData.getMatcheInfo().get(i).getName());
                        }
                        boolean matcheChanged = false;
                        for (i = 0; i < matcheInfoList.size(); i++) {
                            if (!mMap.containsKey(String.valueOf(matcheInfoList.get(i).UniTouId))) {
                                matcheChanged = true;
                            }
                        }

                        Map<String, String> tMap = new HashMap<String, String>();
                        for (i = 0; i < customData.getTeamInfo().size(); i++) {
                            tMap.put(String.valueOf(customData.getTeamInfo().get(i).getId()), customData.getTeamInfo().get(i).getName());
                        }
                        boolean teamChanged = false;
                        for (i = 0; i < teamInfoList.size(); i++) {
                            if (!tMap.containsKey(String.valueOf(teamInfoList.get(i).TeamId))) {
                                teamChanged = true;
                            }
                        }

                        if (matcheChanged || teamChanged) {
                            dataChanged = true;
                        }
                    }
                }
                else {
                    // When the server gave no data or either list is null, any local selection
                    // counts as a change, and if both sides are empty no dialog is shown.
                    if (matcheInfoList.size() > 0 || teamInfoList.size() > 0) {
                        dataChanged = true;
                    }
                }

                if (dataChanged ) {
                    showCustomChangedDialog();
                }
			}

			@Override
			public void onCodeError(int resultCode, String errorMsg) {

			}

			@Override
			public void onVolleyError(VolleyError volleyError) {

			}

			@Override
			public void onException(Exception e) {

			}
		});
	}

	private void showCustomChangedDialog() {
		// Made non-cancelable so the dialog can only close through one of its two choices.
		final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
		Window window = alertDialog.getWindow();
		// The custom layout is set on the window after show(), and the click targets are then
		// found in that window.
		window.setContentView(R.layout.custom_data_changed_dialog);

		View.OnClickListener dialogListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tv_dialog_select_local:
					alertDialog.dismiss();

					uploadData();
					break;
				case R.id.tv_dialog_select_online:
					alertDialog.dismiss();

                    // Choosing the server copy falls back to uploading the local one when the
                    // server has nothing usable, so an empty server copy never wipes the local
                    // lists.
                    if (customData == null || customData.getTeamInfo() == null ||
                            customData.getMatcheInfo() == null || (customData.getTeamInfo().size() == 0 && customData.getMatcheInfo().size() == 0)) {
                        uploadData();
                    }
                    else {
                        downloadData();
                    }
					break;
				default:
					break;
				}
			}
		};
		window.findViewById(R.id.tv_dialog_select_local).setOnClickListener(dialogListener);
		window.findViewById(R.id.tv_dialog_select_online).setOnClickListener(dialogListener);
	}

	private void uploadData() {
		// Only success broadcasts the change; the failure callbacks are empty, so the user gets no
		// feedback when the upload fails.
		CustomConfiger.getSingleInstance().save(getActivity(), new HttpListener<CommonBean>() {
			@Override
			public void onSuccess(CommonBean commonBean) {
				customChanged();
			}

			@Override
			public void onCodeError(int resultCode, String errorMsg) {

			}

			@Override
			public void onVolleyError(VolleyError volleyError) {

			}

			@Override
			public void onException(Exception e) {

			}
		});
	}

	/**
	 * Replaces the local lists with the server copy: clear, refill both lists, write, then redraw
	 * and broadcast.
	 */
	private void downloadData() {
		if (customData != null) {
            CustomConfiger.getSingleInstance().clear();
			for (int i = 0; i < customData.getMatcheInfo().size(); i++) {
                CustomConfiger.getSingleInstance().getMatcheInfo().add(new CMatches.MatchesSelectes(customData.getMatcheInfo().get(i).getId(), customData.getMatcheInfo().get(i).getName()));
			}
			for (int j = 0; j < customData.getTeamInfo().size(); j++) {
                List<Integer> NationId = new ArrayList<Integer>();
                List<Integer> UniTouId = new ArrayList<Integer>();
                // nids and uids are comma-separated id strings; entries that fail to parse are
                // skipped. Example: "3,x,5" gives [3, 5], and an empty or null string gives an
                // empty list.
                if (!TextUtils.isEmpty(customData.getTeamInfo().get(j).getNids())) {
                    String[] nids = customData.getTeamInfo().get(j).getNids().split(",");
                    for (int r = 0; r < nids.length; r++) {
                        try {
                            NationId.add(Integer.parseInt(nids[r]));
                        }
                        catch (Exception e) {

                        }
                   }
                }
                if (!TextUtils.isEmpty(customData.getTeamInfo().get(j).getUids())) {
                    String[] uids = customData.getTeamInfo().get(j).getUids().split(",");
                    for (int r = 0; r < uids.length; r++) {
                        try {
                            UniTouId.add(Integer.parseInt(uids[r]));
                        }
                        catch (Exception e) {

                        }
                    }
                }
                CTeams.TeamSelected teamSelected = new CTeams.TeamSelected(customData.getTeamInfo().get(j).getId(), customData.getTeamInfo().get(j).getName(), NationId, UniTouId);
                CustomConfiger.getSingleInstance().getTeamInfo().add(teamSelected);
			}

            CustomConfiger.getSingleInstance().write();
			// loadLocalCustom calls read() before rebuilding, so write() must come first or the
			// fresh lists would not be what is shown.
			loadLocalCustom();
			customChanged();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onCustomChanged() {
		loadLocalCustom();
	}

	/**
	 * Public and called from onResume, onCustomChanged, downloadData and the failure paths of the
	 * clear button. Example: two tournaments and no teams give five rows: title, tournament,
	 * tournament, title, empty-section row.
	 */
	public void loadLocalCustom() {
		// New beans are built on every call, so any long-press selection held in the old beans is
		// dropped.
		cList.clear();
        CustomConfiger configer = CustomConfiger.getSingleInstance();
        configer.read();
        List<CMatches.MatchesSelectes> matcheInfoList = configer.getMatcheInfo();
        List<CTeams.TeamSelected> teamInfoList = configer.getTeamInfo();
		CustomizationBean title = new CustomizationBean();
		title.setName("赛事");
		title.setType(TYPE_TITLE);
		cList.add(title);
		if (matcheInfoList.size() > 0) {
			for (int i = 0; i < matcheInfoList.size(); i++) {
				CustomizationBean common = new CustomizationBean();
				common.setName(matcheInfoList.get(i).UniTouName);
				common.setId(matcheInfoList.get(i).UniTouId);
				common.setType(TYPE_COMMON);
				cList.add(common);
			}
		} else {
			CustomizationBean nothing = new CustomizationBean();
			nothing.setType(TYPE_NOTHING);
			cList.add(nothing);
		}

		title = new CustomizationBean();
		title.setName("球队");
		title.setType(TYPE_TITLE);
		cList.add(title);
		if (teamInfoList.size() > 0) {
			for (int i = 0; i < teamInfoList.size(); i++) {
				CustomizationBean common = new CustomizationBean();
				common.setName(teamInfoList.get(i).TeamName);
				common.setId(teamInfoList.get(i).TeamId);
				common.setType(3);
				cList.add(common);
			}
		} else {
			CustomizationBean nothing = new CustomizationBean();
			nothing.setType(TYPE_NOTHING);
			cList.add(nothing);
		}
		// Guards the onResume or broadcast calls that can come before initView has created the
		// adapter.
		if (lAdapter != null) {
			lAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// 257 is the request code used by both title-row buttons when opening CMatches or
			// CTeams, so a successful return from either broadcasts the change.
			case 257:
				customChanged();
				break;
			default:
				break;
			}
		}
	}

	private void customChanged() {
		CustomProxy.getInstance().notifyCustomChanged();
	}

	private class CustomizationAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return cList.size();
		}

		@Override
		public Object getItem(int position) {
			return cList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Only three view types are reported, matching getViewTypeCount, so convertView recycling
		 * never hands a team row a layout it cannot fill.
		 */
		@Override
		public int getItemViewType(int position) {
			// team items (type 3) share the common layout
			return cList.get(position).getType() == TYPE_TITLE ? TYPE_TITLE
					: cList.get(position).getType() == TYPE_NOTHING ? TYPE_NOTHING : TYPE_COMMON;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			final ViewHolder holder;
			// The holder is tied to the recycled view; empty-section rows get a holder with all
			// fields null, and the second switch never touches them.
			if (convertView == null) {
				holder = new ViewHolder();

				switch (type) {
				case TYPE_TITLE:
					convertView = inflater.inflate(R.layout.customization_item_title2, null);
					holder.title = (TextView) convertView.findViewById(R.id.title_text);
					holder.logo = (ImageView) convertView.findViewById(R.id.tag_img);
					break;
				case TYPE_COMMON:
					convertView = inflater.inflate(R.layout.customization_item_common2, null);
					holder.title = (TextView) convertView.findViewById(R.id.common_title);
					holder.logo = (ImageView) convertView.findViewById(R.id.common_img);
					holder.clear = (ImageView) convertView.findViewById(R.id.clear_img);
					holder.common_lin = (LinearLayout) convertView.findViewById(R.id.common_lin);
					break;
				case TYPE_NOTHING:
					convertView = inflater.inflate(R.layout.customization_item_nothing2, null);
					break;
				default:
					break;
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			switch (type) {
			case TYPE_TITLE:
				// The title text itself picks which screen the logo opens, so it must match the
				// names set in loadLocalCustom.
				final String title = cList.get(position).getName();
				holder.title.setText(title);
				holder.logo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if ("赛事".equals(title)) {
							startActivityForResult(new Intent(getActivity(), CMatches.class), 257);
						} else if ("球队".equals(title)) {
							startActivityForResult(new Intent(getActivity(), CTeams.class), 257);
						}
					}
				});
				break;
			case TYPE_COMMON:
				holder.title.setText(cList.get(position).getName());
				// Type 3 rows take the team image path with a .png name, other common rows the
				// tournament path with .jpg, each filled with the row id.
				String url = String.format(cList.get(position).getType() == 3 ? "http://r3.images.example/datacenter/smteams/%1$d.png" : "http://r3.images.example/datacenter/tournament/%1$d" +
						".jpg", cList.get(position).getId());
				LoadingImgUtil.loadLiveScoreImg(url, holder.logo);
				// Only one row is selected at a time (see the long-click handler); a selected row
				// is highlighted and shows the clear button.
				if (cList.get(position).isSelect()) {
					holder.common_lin.setBackgroundColor(getResources().getColor(R.color.ui_bg_color));
					holder.clear.setVisibility(View.VISIBLE);
					holder.clear.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

                            // read() first so removals apply to the stored lists and not to
                            // anything left over in memory.
                            CustomConfiger.getSingleInstance().read();

                            int index;
                            boolean mSearch = false;
                            // Walks backward so removing an entry does not shift the indexes still
                            // to be visited; every entry with the row's id is removed. The type
                            // check keeps a tournament id from also removing a team with the same
                            // number.
                            for (int i = CustomConfiger.getSingleInstance().getMatcheInfo().size() - 1; i >= 0; i--) {
								index = -1;
								if (cList.get(position).getType() == TYPE_COMMON && cList.get(position).getId() == CustomConfiger.getSingleInstance().getMatcheInfo().get(i).UniTouId) {
									index = i;
                                    mSearch = true;
								}
                                if (index != -1) {
                                    CustomConfiger.getSingleInstance().getMatcheInfo().remove(index);
                                }
							}

                            boolean tSearch = false;
                            for (int i = CustomConfiger.getSingleInstance().getTeamInfo().size() - 1; i >= 0; i--) {
                                index = -1;
                                if (cList.get(position).getType() == 3 && cList.get(position).getId() == CustomConfiger.getSingleInstance().getTeamInfo().get(i).TeamId) {
                                    index = i;
                                    tSearch = true;
                                }
                                if (index != -1) {
                                    CustomConfiger.getSingleInstance().getTeamInfo().remove(index);
                                }
                            }

							// position is the value captured when this row view was last bound,
							// which the notifyDataSetChanged below refreshes.
							cList.remove(position);

                            // If the removed row was the last in its section, an empty-section row
                            // takes its place. Example: with one tournament, removing row 1 leaves
                            // the next title at index 1, and the empty-section row is inserted
                            // there, before it.
                            if ((mSearch && CustomConfiger.getSingleInstance().getMatcheInfo().size() == 0) || (tSearch && CustomConfiger.getSingleInstance().getTeamInfo().size() == 0)) {
							    CustomizationBean nothing = new CustomizationBean();
							    nothing.setType(TYPE_NOTHING);
							    cList.add(position, nothing);
                            }

							notifyDataSetChanged();

							// write() runs only after the server accepts the change. Each failure
							// path reloads the list instead, whose read() takes the configer back to
							// its last written lists.
							CustomConfiger.getSingleInstance().save(getActivity(), new HttpListener<CommonBean>() {
								@Override
								public void onSuccess(CommonBean commonBean) {
                                    CustomConfiger.getSingleInstance().write();
									customChanged();
								}

								@Override
								public void onCodeError(int resultCode, String errorMsg) {
                                    loadLocalCustom();
								}

								@Override
								public void onVolleyError(VolleyError volleyError) {
                                    loadLocalCustom();
								}

								@Override
								public void onException(Exception e) {
                                    loadLocalCustom();
								}
							});
						}
					});
				} else {
					holder.common_lin.setBackgroundColor(getResources().getColor(R.color.white));
					holder.clear.setVisibility(View.GONE);
				}
				holder.common_lin.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// Clears the flag on every row first, keeping at most one selected.
						for (int i = 0; i < cList.size(); i++) {
							cList.get(i).setIsSelect(false);
						}
						cList.get(position).setIsSelect(true);
						notifyDataSetChanged();
						// Consumed, so lifting the finger does not also click the row.
						return true;
					}
				});
				holder.common_lin.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only tournament rows open MatchesActivity with their id and name; team
						// rows (type 3) just log their type.
						if (cList.get(position).getType() == TYPE_COMMON) {
							Intent it = new Intent(getActivity(), MatchesActivity.class);

							it.putExtra("tournamentId", cList.get(position).getId());
							it.putExtra("tournamentName", cList.get(position).getName());
							startActivity(it);
						} else {
							Logger.e(TAG, "type=" + cList.get(position).getType());
						}

					}
				});
				break;
			default:
				break;
			}
			return convertView;
		}

		/**
		 * Caches the row's child views; common rows fill all four fields, title rows only title
		 * and logo.
		 */
		class ViewHolder {
			TextView title;
			ImageView logo;
			LinearLayout common_lin;
			ImageView clear;
		}
	}
}
