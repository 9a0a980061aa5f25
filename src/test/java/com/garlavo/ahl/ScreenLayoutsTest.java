/*
 * Inflates each layout listed in SCREENS with the app theme and checks that every listed id finds
 * a view of the given class. Each row begins with a layout id followed by pairs of view id and
 * class, so a row with n pairs has 2n + 1 entries. A missing id fails the same way as a wrong
 * type, because isInstance is false for null. Two layouts whose root is the checked view itself
 * are tested on their own after the loop.
 */
package com.garlavo.ahl;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlavo.ahl.library.widget.AHLViewPage;
import com.garlavo.ahl.library.widget.IconPageIndicator;
import com.garlavo.ahl.library.widget.LoadingView;
import com.garlavo.ahl.library.widget.NLViewPager;
import com.garlavo.ahl.library.widget.PullToRefreshHorizontalListView;
import com.garlavo.ahl.library.widget.Switch;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

/**
 * Each app screen's layout inflates and holds the views its code looks up, of the types the code
 * casts them to.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenLayoutsTest {

    /**
     * Index 0 of each row is the layout, each odd index a view id, and the next index the class
     * that view must be. Where a row gives View, any widget type passes and only presence is
     * checked. Phone and tablet variants are separate rows with their own ids, such as
     * comp_schedule_list_view as PullToRefreshListView against comp_schedule_tablet_list_view as
     * ListView. The same id may appear in several rows, as team_list does in both team list
     * popups. Rows are independent, and their order only decides which failure is reported first.
     */
    private static final Object[][] SCREENS = {
            {R.layout.page_main, R.id.toolbar, Toolbar.class, R.id.main_pager, NLViewPager.class,
                    R.id.main_tab_radio_group, RadioGroup.class, R.id.main_bottom_view_container, FrameLayout.class},
            {R.layout.page_main_tablet, R.id.toolbar, Toolbar.class, R.id.main_pager_tablet, AHLViewPage.class,
                    R.id.main_tab_radio_group, RadioGroup.class},
            {R.layout.page_account, R.id.toolbar, Toolbar.class, R.id.account_fragment_holder, FrameLayout.class},
            {R.layout.page_account_tablet, R.id.page_adobepass_close, View.class,
                    R.id.account_fragment_holder, FrameLayout.class},
            {R.layout.activity_webview, R.id.toolbar, Toolbar.class, R.id.container, FrameLayout.class},
            {R.layout.fragment_webview, R.id.webview, WebView.class},
            {R.layout.fragment_account_login, R.id.account_login_edit_email, EditText.class,
                    R.id.account_login_edit_password, EditText.class, R.id.account_login_btn_sign, View.class,
                    R.id.account_login_btn_forgot_password, View.class},
            {R.layout.fragment_account_forgot_password, R.id.account_forgot_password_edit_email, EditText.class,
                    R.id.account_forgot_password_btn_send, Button.class, R.id.account_forgot_password_btn_cancel, View.class},
            {R.layout.fragment_featured, R.id.comp_featured_program_pic, ViewPager.class,
                    R.id.comp_featured_program_indicator, IconPageIndicator.class,
                    R.id.comp_featured_list_view, PullToRefreshListView.class,
                    R.id.comp_featured_indicator_loading, LoadingView.class,
                    R.id.comp_featured_list_loading, LoadingView.class, R.id.comp_featured_scoreboard, TextView.class},
            {R.layout.fragment_featured_tablet, R.id.comp_featured_program_pic_tablet, ViewPager.class,
                    R.id.comp_featured_program_indicator_tablet, IconPageIndicator.class,
                    R.id.comp_featured_list_view_tablet, ListView.class,
                    R.id.comp_featured_indicator_loading_tablet, LoadingView.class,
                    R.id.comp_featured_list_loading_tablet, LoadingView.class,
                    R.id.item_featured_scoreboard_tablet, TextView.class},
            {R.layout.page_featured_poster, R.id.page_featured_poster_pic, ImageView.class,
                    R.id.page_featured_poster_date_time, TextView.class, R.id.page_featured_poster_home_team, TextView.class,
                    R.id.page_featured_poster_away_team, TextView.class, R.id.page_featured_poster_vs, TextView.class,
                    R.id.page_featured_poster_common_play_btn, TextView.class,
                    R.id.page_featured_poster_live_play_btn, TextView.class,
                    R.id.page_featured_poster_common_btn_holders, View.class,
                    R.id.page_feature_poster_inf_container, RelativeLayout.class},
            {R.layout.page_featured_poster_tablet, R.id.page_featured_poster_pic_tablet, ImageView.class,
                    R.id.page_featured_poster_date_tablet, TextView.class, R.id.page_featured_poster_team_inf, TextView.class,
                    R.id.page_featured_poster_common_play_btn_tablet, TextView.class,
                    R.id.page_featured_poster_live_play_btn_tablet, TextView.class,
                    R.id.page_featured_poster_common_btn_holders, View.class},
            {R.layout.fragment_schedule, R.id.comp_schedule_pre_week_btn, ImageView.class,
                    R.id.comp_schedule_next_week_btn, ImageView.class, R.id.comp_schedule_week, TextView.class,
                    R.id.comp_schedule_calendar, ImageView.class, R.id.comp_schedule_list_view, PullToRefreshListView.class,
                    R.id.comp_schedule_loading, LoadingView.class},
            {R.layout.fragment_schedule_tablet, R.id.comp_schedule_tablet_pre_week_btn, ImageView.class,
                    R.id.comp_schedule_tablet_next_week_btn, ImageView.class, R.id.comp_schedule_tablet_week, TextView.class,
                    R.id.comp_schedule_tablet_list_view, ListView.class,
                    R.id.comp_schedule_tablet_title_loading, LoadingView.class},
            {R.layout.item_schedule, R.id.item_schedule_titile_container, View.class, R.id.item_schedule_date, TextView.class,
                    R.id.item_schedule_program_state, TextView.class, R.id.item_schedule_play_state, TextView.class,
                    R.id.item_schedule_program_home_team_name, TextView.class, R.id.item_schedule_home_team_score, TextView.class,
                    R.id.item_schedule_program_away_team_name, TextView.class, R.id.item_scheudle_away_team_score, TextView.class,
                    R.id.item_schedule_program_home_team_logo, ImageView.class,
                    R.id.item_schedule_program_away_team_logo, ImageView.class},
            {R.layout.item_schedule_tablet, R.id.item_schedule_tablet_date, TextView.class,
                    R.id.item_schedule_tablet_away_logo, ImageView.class, R.id.item_schedule_tablet_away_name, TextView.class,
                    R.id.item_schedule_tablet_away_score, TextView.class, R.id.item_schedule_tablet_home_logo, ImageView.class,
                    R.id.item_schedule_tablet_home_name, TextView.class, R.id.item_schedule_tablet_home_score, TextView.class,
                    R.id.item_schedule_tablet_status, TextView.class, R.id.item_schedule_tablet_final_watch_btn, TextView.class,
                    R.id.item_schedule_tablet_live_watch_btn, TextView.class,
                    R.id.item_schedule_tablet_watch_upcoming, TextView.class, R.id.item_schedule_tablet_watch_container, View.class},
            {R.layout.item_featured_tablet, R.id.item_featured_tablet_play_date, TextView.class,
                    R.id.item_featured_tablet_play_state, TextView.class, R.id.item_feature_teblet_watch_btn, TextView.class,
                    R.id.item_featured_tablet_home_team_score, TextView.class,
                    R.id.item_featured_tablet_away_team_score, TextView.class,
                    R.id.item_featured_tablet_home_team_logo, ImageView.class,
                    R.id.item_featured_tablet_away_team_logo, ImageView.class},
            {R.layout.fragment_high_lights, R.id.comp_high_lights_horizontal_scroll_view, PullToRefreshListView.class,
                    R.id.comp_common_listview_loading, LoadingView.class,
                    R.id.fragment_high_lights_type_btn_all_video, RadioButton.class,
                    R.id.fragment_high_lights_type_btn_highlights, RadioButton.class,
                    R.id.fragment_high_lights_type_btn_shows, RadioButton.class},
            {R.layout.fragment_high_lights_tablet,
                    R.id.comp_high_lights_horizontal_scroll_view, PullToRefreshHorizontalListView.class,
                    R.id.comp_common_listview_loading, LoadingView.class,
                    R.id.fragment_high_lights_type_btn_all_video, RadioButton.class,
                    R.id.fragment_high_lights_type_btn_highlights, RadioButton.class,
                    R.id.fragment_high_lights_type_btn_shows, RadioButton.class,
                    R.id.comp_high_lights_cover_view, View.class, R.id.comp_high_lights_video_holder, FrameLayout.class,
                    R.id.comp_high_lights_ad_banner, ImageView.class, R.id.comp_high_lights_ad_page, ImageView.class},
            {R.layout.item_high_lights, R.id.item_high_lights_pic, ImageView.class,
                    R.id.item_high_lights_title_name, TextView.class, R.id.item_high_lights_runtime, TextView.class,
                    R.id.item_high_lights_date, TextView.class},
            {R.layout.item_high_lights_tablet, R.id.item_high_lights_tablet_poster, ImageView.class,
                    R.id.comp_high_lights_video_name, TextView.class, R.id.comp_high_lights_video_time, TextView.class,
                    R.id.comp_high_lights_video_date, TextView.class},
            {R.layout.popup_window_settings, R.id.pop_windows_settings_item_login_out, View.class,
                    R.id.pop_windows_settings_item_login_out_text, TextView.class,
                    R.id.pop_windows_settings_item_faq, View.class, R.id.pop_windows_settings_item_teams_o_s, View.class,
                    R.id.pop_windows_settings_item_privacy_policy, View.class,
                    R.id.pop_windows_settings_item_device_id, View.class,
                    R.id.pop_windows_settings_item_device_id_text, TextView.class,
                    R.id.pop_windows_settings_item_garlavo_logo, View.class,
                    R.id.pop_windows_settings_item_version_text, TextView.class, R.id.main_title_score_switch, Switch.class},
            {R.layout.popup_window_settings_login, R.id.pop_windows_settings_item_faq, View.class,
                    R.id.pop_windows_settings_item_version_text, TextView.class,
                    R.id.pop_windows_settings_item_device_id_text, TextView.class},
            {R.layout.popup_window_team_list_phone, R.id.team_list, ListView.class},
            {R.layout.popup_window_team_list_tablet, R.id.team_list, ListView.class},
            {R.layout.item_favorite_team, R.id.favorite_item_container, LinearLayout.class,
                    R.id.favorite_team_logo_L, ImageView.class, R.id.favorite_team_logo_R, ImageView.class,
                    R.id.favorite_team_name_L, TextView.class, R.id.favorite_team_name_R, TextView.class,
                    R.id.favorite_team_divider, View.class, R.id.favorite_team_logo_Left_container, View.class,
                    R.id.favorite_team_logo_Right_container, View.class,
                    R.id.favorite_team_logo_name_all_container, View.class},
    };

    /**
     * All rows run in one test, so the first mismatch stops it and the rows after it go unchecked.
     */
    @Test
    public void everyScreenLayoutHoldsTheViewsItsCodeLooksUp() {
        // Layouts that refer to theme attributes need a themed context to inflate; wrapping the
        // application with AppTheme supplies one, and the appcompat Toolbar needs an AppCompat
        // theme.
        LayoutInflater inflater = LayoutInflater.from(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        // Rows share only the inflater; each row's views come from its own inflation.
        for (Object[] screen : SCREENS) {
            // A FrameLayout parent with attachToRoot false lets the root's layout params be built,
            // yet returns the layout's own root rather than the parent, so findViewById searches
            // only that layout.
            View root = inflater.inflate((Integer) screen[0], new FrameLayout(inflater.getContext()), false);
            // Walks the pairs: in a row of length 5, i takes the values 1 and 3, reading screen[1]
            // with screen[2] and then screen[3] with screen[4]. A row of even length would put
            // screen[i + 1] out of bounds on its last id.
            for (int i = 1; i < screen.length; i += 2) {
                // findViewById checks the root and then its descendants, and returns null when the
                // id is absent.
                View view = root.findViewById((Integer) screen[i]);
                // Turns the id into its full resource name in package:type/entry form, so a
                // failure names the view instead of a raw integer.
                String name = RuntimeEnvironment.getApplication().getResources().getResourceName((Integer) screen[i]);
                // isInstance accepts subclasses, so a view of a more specific type than the one
                // listed still passes; screen[0] prints as its integer layout id in the message.
                assertTrue(name + " in layout " + screen[0], ((Class<?>) screen[i + 1]).isInstance(view));
            }
        }
        // The tab button, the separator and the "more" footer are inflated as their roots.
        assertTrue(inflater.inflate(R.layout.item_main_tab_radio_btn, null) instanceof RadioButton);
        // A null parent makes inflate return the layout's root view, so the instanceof checks test
        // the root's own class.
        assertTrue(inflater.inflate(R.layout.comp_more_loading, null) instanceof LoadingView);
    }
}
