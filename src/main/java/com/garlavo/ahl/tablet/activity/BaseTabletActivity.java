/*
 * Common abstract parent for tablet activities, adding nothing to BaseActionBarActivity.
 */
package com.garlavo.ahl.tablet.activity;

import com.garlavo.ahl.library.base.BaseActionBarActivity;

public abstract class BaseTabletActivity extends BaseActionBarActivity {

}
