/*
 * Shows a small dialog in the top-right corner with sign in/out, FAQ, terms, privacy and logo
 * links, version and device id text, and a switch for showing scores. onCreate restores the
 * login-page flag and sets the style, and onCreateView picks the layout from that flag.
 * onViewCreated then tracks the page, finds views, fills values, attaches listeners and registers
 * an account-state receiver that keeps the sign in/out label current; onDestroyView unregisters
 * it. onActivityCreated sizes the window and places it just below the action bar. Clicks are
 * dispatched by id, and most handlers dismiss the dialog before acting.
 */
package com.garlavo.ahl.library.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garlavo.ahl.K;
import com.garlavo.ahl.R;
import com.garlavo.ahl.library.account.AHLAccountService;
import com.garlavo.ahl.library.account.LogoutTask;
import com.garlavo.ahl.library.base.BaseActionBarActivity;
import com.garlavo.ahl.library.bean.CustomData;
import com.garlavo.ahl.library.bean.appconfig.AppConfig_ExternalURL;
import com.garlavo.ahl.library.interfaces.OnTeamItemClick;
import com.garlavo.ahl.library.util.DeviceTypeHelper;
import com.garlavo.ahl.library.util.SettingsUtil;
import com.garlavo.ahl.library.widget.Switch;
import com.garlavo.ahl.phone.activity.AccountActivity;
import com.garlavo.ahl.phone.activity.WebViewActivity;
import com.garlavo.ahl.tablet.activity.AccountActivityTablet;
import com.garlavo.android.common.application.extra.Extras;
import com.garlavo.android.framework.application.config.ConfigManager;
import com.garlavo.android.tracking.core.NLTracking;
import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;

/**
 * Tablet 和pad上，主界面右上角的设置页面抽象
 * 
 * 
 */
public class SettingsFragment extends DialogFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener
{
    /** 用户退出点击 */
    private View mHolderLogin;
    
    /** 用户Faq点击 */
    private View mHolderFaq;
    
    /**
     * Any of these holders may be null when the chosen layout lacks the id; setLitener checks each
     * one before use.
     */
    private View mHolderTermsOfService;
    
    private View mHolderPrivacyPolicy;
    
    private View mHolderDeviceId;
    
    private View mHolderGarlavoLogo;
    
    /** 用户登入登出 */
    private TextView mSignInOutText;
    
    /** 用户版本号 */
    private TextView mVersion;
    
    /** device id */
    private TextView mDeiviceId;
    
    /** main title switch */
    private Switch mScoreSwitch;
    
    /**
     * Decides both the layout in onCreateView and the dialog height in initComponent, and is
     * carried across recreation through the instance state.
     */
    private boolean isFromLoginPage = false;
    
    private static final String STATE_FROM_LOGIN_PAGE = "settings_is_from_login_page";
    
    /**
     * 
     * 方法描述： 初始話設置界面
     */
    public static SettingsFragment newInstance(OnTeamItemClick onTeamItemClickListener, boolean isFromLoginPage)
    {
        // The listener argument is not used. The flag is kept in a field, saved with the instance
        // state, and must be set before onCreateView, which picks the layout from it.
        SettingsFragment popwindow = new SettingsFragment();
        popwindow.setFromLoginPage(isFromLoginPage);
        return popwindow;
    }
    
