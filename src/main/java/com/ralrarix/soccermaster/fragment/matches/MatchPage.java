/*
 * Shows one tournament's standings, fixtures, top scorers and assists as child pages in a shared
 * content frame, switched by a radio group. onCreate restores the tournament id, onCreateView
 * inflates the layout, and onActivityCreated runs initView, which needs the root view from
 * onCreateView. initView first recovers any pages the child fragment manager already holds under
 * tags made of page name plus tournament id. It then installs the checked-change listener and
 * checks the standings button, so the listener shows the first page. Each check commits one
 * transaction that hides the other pages present and either adds the chosen page on first use or
 * shows it again.
 */
package com.ralrarix.soccermaster.fragment.matches;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.base.fragment.BaseFragment;

/**
 * MatchPage keeps the tournament id in its arguments, so a page re-created through the
 * no-argument constructor reads it back in onCreate.
 */
@SuppressLint("ValidFragment")
public class MatchPage extends BaseFragment
{


	/**
	 * Set in onCreateView and read by initView to find the radio group.
	 */
	private View             _RootView;

	private RadioGroup page_rg;

	/**
	 * Passed to every child page and appended to every child tag; stays 0 when the page is made
	 * with the no-argument constructor and has no arguments.
	 */
	private  int tournamentId;

	/**
	 * Each of the four page fields is null until its page is found by tag or created in the
	 * listener. A null field is what makes the listener add a page instead of showing it, and
	 * keeping the instance afterwards means later checks show the same page rather than adding
	 * another.
	 */
	private  MatchesIntegral matchesIntegral; //积分榜fragment
	private  MatchesTournamentMatch matchesTournamentMatch; //赛程

	private MatchesPlayerGoals  matchesPlayerGoals;//射手榜
	private MatchesAssists matchesAssists;//助攻榜

	public MatchPage()
	{
		
	}


	public MatchPage(int tournamentId)
	{
		// The field covers use before onCreate, while the arguments bundle is what a re-created
		// page reads back.
		this.tournamentId = tournamentId;
		Bundle args = new Bundle();
		args.putInt("tournamentId", tournamentId);
		setArguments(args);
	}


