/*
 * Static helpers for a Chromecast module: number parsing, phone-or-tablet detection and
 * orientation locking, a GMT timestamp formatter, a Google Play services check, a queue popup
 * menu, media queue rebuilding, identity comparisons, user-role labels, cookie lookup and
 * null-tolerant text setting. Two lazily created static objects are shared by every caller: one
 * SharedPreferences instance and one DateFormat. The queue popup works in two steps. The
 * provider-based overloads wrap NLCast manager calls in an OnPopupMenuListener and pass it to the
 * core overload, which inflates the menu, localises titles, dispatches clicks and shows result
 * toasts. The Play services check saves an "ignore" choice in the shared preferences so that later
 * calls skip the prompt.
 */
package com.garlavo.android.chromecast.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.provider.Settings;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.PopupMenu;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.garlavo.android.chromecast.NLCast;
import com.garlavo.android.chromecast.NLCastTextProvider;
import com.garlavo.android.chromecast.R;
import com.garlavo.android.chromecast.interfaces.OnPlayNowListener;
import com.garlavo.android.chromecast.interfaces.OnPopupMenuListener;
import com.garlavo.android.chromecast.provider.NLCastProvider;

import java.net.HttpCookie;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

public class CastUtil {

    private static final String TAG = "CastUtil";

    /**
     * Returns def when str is null, empty or not a valid int. For example "42" gives 42, while
     * "12a" prints the stack trace and gives def.
     */
    public static int parseInt(String str, int def) {
        int model = def;
        if (!TextUtils.isEmpty(str)){
            try{
                model = Integer.parseInt(str);
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
        }
        return model;
    }

    public static int parseInt(String str) {
        return parseInt(str, 0);
    }

    public static boolean isPhone(Context context) {
        // The device class comes from an integer resource, so the value can vary by resource
        // qualifiers; 0 means phone and any other value is treated as a tablet.
        return context.getResources().getInteger(R.integer.cast_device_type) == 0;
    }

    public static boolean isTablet(Context context) {
        return !isPhone(context);
    }

    /**
     * A null activity is ignored. Phones are locked to portrait, and tablets to landscape in
     * either direction as the sensor chooses.
     */
    public static void adjustOrientation(Activity activity) {
        if (activity != null){
            if (CastUtil.isPhone(activity)) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }
    }

    /**
     * Lazily created by getDateTimeGMTFormatter and then reused for the life of the process.
     */
    private static DateFormat sDateTimeGMTFormatter;
    private static final String S_DATE_TIME_GTM_TIME_ZONE = "GMT";
    private static final String S_DATE_TIME_GTM_FORMAT_STR = "yyyy-MM-dd'T'HH:mm:ss.SSS";

    /**
     * Builds the formatter on the first call and returns that same instance afterwards. It prints
     * millisecond-precision timestamps in GMT with a literal 'T' and no zone suffix.
     */
    public static DateFormat getDateTimeGMTFormatter() {
        if (sDateTimeGMTFormatter == null) {
            sDateTimeGMTFormatter = new SimpleDateFormat(S_DATE_TIME_GTM_FORMAT_STR);
            sDateTimeGMTFormatter.setTimeZone(TimeZone.getTimeZone(S_DATE_TIME_GTM_TIME_ZONE));
        }
        return sDateTimeGMTFormatter;
    }

    /**
     * Name of the private preferences file that holds this class's flags.
     */
    private static final String S_SHARE_NAME = "CastUtil.S_SHARE_NAME";
    /**
     * Set to true when the user presses the ignore button on the Play services dialog; once set,
     * checkGooglePlayServices returns true without checking.
     */
    private static final String S_SHARE_NAME_KEY_HAS_SHOW_PLAY_SERVICE_DIALOG
            = "CastUtil.S_SHARE_NAME_KEY_HAS_SHOW_PLAY_SERVICE_DIALOG";

    /**
     * Cached by getSharePreferences from the first non-null context it receives.
     */
    private static SharedPreferences sShare;

    private CastUtil() {
    }

    /**
     * Check if the FTU (intro overlay) has been shown.
     *
     * @return boolean
     */
    public static boolean isFtuShown(Context context) {
        // Without a context no preferences can be read, so the overlay is reported as already
        // shown (true). Otherwise a missing key counts as not shown.
        SharedPreferences share = getSharePreferences(context);
        return share == null || share.getBoolean("googlecast-introOverlayShown", false);
    }

    /**
     * Returns null for a null context. Otherwise it opens the preferences file once and hands
     * every later caller the cached object, whatever context they pass.
     */
    private static SharedPreferences getSharePreferences(Context context) {
        if (context == null) {
            return null;
        }

        if (sShare == null) {
            sShare = context.getSharedPreferences(S_SHARE_NAME, Context.MODE_PRIVATE);
        }
        return sShare;
    }

    public static boolean isGooglePlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
                == ConnectionResult.SUCCESS;
    }