    /**
     * Only affects the layout when called before onCreateView; initComponent reads it again for
     * the height.
     */
    public void setFromLoginPage(boolean mIsFromLoginPage) {
        this.isFromLoginPage = mIsFromLoginPage;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saved so that a recreated dialog inflates the same layout as before.
        outState.putBoolean(STATE_FROM_LOGIN_PAGE, isFromLoginPage);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
        {
            // Keeps the current value when the key is absent from the bundle.
            isFromLoginPage = savedInstanceState.getBoolean(STATE_FROM_LOGIN_PAGE, isFromLoginPage);
        }
        // The second setStyle call replaces the first, so STYLE_NO_FRAME with the default theme is
        // the one in effect.
        setStyle(STYLE_NO_TITLE, 0);
        setStyle(STYLE_NO_FRAME, 0);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because DialogFragment adds the returned view to its dialog
        // itself.
        return inflater.inflate(isFromLoginPage ? R.layout.popup_window_settings_login : R.layout.popup_window_settings,
                container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Sends a "/settings" page event each time the view is created, including after
        // recreation.
        trackPage("/settings");
        
        // The order matters: views must be found first, because the value and listener steps
        // null-check the fields that findView sets.
        findView(view);
        resetViewValues();
        setLitener();
        // A new receiver is registered on every view creation and is paired with the unregister in
        // onDestroyView.
        registerReceiver();
    }
    
    private BroadcastReceiver mAccountStateChangedReceiver;
    
    private void registerReceiver()
    {
        mAccountStateChangedReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if (mSignInOutText != null)
                {
                    // Same rule as resetViewValues. Not logged in but holding a token shows SIGN
                    // OUT; not logged in with no token shows SIGN IN; logged in always shows SIGN
                    // OUT.
                    if (!AHLAccountService.getInstance().isAccountLogin()
                            && AHLAccountService.getInstance().isHasToken(getActivity()))
                    {
                        mSignInOutText.setText(R.string.MENU_SETTINGS_SIGN_OUT);
                    }
                    else
                    {
                        mSignInOutText.setText(!AHLAccountService.getInstance().isAccountLogin()
                                ? R.string.MENU_SETTINGS_SIGN_IN : R.string.MENU_SETTINGS_SIGN_OUT);
                    }
                }
            }
        };
        // The action string comes from Extras.key applied to the account-state-changed constant.
        getActivity().registerReceiver(mAccountStateChangedReceiver,
                new IntentFilter(Extras.key(K.BROADCAST.ACTION_ACCOUNT_STATE_CHANGED)));
    }
    
    /**
     * Runs once after findView. Later label changes arrive only through the receiver.
     */
    private void resetViewValues()
    {
        initScoreSwith();
        if (mSignInOutText != null)
        {
            if (!AHLAccountService.getInstance().isAccountLogin()
                    && AHLAccountService.getInstance().isHasToken(getActivity()))
            {
                mSignInOutText.setText(R.string.MENU_SETTINGS_SIGN_OUT);
            }
            else
            {
                mSignInOutText.setText(!AHLAccountService.getInstance().isAccountLogin()
                        ? R.string.MENU_SETTINGS_SIGN_IN : R.string.MENU_SETTINGS_SIGN_OUT);
            }
        }
        
        if (mDeiviceId != null)
        {
            mDeiviceId.setText(getDeviceId());
        }
        if (mVersion != null)
        {
            mVersion.setText(getVersion());
        }
    }
    
    /**
     * 
     * 方法描述： 查找设置界面的view的id；来初始view
     */
    private void findView(View view)
    {
        // All lookups are made on the dialog's root view, and missing ids give null fields.
        mHolderLogin = view.findViewById(R.id.pop_windows_settings_item_login_out);
        mHolderFaq = view.findViewById(R.id.pop_windows_settings_item_faq);
        mHolderTermsOfService = view.findViewById(R.id.pop_windows_settings_item_teams_o_s);
        mHolderPrivacyPolicy = view.findViewById(R.id.pop_windows_settings_item_privacy_policy);
        mHolderDeviceId = view.findViewById(R.id.pop_windows_settings_item_device_id);
        mHolderGarlavoLogo = view.findViewById(R.id.pop_windows_settings_item_garlavo_logo);
        
        mSignInOutText = (TextView) view.findViewById(R.id.pop_windows_settings_item_login_out_text);
        mVersion = (TextView) view.findViewById(R.id.pop_windows_settings_item_version_text);
        mDeiviceId = (TextView) view.findViewById(R.id.pop_windows_settings_item_device_id_text);
        
        mScoreSwitch = (Switch) view.findViewById(R.id.main_title_score_switch);
    }
    
    /**
     * 
     * 方法描述： score switch初始化
     */
    private void initScoreSwith()
    {
        // The switch is styled from resources and its checked state comes from the saved score
        // setting. The listener is attached after setChecked, so this initial state does not save
        // the setting or send tracking.
        if (mScoreSwitch != null)
        {
            Resources resources = getResources();
            mScoreSwitch.setTextOn(resources.getString(R.string.COMMON_SWITCH_ON));
            mScoreSwitch.setTextOff(resources.getString(R.string.COMMON_SWITCH_OFF));
            mScoreSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.comp_main_title_bar_switch_thumb));
            mScoreSwitch.setTrackColor(resources.getColor(R.color.comp_main_title_score_switch_track));
            mScoreSwitch.setSwitchTextColor(resources.getColor(R.color.comp_main_title_score_switch_text));
            mScoreSwitch.setSwitchPadding(pixel(resources, R.dimen.comp_main_title_score_switch_padding));
            mScoreSwitch.setSwitchPixelTextSize(pixel(resources, R.dimen.comp_main_title_score_switch_text_size));
            mScoreSwitch.setSwitchMaxWidth(pixel(resources, R.dimen.comp_main_title_score_switch_max_width));
            mScoreSwitch.setSwitchMinHeight(pixel(resources, R.dimen.comp_main_title_score_switch_min_height));
            mScoreSwitch.setThumbMinWidth(pixel(resources, R.dimen.comp_main_title_score_switch_thumb_min_width));
            mScoreSwitch.setChecked(SettingsUtil.isDisplayScores(getActivity()));
            mScoreSwitch.setOnCheckedChangeListener(this);
        }
    }
    
    @Override
    public void onDestroyView()
    {
        // Null when the view never reached registerReceiver.
        if (mAccountStateChangedReceiver != null)
        {
            getActivity().unregisterReceiver(mAccountStateChangedReceiver);
        }
        super.onDestroyView();
    }
    
    private static int pixel(Resources resources, int id)
    {
        // getDimensionPixelSize converts the dimension to whole pixels for the switch setters.
        return resources.getDimensionPixelSize(id);
    }
    
    /**
     * 
     * 方法描述： 对view的id设置监听事件
     */
    private void setLitener()
    {
        // View.findViewById checks the view's own id first, so each call returns the holder itself
        // and the listener lands on the holder.
        if (mHolderLogin != null)
        {
            mHolderLogin.findViewById(R.id.pop_windows_settings_item_login_out).setOnClickListener(this);
        }
        if (mHolderFaq != null)
        {
            mHolderFaq.findViewById(R.id.pop_windows_settings_item_faq).setOnClickListener(this);
        }
        if (mHolderTermsOfService != null)
        {
            mHolderTermsOfService.findViewById(R.id.pop_windows_settings_item_teams_o_s).setOnClickListener(this);
        }
        if (mHolderPrivacyPolicy != null)
        {
            mHolderPrivacyPolicy.findViewById(R.id.pop_windows_settings_item_privacy_policy).setOnClickListener(this);
        }
        if (mHolderDeviceId != null)
        {
            mHolderDeviceId.findViewById(R.id.pop_windows_settings_item_device_id).setOnClickListener(this);
        }
        if (mHolderGarlavoLogo != null)
        {
            mHolderGarlavoLogo.findViewById(R.id.pop_windows_settings_item_garlavo_logo).setOnClickListener(this);
        }
    }
    
    /**
     * 
     * 方法描述： 获取 device id
     */
    private CharSequence getDeviceId()
    {
        // The label resource is prefixed directly to the configured deviceId value, with no
        // separator added.
        return this.getString(R.string.MENU_SETTINGS_DEVICE_ID) + ConfigManager.getValue("deviceId");
    }
    
    @Override
    public void onClick(View v)
    {
        // The cases match the ids registered in setLitener.
        switch (v.getId())
        {
        case R.id.pop_windows_settings_item_login_out:
            toSignInOut();
            break;
        case R.id.pop_windows_settings_item_faq:
            toFaq();
            break;
        case R.id.pop_windows_settings_item_teams_o_s:
            toTermsOfService();
            break;
        case R.id.pop_windows_settings_item_privacy_policy:
            toPrivacyPolicy();
            break;
        case R.id.pop_windows_settings_item_garlavo_logo:
            toGarlavoLogo();
            break;
        case R.id.pop_windows_settings_item_device_id:
            toDeviceId();
            break;
        default:
            break;
        }
    }
    
    /**
     * 
     * 方法描述： 点击版本号的事件
     */
    protected void toVersion()
    {
        this.dismiss();
    }
    
    /**
     * 
     * 方法描述： 点击终端id的事件(目前未加处理)
     */
    protected void toDeviceId()
    {
        
    }
    
    /**
     * 
     * 方法描述： 点击用户的注销/登入事件
     */
    protected void toSignInOut()
    {
        // The label field is still read after dismiss, because it keeps the TextView that was
        // found.
        this.dismiss();
        AHLAccountService account = AHLAccountService.getInstance();
        // Logs in only when not logged in and the label does not read SIGN OUT. So a user who is
        // not logged in but holds a token, and is labelled SIGN OUT, is sent to logout.
        if (!account.isAccountLogin()
                && !getString(R.string.MENU_SETTINGS_SIGN_OUT).equals(mSignInOutText.getText().toString()))
        {
            login();
        }
        else
        {
            logout();
        }
    }
    
    /**
     * 
     * 方法描述： login
     */
    private void login()
    {
        Class<?> clazz;
        // Chooses the phone or tablet account screen based on DeviceTypeHelper.
        if (DeviceTypeHelper.isPhone(getActivity()))
        {
            clazz = AccountActivity.class;
        }
        else
        {
            clazz = AccountActivityTablet.class;
        }
        getActivity().startActivity(new Intent(getActivity(), clazz));
    }
    
    /**
     * 
     * 方法描述：点击neulion logo的事件
     */
    private void toGarlavoLogo()
    {
        this.dismiss();
        // The target comes from the "garlavoUrl" config value.
        SettingsUtil.openLink(getActivity(), ConfigManager.getValue("garlavoUrl"));
    }
    
    /**
     * 
     * 方法描述： 点击privacy policy的事件
     */
    protected void toPrivacyPolicy()
    {
        this.dismiss();
        // When check fails the dialog is already dismissed and nothing opens.
        if (check())
        {
            trackPage("/privacy");
            openBrower(CustomData.getCurrentInstance().getExternalURL().getPrivacy());
        }
    }
    
    protected void setScoresOnOff(boolean isTurnOn)
    {
        // Called on every switch toggle: it tracks first, then saves the new value.
        trackPage("/scores_switch");
        SettingsUtil.saveDisplayScore(getActivity(), isTurnOn);
    }
    
    /**
     * 
     * 方法描述： 关闭设置界面
     */
    protected void toSettings(MenuItem item)
    {
        
        this.dismiss();
        
    }
    
    /**
     * 
     * 方法描述： 统计页面
     */
    private void trackPage(String pageName)
    {
        // Sent as a PAGE event with the given screen name.
        NLTrackingBasicParams pram = new NLTrackingBasicParams();
        pram.put("_trackType", "PAGE");
        pram.put("screenName", pageName);
        NLTracking.getInstance().track(pram);
    }
    
    /**
     * 
     * 方法描述： 检查External外部URL列表是否存在
     */
    private boolean check()
    {
        // True only when both the current CustomData and its external URL set are non-null.
        boolean result = false;
        CustomData data = CustomData.getCurrentInstance();
        if (data != null)
        {
            AppConfig_ExternalURL urls = data.getExternalURL();
            if (urls != null)
            {
                result = true;
            }
        }
        return result;
    }
    
    /**
     * 
     * 方法描述： 使用webView在应用内打开网页
     */
    private void openBrower(String url)
    {
        WebViewActivity.showWebView(getActivity(), url);
    }
    
    /**
     * 
     * 方法描述： 点击term of service的事件
     */
    protected void toTermsOfService()
    {
        this.dismiss();
        if (check())
        {
            trackPage("/tos");
            openBrower(CustomData.getCurrentInstance().getExternalURL().getTos());
        }
    }
    
    /**
     * 
     * 方法描述： 用户注销事件
     */
    private void logout()
    {
        // Casts the host to BaseActionBarActivity for its task context; any other host activity
        // throws ClassCastException.
        new LogoutTask(getActivity(), ((BaseActionBarActivity) getActivity()).getTaskContext()).execute();
        
    }
    
    /**
     * 
     * 方法描述： 点击faq的处理事件
     */
    protected void toFaq()
    {
        this.dismiss();
        if (check())
        {
            trackPage("/faq");
            openBrower(CustomData.getCurrentInstance().getExternalURL().getFaq());
        }
    }
    
    /** 获取应用的版本号 */
    private String getVersion()
    {
        // Stays empty when the package lookup throws. The label prefix is then lost too, because
        // the assignment only happens after the whole concatenation succeeds.
        String version = "";
        try
        {
            version = this.getString(R.string.MENU_SETTINGS_VERSION)
                    + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        }
        catch (Exception e)
        {
        }
        return version;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Sizing waits until the activity exists, because the vertical offset reads its action bar
        // height.
        initComponent();
    }
    
    /**
     * 
     * 方法描述： popwindow的设置，UI
     */
    private void initComponent()
    {
        Window window = getDialog().getWindow();
        int width = getResources().getDimensionPixelSize(R.dimen.menu_settings_fram_width);
        // The login-page layout uses its own height dimension, while the width is the same for
        // both layouts.
        int height =
                getResources().getDimensionPixelSize(isFromLoginPage ? R.dimen.menu_settings_height_login : R.dimen.menu_settings_fram_height);
        window.setLayout(width, height);
        // With TOP|RIGHT gravity, x is an offset from the right edge (5 pixels). y is the action
        // bar height, which places the dialog just below the bar.
        window.setGravity(Gravity.TOP | Gravity.RIGHT);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 5;
        lp.y = ((BaseActionBarActivity) getActivity()).getSupportActionBar().getHeight();
        window.setAttributes(lp);
        // Touching outside the dialog cancels it.
        getDialog().setCanceledOnTouchOutside(true);
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Each change of the score switch saves the setting and sends a "/scores_switch" page
        // event.
        setScoresOnOff(isChecked);
    }
}
