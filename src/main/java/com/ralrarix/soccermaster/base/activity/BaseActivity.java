/*
 * Plain Activity subclass that adds no fields or behaviour.
 */
package com.ralrarix.soccermaster.base.activity;

import android.app.Activity;

public class BaseActivity extends Activity {

}
