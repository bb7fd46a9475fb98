/*
 * Support-library FragmentActivity subclass that adds no fields or behaviour.
 */
package com.ralrarix.soccermaster.base.activity;

import android.support.v4.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity{

}
