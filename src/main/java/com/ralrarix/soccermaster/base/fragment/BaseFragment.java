/*
 * Empty base class for the app's fragments; it adds nothing to the support-library Fragment.
 */
package com.ralrarix.soccermaster.base.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