	@Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the field keeps whatever it already holds.
        if (getArguments() != null) {
            tournamentId = getArguments().getInt("tournamentId");
        }
    }




    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment manager; attaching it here as
        // well would give the view a parent twice.
        _RootView = inflater.inflate(R.layout.pagecontent_layout, container, false);
        return  _RootView;
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreate because initView looks up views in _RootView, which
        // only exists after onCreateView.
        initView();
    }



    /**
     * These lifecycle overrides only call the base class.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initView(){
        page_rg = (RadioGroup)_RootView.findViewById(R.id.page_rg);
        // Pages restored with this one are found by their tags, so they are shown again, not added twice.
        matchesIntegral = (MatchesIntegral) getChildFragmentManager().findFragmentByTag("MatchesIntegral" + tournamentId);
        matchesTournamentMatch = (MatchesTournamentMatch) getChildFragmentManager().findFragmentByTag("MatchesTournamentMatch" + tournamentId);
        matchesPlayerGoals = (MatchesPlayerGoals) getChildFragmentManager().findFragmentByTag("MatchesPlayerGoals" + tournamentId);
        matchesAssists = (MatchesAssists) getChildFragmentManager().findFragmentByTag("MatchesAssists" + tournamentId);
        // Registered before the default check at the end of this method, since that check is what
        // first fires it: a newly inflated group has no checked button, so checking the standings
        // button changes the selection and the listener adds or shows that page.
        page_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Uses the child fragment manager, so the pages belong to this page and are saved
                // and restored with it, which the tag lookup above depends on.
                FragmentTransaction  ft = getChildFragmentManager().beginTransaction();
                switch (checkedId) {
                    case R.id.scoreboard: //积分榜
                        // First use: create the page, hide the others that exist and add it under
                        // its tag, e.g. "MatchesIntegral17" for tournament 17, so a restored
                        // instance finds it again.
                        if (matchesIntegral == null) {
                            matchesIntegral = new MatchesIntegral(tournamentId);
                            if (matchesTournamentMatch != null) {
                                ft.hide(matchesTournamentMatch);
                            }
                            if (matchesPlayerGoals != null) {
                                ft.hide(matchesPlayerGoals);
                            }
                            if (matchesAssists != null) {
                                ft.hide(matchesAssists);
                            }
                            ft.add(R.id.content_frame, matchesIntegral, "MatchesIntegral" + tournamentId);


                        } else {
                            // Already present: hide the others and show it, keeping its loaded
                            // data instead of building a new page.
                            if (matchesTournamentMatch != null) {
                                ft.hide(matchesTournamentMatch);
                            }
                            if (matchesPlayerGoals != null) {
                                ft.hide(matchesPlayerGoals);
                            }
                            if (matchesAssists != null) {
                                ft.hide(matchesAssists);
                            }
                            ft.show(matchesIntegral);
                        }
                        break;
                    // Fixtures, top scorers and assists follow the same add-or-show pattern, each
                    // hiding the other three and using its own tag prefix.
                    case R.id.fixtures: // 赛程
                        if (matchesTournamentMatch == null) {
                            matchesTournamentMatch = new MatchesTournamentMatch(tournamentId);
                            if (matchesIntegral != null) {
                                ft.hide(matchesIntegral);
                            }
                            if (matchesPlayerGoals != null) {
                                ft.hide(matchesPlayerGoals);
                            }
                            if (matchesAssists != null) {
                                ft.hide(matchesAssists);
                            }
                            ft.add(R.id.content_frame, matchesTournamentMatch, "MatchesTournamentMatch" + tournamentId);
                        } else {
                            if (matchesIntegral != null) {
                                ft.hide(matchesIntegral);
                            }
                            if (matchesPlayerGoals != null) {
                                ft.hide(matchesPlayerGoals);
                            }
                            if (matchesAssists != null) {
                                ft.hide(matchesAssists);
                            }
                            ft.show(matchesTournamentMatch);

                        }
                        break;
                    case R.id.top_scorers: //射手榜
                        if (matchesPlayerGoals == null) {
                            matchesPlayerGoals = new MatchesPlayerGoals(tournamentId);
                            if (matchesTournamentMatch != null) {
                                ft.hide(matchesTournamentMatch);
                            }
                            if (matchesIntegral != null) {
                                ft.hide(matchesIntegral);
                            }
                            if (matchesAssists != null) {
                                ft.hide(matchesAssists);
                            }
                            ft.add(R.id.content_frame, matchesPlayerGoals, "MatchesPlayerGoals" + tournamentId);
                        } else {
                            if (matchesTournamentMatch != null) {
                                ft.hide(matchesTournamentMatch);
                            }
                            if (matchesIntegral != null) {
                                ft.hide(matchesIntegral);
                            }
                            if (matchesAssists != null) {
                                ft.hide(matchesAssists);
                            }
                            ft.show(matchesPlayerGoals);
                        }
                        break;

                    case R.id.assists:  // 助攻
                        if (matchesAssists == null) {
                            matchesAssists = new MatchesAssists(tournamentId);
                            if (matchesTournamentMatch != null) {
                                ft.hide(matchesTournamentMatch);
                            }
                            if (matchesIntegral != null) {
                                ft.hide(matchesIntegral);
                            }
                            if (matchesPlayerGoals != null) {
                                ft.hide(matchesPlayerGoals);
                            }
                            ft.add(R.id.content_frame, matchesAssists, "MatchesAssists" + tournamentId);
                        } else {
                            if (matchesTournamentMatch != null) {
                                ft.hide(matchesTournamentMatch);
                            }
                            if (matchesIntegral != null) {
                                ft.hide(matchesIntegral);
                            }
                            if (matchesPlayerGoals != null) {
                                ft.hide(matchesPlayerGoals);
                            }
                            ft.show(matchesAssists);
                        }
                        break;
                }
                // Commits even if the state has already been saved, without throwing; a change
                // made then can be lost if the activity is later restored from that saved state.
                ft.commitAllowingStateLoss();
            }

        });
        /**
         * 默认显示积分榜
         */
        page_rg.check(R.id.scoreboard);
    }
}