    /**
     * Returns true if the user earlier chose to ignore the prompt, or if services report SUCCESS.
     * Any other result shows the platform error dialog with this module's message and returns
     * false, so callers must not assume services are usable after a false.
     */
    public static boolean checkGooglePlayServices(final Activity activity) {
        final SharedPreferences share = getSharePreferences(activity);
        if (share.getBoolean(S_SHARE_NAME_KEY_HAS_SHOW_PLAY_SERVICE_DIALOG, false)) {
            return true;
        }

        int googlePlayServicesCheck = GoogleApiAvailability.getInstance().
                isGooglePlayServicesAvailable(activity);
        switch (googlePlayServicesCheck) {
            case ConnectionResult.SUCCESS:
                return true;
            default:
                // Request code 0 is passed because no activity result is handled for this dialog.
                Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(activity,
                        googlePlayServicesCheck, 0 /* request code not available */);
                resetMessage(activity, dialog, googlePlayServicesCheck);
                // The custom buttons are attached only when the platform dialog is an AlertDialog;
                // other dialog types are shown unchanged.
                if (dialog instanceof AlertDialog) {
                    ((AlertDialog) dialog).setButton(DialogInterface.BUTTON_NEGATIVE
                            , activity.getString(R.string
                                    .cast_common_google_play_services_button_ignore)
                            , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // commit() writes synchronously, so the flag is stored before the
                            // dialog finishes dismissing and the next call skips the prompt.
                            share.edit().putBoolean
                                    (S_SHARE_NAME_KEY_HAS_SHOW_PLAY_SERVICE_DIALOG, true).commit();
                        }
                    });
                    ((AlertDialog) dialog).setButton(DialogInterface.BUTTON_NEUTRAL
                            , activity.getString(R.string
                                    .cast_common_google_play_services_button_reminder_later)
                            , new DialogInterface.OnClickListener() {
                        // The "remind later" button stores nothing, so the dialog appears again on
                        // the next call.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                }
                if (dialog != null) {
                    dialog.show();
                }
                return false;
        }
    }

    /**
     * Replaces the platform text with this module's string for the same error code; dialogs that
     * are not AlertDialogs keep their own text.
     */
    private static void resetMessage(Context context, Dialog dialog, int errorCode) {
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).setMessage(getMessage(context, errorCode));
        }
    }

    /**
     * Maps a ConnectionResult code to a localised message. Any unlisted code falls to the
     * unknown-issue string, so the result is never null.
     */
    public static String getMessage(Context context, int errorCode) {
        String info = null;
        Resources resources = context.getResources();
        switch (errorCode) {
            case ConnectionResult.SERVICE_MISSING:
                info = resources.getString(R.string
                        .cast_common_google_play_services_install_text);
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                info = resources.getString(R.string
                        .cast_common_google_play_services_update_text);
                break;
            case ConnectionResult.SERVICE_DISABLED:
                info = resources.getString(R.string
                        .cast_common_google_play_services_enable_text);
                break;
            case ConnectionResult.INVALID_ACCOUNT:
                info = resources.getString(R.string
                        .cast_common_google_play_services_invalid_account_text);
                break;
            case ConnectionResult.NETWORK_ERROR:
                info = resources.getString(R.string
                        .cast_common_google_play_services_network_error_text);
                break;
            case ConnectionResult.SERVICE_INVALID:
                info = resources.getString(R.string
                        .cast_common_google_play_services_unsupported_text);
                break;
            case 12: // invalid device date
                info = resources.getString(R.string
                        .cast_common_google_play_services_unsupported_date_text);
                break;
            default:
                info = resources.getString(R.string
                        .cast_common_google_play_services_unknown_issue);
                break;
        }
        return info;
    }

    /**
     * Tests a point in the parent's coordinates against the view's frame shifted by its
     * translation. Edges are inclusive and the translation is rounded by adding 0.5 and
     * truncating; for example, translationX 2.6 becomes 3.
     */
    public static boolean hitTest(View v, int x, int y) {
        final int tx = (int) (ViewCompat.getTranslationX(v) + 0.5f);
        final int ty = (int) (ViewCompat.getTranslationY(v) + 0.5f);
        final int left = v.getLeft() + tx;
        final int right = v.getRight() + tx;
        final int top = v.getTop() + ty;
        final int bottom = v.getBottom() + ty;

        return x >= left && x <= right && y >= top && y <= bottom;
    }

    /**
     * Play, add to queue and play next all go straight to the NLCast manager for the given
     * provider. Returns null without showing anything if there is no manager or no anchor view.
     */
    public static PopupMenu showQueuePopup(final Context context, View v
            , final NLCastProvider castProvider) {
        if (NLCast.getManager() != null && v != null) {
            return showQueuePopup(context, v, new OnPopupMenuListener() {
                @Override
                public boolean onPlay() {
                    NLCast.getManager().playNow(castProvider);
                    return true;
                }

                @Override
                public boolean onAddToQueueClicked() {
                    return NLCast.getManager().addToQueue(castProvider);
                }

                @Override
                public boolean onPlayNextClicked() {
                    return NLCast.getManager().playNext(castProvider);
                }
            });
        } else {
            return null;
        }
    }

    /**
     * Like the provider overload, except that play now is delegated to the listener. With a null
     * listener, play now just reports success without starting playback.
     */
    public static PopupMenu showQueuePopup(final Context context, View v
            , final NLCastProvider castProvider, final OnPlayNowListener listener) {
        if (NLCast.getManager() != null && v != null) {
            return showQueuePopup(context, v, new OnPopupMenuListener() {
                @Override
                public boolean onPlay() {
                    // The listener's result decides whether the success or failure toast is shown.
                    if(listener != null) return listener.onPlay();
                    return true;
                }

                @Override
                public boolean onAddToQueueClicked() {
                    return NLCast.getManager().addToQueue(castProvider);
                }

                @Override
                public boolean onPlayNextClicked() {
                    return NLCast.getManager().playNext(castProvider);
                }
            });
        } else {
            return null;
        }
    }

    /**
     * Core popup builder. The other overloads funnel into it, and it returns the shown menu, or
     * null when any argument is null.
     */
    public static PopupMenu showQueuePopup(final Context context, View v
            , final OnPopupMenuListener callback) {
        if (context == null || v == null || callback == null) {
            Log.w(TAG, "showQueuePopup(): not connected to a cast device");
            return null;
        }

        // The manager is read again below, so this overload expects NLCast.getManager() to be
        // non-null when it is called directly.
        PopupMenu popup = new PopupMenu(context, v);

        // Inflating the Popup using xml file
        popup.getMenuInflater().inflate(
                NLCast.getManager().isQueueDetached() ? R.menu.menu_cast_popup_queue_play_now :
                        R.menu.menu_cast_popup_queue_all
                , popup.getMenu());

        // Titles come from NLCastTextProvider instead of the menu XML, so app-supplied text
        // overrides the XML labels. An item missing from the chosen menu is skipped.
        if (popup.getMenu() != null) {
            MenuItem menu = popup.getMenu().findItem(R.id.action_play_now);
            if (menu != null) {
                menu.setTitle(NLCastTextProvider.getInstance().
                        getString(context, R.string.nl_cast_playnow));
            }
            menu = popup.getMenu().findItem(R.id.action_add_to_queue);
            if (menu != null) {
                menu.setTitle(NLCastTextProvider.getInstance().
                        getString(context, R.string.nl_cast_addtoqueue));
            }
            menu = popup.getMenu().findItem(R.id.action_play_next);
            if (menu != null) {
                menu.setTitle(NLCastTextProvider.getInstance().
                        getString(context, R.string.nl_cast_playnext));
            }
        }

        // registering popup with OnMenuItemClickListener
        PopupMenu.OnMenuItemClickListener clickListener
                = new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returns true only when the callback reports success, which tells PopupMenu the
                // click was handled.
                boolean result = false;
                String info = null;
                boolean success = false;
                int id = item.getItemId();
                if (R.id.action_play_now == id) {
                    success = callback.onPlay();
                    info = NLCastTextProvider.getInstance().
                            getString(context, R.string.nl_cast_queueplaynow);
                } else if (R.id.action_add_to_queue == id) {
                    success = callback.onAddToQueueClicked();
                    info = NLCastTextProvider.getInstance().
                            getString(context, R.string.nl_cast_addedtoqueue);
                } else if (R.id.action_play_next == id) {
                    success = callback.onPlayNextClicked();
                    info = NLCastTextProvider.getInstance().
                            getString(context, R.string.nl_cast_queueplaynext);
                }

                // An item id outside the three actions leaves success false, so it also shows the
                // failure toast.
                if (!success) {
                    Toast.makeText(context, NLCastTextProvider.getInstance().
                                    getString(context, R.string.nl_cast_queuefailed)
                            , Toast.LENGTH_SHORT).show();
                } else {
                    // On success the confirmation toast is skipped when the provider's text is
                    // blank, which lets an app silence it with an empty string.
                    if (info != null && info.trim().length() > 0) {
                        Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
                    }
                    result = true;
                }
                return result;
            }
        };

        popup.setOnMenuItemClickListener(clickListener);
        // Showing the popup menu
        popup.show();

        return popup;
    }


    /**
     * Tries the telephony device ID first, then the subscriber ID, and falls back to the Settings
     * ANDROID_ID. An exception while reading telephony values is swallowed so the fallback still
     * runs.
     */
    @SuppressWarnings("all")
    public static String getDeviceId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context
                    .TELEPHONY_SERVICE);
            if (tm != null) {
                String deviceId = tm.getDeviceId();
                if (!TextUtils.isEmpty(deviceId)) {
                    return deviceId;
                }
                deviceId = tm.getSubscriberId();
                if (!TextUtils.isEmpty(deviceId)) {
                    return deviceId;
                }
            }
        } catch (Exception e) {
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Copies each item with its item ID cleared, so the array can be sent as new items and the
     * Cast receiver assigns fresh IDs. Returns null for a null or empty list.
     */
    public static MediaQueueItem[] rebuildQueue(List<MediaQueueItem> list) {
        if (list != null && !list.isEmpty()) {
            MediaQueueItem[] array = new MediaQueueItem[list.size()];
            for (int i = 0; i < list.size(); i++) {
                array[i] = rebuildQueueItem(list.get(i));
            }
            return array;
        } else {
            return null;
        }
    }

    /**
     * Rebuilds the list like rebuildQueue and adds cur as the last element without clearing its
     * ID. A null or empty list yields a one-element array holding only cur, so the result is never
     * null.
     */
    public static MediaQueueItem[] rebuildQueueAndAppend(List<MediaQueueItem> list,
                                                         MediaQueueItem cur) {
        if (list != null && !list.isEmpty()) {
            MediaQueueItem[] array = new MediaQueueItem[list.size() + 1];
            for (int i = 0; i < list.size(); i++) {
                array[i] = rebuildQueueItem(list.get(i));
            }
            array[list.size()] = cur;
            return array;
        } else {
            return new MediaQueueItem[]{cur};
        }
    }

    public static MediaQueueItem rebuildQueueItem(MediaQueueItem item) {
        // Copies every field of the item except its item ID.
        return new MediaQueueItem.Builder(item).clearItemId().build();
    }

    /**
     * Two providers match when both are non-null and their content IDs are equal. Two providers
     * whose content IDs are both null also match.
     */
    public static boolean equals(NLCastProvider provider1, NLCastProvider provider2) {
        return provider1 != null && provider2 != null
                && TextUtils.equals(provider1.getContentId(), provider2.getContentId());
    }

    /**
     * Compares the "id" string inside customData.appdata. If neither side has customData or
     * appdata, both values are null and the infos count as equal. optString gives "" for a missing
     * id, so two appdata objects without an id also match.
     */
    public static boolean equals(MediaInfo mediaInfo1, MediaInfo mediaInfo2) {
        if (mediaInfo1 == null || mediaInfo2 == null) {
            return false;
        }

        JSONObject customData1 = mediaInfo1.getCustomData();
        JSONObject customData2 = mediaInfo2.getCustomData();

        JSONObject appData1 = (customData1 == null ? null :
                customData1.optJSONObject("appdata"));
        JSONObject appData2 = (customData2 == null ? null :
                customData2.optJSONObject("appdata"));

        return TextUtils.equals((appData1 == null ? null : appData1.optString("id")
                ), (appData2 == null ? null : appData2.optString("id")));
    }

    /**
     * Role labels returned by getUserType.
     */
    private static final String S_ROLE_MEMBER = "Member";
    private static final String S_ROLE_SUBSCRIBER = "Subscriber";
    private static final String S_ROLE_SUBSCRIBER_IAP = "SubscriberIAP";
    private static final String S_ROLE_TRIAL_SUBSCRIBER = "TrialSubscriber";
    private static final String S_ROLE_TRIAL_SUBSCRIBER_IAP = "TrialSubscriberIAP";

    /**
     * Picks a role label from the flags; an empty string means none applies. For example, logged
     * in, not premium, on trial with IAP enabled gives "TrialSubscriberIAP"; logged out without
     * IAP gives "".
     */
    public static String getUserType(boolean isLogin, boolean isPremium, boolean isSubTrial, boolean isIAPEnabled) {
        String userType = "";
        if (isLogin) {
            userType = S_ROLE_MEMBER;
            if (isPremium) {
                userType = isSubTrial ? S_ROLE_TRIAL_SUBSCRIBER : S_ROLE_SUBSCRIBER;
            } else if (isIAPEnabled) {
                userType = isSubTrial ? S_ROLE_TRIAL_SUBSCRIBER_IAP : S_ROLE_SUBSCRIBER_IAP;
            }
        } else if (isIAPEnabled) {
            userType = isSubTrial ? S_ROLE_TRIAL_SUBSCRIBER_IAP : S_ROLE_SUBSCRIBER_IAP;
        }
        return userType;
    }

    /**
     * Returns the value of the first cookie named exactly JSESSIONID (case-sensitive), or null
     * when the list is null, empty or has no such cookie.
     */
    public static String getJSESSIONID(List<HttpCookie> resultCookies) {
        if (resultCookies != null && !resultCookies.isEmpty()) {
            for (HttpCookie hc : resultCookies) {
                if (TextUtils.equals(hc.getName(), "JSESSIONID")) {
                    return hc.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Same lookup as getJSESSIONID but for the X-NL-DC cookie; only the first match is returned.
     */
    public static String getNLDC(List<HttpCookie> resultCookies) {
        if (resultCookies != null && !resultCookies.isEmpty()) {
            for (HttpCookie hc : resultCookies) {
                if (TextUtils.equals(hc.getName(), "X-NL-DC")) {
                    return hc.getValue();
                }
            }
        }
        return null;
    }

    /**
     * A null TextView is ignored and null text becomes "", so the view's old text is always
     * replaced.
     */
    public static void setText(TextView tv, String text) {
        if (tv != null) {
            tv.setText(text == null ? "" : text);
        }
    }

    /**
     * Resolves the string through the NLCast manager, so a manager must exist when this is called.
     */
    public static void setText(TextView tv, int id) {
        setText(tv, NLCast.getManager().getString(id));
    }

    /**
     * Finds the view with id parent inside v and sets its text from string id. Nothing happens
     * when the view is missing or is not a TextView.
     */
    public static void setText(View v, int parent, int id) {
        if (v != null) {
            View view = v.findViewById(parent);
            if (view != null && view instanceof TextView) {
                setText((TextView) view, id);
            }
        }
    }
}
