/*
 * Provides the shared base for the app's main screens: a toolbar, a row of radio-button tabs bound
 * to a ViewPager, an options menu with refresh, settings and team-picker entries, and foreground
 * and locale handling. onCreate runs a fixed sequence: the onViewCreate hook, toolbar setup,
 * reading the tab list, radio group and pager from abstract getters, building one button per tab,
 * wrapping buttons and pager in a TabsHolder, and attaching the pager adapter. Tab clicks and page
 * swipes both go through the TabsHolder so button and page stay matched, and each page change
 * sends a tracking event. The static isActive flag is shared by all instances and lets onStart
 * tell a fresh launch or return from background apart from a move between the app's own screens.
 */
package com.garlavo.ahl.library.base;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garlavo.ahl.K;
import com.garlavo.ahl.R;
import com.garlavo.ahl.library.adapter.MainPageAdapter;
import com.garlavo.ahl.library.bean.CustomData;
import com.garlavo.ahl.library.bean.LocaleChangeResult;
import com.garlavo.ahl.library.bean.dl.Team;
import com.garlavo.ahl.library.fragment.SettingsFragment;
import com.garlavo.ahl.library.fragment.TeamSelectFragment;
import com.garlavo.ahl.library.interfaces.ActionBarSupport;
import com.garlavo.ahl.library.interfaces.OnTeamItemClick;
import com.garlavo.ahl.library.interfaces.SupportSellected;
import com.garlavo.ahl.library.task.AHLTask;
import com.garlavo.ahl.library.util.ResUtil;
import com.garlavo.ahl.library.util.SettingsUtil;
import com.garlavo.ahl.library.util.TeamUtil;
import com.garlavo.ahl.phone.activity.MainActivity;
import com.garlavo.ahl.phone.component.TabsHolder;
import com.garlavo.ahl.phone.fragment.content.FeaturedContentFragment;
import com.garlavo.ahl.phone.fragment.content.HighlightsContentFragment;
import com.garlavo.ahl.phone.fragment.content.ScheduleContentFragment;
import com.garlavo.ahl.tablet.activity.MainActivityTablet;
import com.garlavo.ahl.tablet.fragment.content.FeaturedContentFragmentTablet;
import com.garlavo.ahl.tablet.fragment.content.ScheduleContentFragmentTablet;
import com.garlavo.android.chromecast.NLCast;
import com.garlavo.android.common.application.extra.Extras;
import com.garlavo.android.common.assist.ResourcesManager;
import com.garlavo.android.common.connection.image.ImageFetcher;
import com.garlavo.android.common.connection.image.ImageFetchingCallback;
import com.garlavo.android.common.connection.image.ImageTask;
import com.garlavo.android.common.util.CommonUtil;
import com.garlavo.android.framework.application.config.Tab;
import com.garlavo.android.tracking.core.NLTracking;
import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActionBarActivity extends BaseAHLActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
                ActionBarSupport, OnTeamItemClick, CompoundButton.OnCheckedChangeListener
{
    /**
     * Static, so shared by every subclass instance; set in onResume and cleared in onStop only
     * when no process of this package is in the foreground, so onStart sees false only on a fresh
     * launch or after the app went to the background.
     */
    protected static boolean isActive = false;
    protected Toolbar mToolbar;

    private Menu mMenu;
    private ArrayList<Tab> mTabs;
    private RadioGroup mTabsGroup;
    private ViewPager mViewPager;
    private RadioButton[] mTabsBtns;

    private MainPageAdapter mPagerAdapter;
    private TabsHolder mTabsHolder;
    private SettingsFragment mSettingsFragment;

    private TeamSelectFragment mSelectTeamFragment;

    private BroadcastReceiver mAccountSessionTimeOutReceiver;
    /**
     * Becomes true when an activity is started with request code 123 and becomes false again only
     * when that request returns result code 456.
     */
    private boolean isBackendInPlayerActivity;

    @Override
    @Deprecated
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Runs before any view lookup below, so a subclass that sets its content view here makes
        // the toolbar, radio group and pager findable by findViewById.
        onViewCreate(savedInstanceState);

        initActionBar();

        initTabsView();

        // Must run before initTabsHolder, which is built from the mTabsBtns array filled here; if
        // the group or tab list is null the array stays null and the holder receives null.
        addTabsToGroup();

        initTabsHolder();

        // The adapter is attached last, after the holder has already marked tab 0 as selected.
        initTabs();
    }

    @Override
    public void startActivity(Intent intent)
    {
        if(intent != null){
            // setFlags replaces any flags the caller put on the intent instead of adding to them;
            // SINGLE_TOP with CLEAR_TOP brings an existing instance of the target forward and
            // finishes the activities above it instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        super.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this exact pair clears the flag; any other result, including a cancelled one,
        // leaves it true.
        if(requestCode == 123 && resultCode == 456){
            isBackendInPlayerActivity = false;
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {

        if(intent != null){
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        // Flags are forced here too, so every launch through this activity uses the same task
        // behaviour.
        if(requestCode == 123){
            isBackendInPlayerActivity = true;
        }
        super.startActivityForResult(intent, requestCode);
    }

    protected void onViewCreate(Bundle savedInstanceState)
    {

    }

    public Menu getMenu()
    {
        return mMenu;
    }

    protected void initActionBar()
    {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // Layouts without R.id.toolbar skip all toolbar setup, and getSupportActionBar may then
        // stay null.
        if (mToolbar != null)
        {
            setSupportActionBar(mToolbar);

            ActionBar actionBar = getSupportActionBar();

            if (actionBar != null)
            {
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(false);
            }

            int navigation = getNavigationIcon();
            // A value of zero or less means no navigation icon; valid resource ids are positive.
            if (navigation > 0)
            {
                mToolbar.setNavigationIcon(navigation);
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        mMenu = menu;
        // Cast controls and the media-route button are added only on the phone and tablet main
        // screens, before the subclass menu; refreshMenuItem runs after both inflations so the
        // teams-list item already exists.
        if(this instanceof MainActivity || this instanceof MainActivityTablet){

            getMenuInflater().inflate(R.menu.menu_cast_expanded_controller, menu);
            NLCast.getManager().setupMediaRouterButton( this, menu);
        }
        getMenuInflater().inflate(getToolbarOptionMenu(), menu);
        refreshMenuItem();
        return true;
    }

    private void initTabsView()
    {
        mTabs = getTabsList();
        mTabsGroup = getRadioGroupView();
        mViewPager = getViewPagerView();
    }


    /**
     * Exit only finishes this activity; Cancel has a null listener, so it just dismisses the
     * dialog.
     */
    public void showConfirmExitDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.COMMON_DIALOG_TITLE_ALERT);
        builder.setMessage(getMessage());
        builder.setPositiveButton(R.string.COMMON_DIALOG_BUTTON_EXIT, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton(R.string.COMMON_DIALOG_BUTTON_CANCEL, null);
        builder.show();
    }
    private CharSequence getMessage()
    {
        // Joins the confirm text, a space, the app name and a question mark; with strings "Exit"
        // and "MyApp" the message is "Exit MyApp?".
        return  getString(R.string.ALERT_DIALOG_CONFIRM_EXIT) + " " + getString(R.string.APP_NAME) + "?";
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * May return null; then no buttons are built and TabsHolder receives a null button array.
     */
    abstract protected RadioGroup getRadioGroupView();

    abstract protected ViewPager getViewPagerView();

    /**
     * A null list skips both button building and the pager adapter.
     */
    abstract protected ArrayList<Tab> getTabsList();

    /**
     * Menu resource inflated into every options menu, after any cast entries.
     */
    abstract protected int getToolbarOptionMenu();

    /**
     * Return zero or less for no navigation icon.
     */
    abstract protected int getNavigationIcon();

    /**
     * Passed to SettingsFragment.newInstance each time settings are opened.
     */
    abstract protected boolean isFromLoginPage();

    private void addTabsToGroup()
    {
        if (mTabsGroup != null && mTabs != null)
        {
            int size = mTabs.size();
            // Slot i holds the button built for tab i, in the same order as the tab list given to
            // the pager adapter.
            mTabsBtns = new RadioButton[size];
            ResourcesManager resMgr = ResourcesManager.getInstance(this);
            for (int i = 0; i < size; i++)
            {
                Tab tab = mTabs.get(i);

                RadioButton radioBtn = newRadioButton();
                radioBtn.setOnClickListener(this);
                radioBtn.setText(tab.getText());
                // Only when the running package name equals this one value does the label colour
                // switch to a selector list.
                if("com.garlavo.sphl".equals(getPackageName())){
                    ColorStateList colorStateList = getResources().getColorStateList(R.color.sphl_tab_selected_color);
                    radioBtn.setTextColor(colorStateList);
                }

                // -1 is the default, so a tab with no drawable resource keeps the background from
                // the inflated button layout.
                int resId = ResUtil.getBtnDrawableResource(resMgr, tab.getParams(), -1);
                if (resId != -1)
                {
                    radioBtn.setBackgroundResource(resId);
                }


                mTabsGroup.addView(radioBtn);

                View separator = newSeparator();
                // Separators go only between buttons: with 3 tabs one follows i=0 and one follows
                // i=1, giving button, separator, button, separator, button; a null from an
                // overriding newSeparator leaves none.
                if(separator != null && i >= 0 && i < size - 1){
                    mTabsGroup.addView(separator);
                }

                mTabsBtns[i] = radioBtn;
            }
        }
    }

    private void initTabsHolder()
    {
        mTabsHolder = new TabsHolder(mTabsBtns, mViewPager);
        // Tab 0 is marked selected before the pager has its adapter.
        mTabsHolder.setSelected(0);
    }

    private void initTabs()
    {
        if (mViewPager != null && mTabs != null)
        {
            mPagerAdapter = new MainPageAdapter(getSupportFragmentManager());
            // Fills the adapter from the same tab list the buttons were built from.
            mPagerAdapter.reset(mTabs);
            mViewPager.setAdapter(mPagerAdapter);
            // setOnPageChangeListener replaces any earlier listener, so this activity is the only
            // page listener on the pager.
            mViewPager.setOnPageChangeListener(this);
        }
    }

    protected MainPageAdapter getPagerAdapter()
    {
        return mPagerAdapter;
    }

    protected void refreshMenuItem()
    {
        refreshMenuItemTeamsList();
    }

    protected void refreshMenuItemTeamsList()
    {
        // Does nothing until onCreateOptionsMenu has stored the menu; only the first item with the
        // teams-list id is updated.
        Menu menu = getMenu();

        if (mMenu != null)
        {
            for (int i = 0; i < menu.size(); i++)
            {
                MenuItem item = menu.getItem(i);

                if (item.getItemId() == R.id.menu_teams_list)
                {
                    Team team = TeamUtil.getCurrentTeam(this);
                    // With no current team the item shows the default background icon and keeps
                    // its earlier title.
                    if(team == null){
                        item.setIcon(R.drawable.menu_teams_list_background);
                        return;
                    }
                    item.setTitle(team.getFeed_id());
                    String currentTeamUrl = TeamUtil.getTeamLogoUrl(team);
                    // The logo loads asynchronously; the icon changes later in the fetch callback,
                    // after the title already shows the team's feed id.
                    excuteImageTask(currentTeamUrl, item);

                    break;
                }
            }
        }
    }

	private void excuteImageTask(String url, final MenuItem item){
		// A null URL or item is ignored, so the item keeps whatever icon it had.
		if(item == null || url == null) return;
		
		// Bound to the activity's image task context, which BaseActivity creates, starts, pauses,
		// stops and destroys along with the activity.
		ImageTask task = ImageTask.obtain(getImageTaskContext());
		task.uri = url;
		task.callback = new ImageFetchingCallback() {
			
			@Override
			public void onFetchingStarted(ImageTask task) {

			}
			
			@Override
			public void onFetchingFailed(ImageTask task, int reason) {
				// A failed fetch leaves the item with no icon at all, not the default background
				// used when there is no team.
				item.setIcon(null);
			}
			
			@Override
			public void onFetchingCompleted(ImageTask task, Bitmap bitmap) {
				if (bitmap != null)
                {
                    item.setIcon(convertToDrawable(bitmap));
                }
                else
                {
                    item.setIcon(null);
                }
			}
			
			private Drawable convertToDrawable(Bitmap bitmap)
            {
                BitmapDrawable bitmapDrawable;
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
				int newWidthHeight = getNewWidthHeight();
				// The logo is scaled to a square whose side is the action bar height minus 10,
				// each axis on its own so aspect ratio is not kept: with a 56 px bar the side is
				// 46, and a 92x46 logo gets scales 0.5 and 1.0, giving 46x46.
				float scaleWidth = ((float) newWidthHeight) / width;
                float scaleHeight = ((float) newWidthHeight) / height;
                // create a matrix for the manipulation
                Matrix matrix = new Matrix();
                // resize the bit map
                matrix.postScale(scaleWidth, scaleHeight);
                // create a bitmap for the result
                Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
                                true);
                bitmapDrawable = new BitmapDrawable(getResources(), resizedBitmap);
                return bitmapDrawable;
            }

			private int getNewWidthHeight(){
				return  getSupportActionBar().getHeight() - 10;
			}
			
			@Override
			public void onFetchingCanceled(ImageTask task) {
				
			}
		};
		
		ImageFetcher.getThemedFetcher().execute(task);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handled items return true to consume the event; home is delegated to onNavigationClicked
        // and anything else to the superclass.
        switch (item.getItemId())
        {
            case R.id.menu_refresh:
                toRefresh();
                return true;
            case R.id.menu_settings:
                toSettings();
                return true;
            case R.id.menu_teams_list:
                toTeamsList();
                return true;
            case android.R.id.home:
                return onNavigationClicked();
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Default back behaviour just finishes this screen; subclasses can override it.
     */
    protected boolean onNavigationClicked() {
        finish();
        return true;
    }

    private void toRefresh()
    {
        // The action is the value Extras.key derives from the refresh constant, so receivers must
        // register for that same derived action.
        sendBroadcast(new Intent(Extras.key(K.BROADCAST.ACTION_REFRESH)));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Any compound button that has this activity as its listener stores its checked state as
        // the display-score setting.
        SettingsUtil.saveDisplayScore(this, isChecked);
    }

    protected void toTeamsList()
    {
        // One picker instance is reused; returning when it is already added avoids showing the
        // same fragment instance twice.
        if (mSelectTeamFragment == null)
        {
            mSelectTeamFragment = TeamSelectFragment.newInstance(this);
        }
        else
        {
            if (mSelectTeamFragment.isAdded()) return;
        }
        FragmentManager manager = getSupportFragmentManager();
        mSelectTeamFragment.show(manager, "FavTeamSelectFragment");
        // Teams are passed right after show, and executePendingTransactions then runs the show
        // commit at once, so isAdded already reports true on the next call.
        mSelectTeamFragment.setTeams(CustomData.getCurrentInstance().getTeams());
        manager.executePendingTransactions();
    }

    protected void toSettings() {
        // A new settings dialog is created on every call.
        mSettingsFragment = SettingsFragment.newInstance(this, this.isFromLoginPage());
        mSettingsFragment.show(getSupportFragmentManager(), "SettingsFragment");
    }

    protected View newSeparator()
    {
        // attachToRoot is false so the view gets the group's layout params but is not added;
        // addTabsToGroup adds it.
        return getLayoutInflater().inflate(R.layout.item_main_tab_separator, mTabsGroup, false);
    }

    protected RadioButton newRadioButton()
    {
        return (RadioButton) getLayoutInflater().inflate(R.layout.item_main_tab_radio_btn, mTabsGroup, false);
    }

    @Override
    public void onPageScrollStateChanged(int arg0)
    {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2)
    {

    }

    @Override
    public void onPageSelected(int position)
    {
        if (mTabsHolder != null)
        {
            // Keeps the tab buttons in step when the user swipes between pages.
            mTabsHolder.setSelected(position);
        }

        trackPage(position);
    }

    private void trackPage(int position){
        // Only featured, schedule and highlights pages are tracked, by fragment class; selecting
        // the schedule page sends _trackType "PAGE" with screenName "/schedule", and any other
        // fragment sends nothing.
        Fragment fragment = mPagerAdapter.getItem(position);
        if(fragment != null){
            String viewName = null;

            if(fragment instanceof FeaturedContentFragment || fragment instanceof FeaturedContentFragmentTablet){
                viewName = "/featured";
            } else if(fragment instanceof ScheduleContentFragment || fragment instanceof ScheduleContentFragmentTablet){
                viewName = "/schedule";
            } else if(fragment instanceof HighlightsContentFragment || fragment instanceof HighlightsContentFragment){
                viewName = "/highlights";
            }

            if(viewName != null){
                NLTrackingBasicParams pram = new NLTrackingBasicParams();
                pram.put("_trackType", "PAGE");
                pram.put("screenName", viewName);
                NLTracking.getInstance().track(pram);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        if (mTabsHolder != null)
        {
            // TabsHolder maps the clicked button to its page.
            mTabsHolder.setSelected(v);
        }
    }

    @Override
    public void onItemClick(SupportSellected team)
    {
        // A null selection is ignored; otherwise the chosen id is stored, the picker closed and
        // the menu icon reloaded for the new team.
        if (team != null)
        {
            CustomData.getCurrentInstance().setCurrentTeamId(this, team.getId());
            mSelectTeamFragment.dismiss();
            refreshMenuItemTeamsList();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs before onResume, so on a fresh launch or return from background the flag is
        // still false here and the locale call is sent once.
        if(!isActive){
            // tell the server which locale the app is using
            if("com.garlavo.qmjhl".equals(getPackageName())){
                String localeChangeUrl;
                // The locale query is fr_FR when CommonUtil.isFrench is true and en_US otherwise,
                // appended to the locale-change URL, e.g. base + "?locale=fr_FR".
                if(CommonUtil.isFrench()){
                    localeChangeUrl = CustomData.getCurrentInstance().getAppURL().getLocChangeLocale() +"?locale=fr_FR";
                }else{
                    localeChangeUrl = CustomData.getCurrentInstance().getAppURL().getLocChangeLocale()+"?locale=en_US";
                }
                // Runs on this activity's task context, with the response handed to a new
                // LocaleChangeResult.
                AHLTask task = new AHLTask(getTaskContext(),localeChangeUrl, null, new LocaleChangeResult());
                task.execute();
            }

        }
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        if(!isActive){
            isActive=true;
        }
    }
    @Override
    protected void onStop()
    {
        super.onStop();

        // Check if the application is in the background
        if (!isAppOnForeground())
        {
            isActive = false;
        }
    }


    public boolean isAppOnForeground()
    {
        // A process counts only if its name exactly equals the package name and its importance is
        // FOREGROUND; a null process list yields false.
        boolean result = false;
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                        .getSystemService(Context.ACTIVITY_SERVICE);

        String packageName = getApplicationContext().getPackageName();
        // Returns a list of application processes that are running on the device
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
        {
            return false;
        }
        final String packageName2 = packageName;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses)
        {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName2) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
            {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The cast manager sees volume keys first; if it consumes one, normal key handling is
        // skipped.
        boolean handled = NLCast.getManager().onDispatchVolumeKeyEvent(event);
        return handled || super.dispatchKeyEvent(event);
    }
}
