/*
 * Shared phone-side base for these activities, adding nothing to BaseActionBarActivity.
 */
package com.garlavo.ahl.phone.activity;

import com.garlavo.ahl.library.base.BaseActionBarActivity;

public abstract class BasePhoneActivity extends BaseActionBarActivity
{
}
