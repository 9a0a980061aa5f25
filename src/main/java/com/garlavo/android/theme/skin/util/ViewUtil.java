/*
 * Each NL view owns a holder of resource ids, where 0 means none. skinResetRes fills the holder
 * from the layout's android: attributes when the view is inflated and, if the skin module is on,
 * applies it at once through refreshViewRes. refreshViewRes sets each recorded id again through
 * getDrawable or getColorStateList, which prefer skin values. It then writes the ids back into the
 * holder, because the views' setters report to the method* hooks. Those hooks record a new id, or
 * clear it when a value is set without one.
 */
package com.garlavo.android.theme.skin.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.android.theme.S;
import com.garlavo.android.theme.nlviews.tools.holder.NLImageViewResHolder;
import com.garlavo.android.theme.nlviews.tools.holder.NLTextViewResHolder;
import com.garlavo.android.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.android.theme.skin.SkinManager;
import com.garlavo.android.theme.skin.bean.Res;
import com.garlavo.android.theme.skin.bean.ResType;
import com.garlavo.android.theme.util.ResUtil;

/**
 * What the NL views share: reading their resource ids from the layout attributes into a holder,
 * keeping the holder in step with their setters, and re-applying the ids from the skin (or, when
 * the skin module is off or the skin lacks them, from the app).
 * <p>
 * A drawable or color list set directly (not by id) drops the recorded id, so a refresh no longer
 * replaces it.
 */
public class ViewUtil {

    public interface EveryViewListener {
        /**
         * Called per view; a ViewGroup's children are visited only when it returns true.
         */
        boolean actionIn(View view);
    }

    public static void everyView(View view, EveryViewListener listener) {
        if (view == null || listener == null) {
            return;
        }
        // Pre-order and depth-first: the parent is handled before its children, and returning
        // false prunes the whole subtree.
        if (listener.actionIn(view) && view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                everyView(group.getChildAt(i), listener);
            }
        }
    }

    public static NLViewResHolder skinResetRes(View view, AttributeSet attrs) {
        // An android:background that is a literal rather than a reference reads as 0, so nothing
        // is recorded and refreshes leave it alone.
        NLViewResHolder holder = new NLViewResHolder(getAttrResId(attrs, S.ATTR.BACKGROUND));
        // With the module off, the layout's own values already stand, so nothing is reset here.
        if (SkinManager.isUseSkinModule()) {
            refreshViewRes(view, holder);
        }
        return holder;
    }

    public static NLTextViewResHolder skinResetRes(TextView view, AttributeSet attrs) {
        NLTextViewResHolder holder = new NLTextViewResHolder();
        holder.setBackgroundResId(getAttrResId(attrs, S.ATTR.BACKGROUND));
        int textColorId = getAttrResId(attrs, S.ATTR.TEXTCOLOR);
        if (isColorStateListFile(view.getContext(), textColorId)) {
            holder.setTextColorSListId(textColorId);
        } else {
            holder.setTextColorId(textColorId);
        }
        if (SkinManager.isUseSkinModule()) {
            refreshViewRes(view, holder);
        }
        return holder;
    }

    public static NLImageViewResHolder skinResetRes(ImageView view, AttributeSet attrs) {
        // Background and src are read separately, so each can be replaced on refresh.
        NLImageViewResHolder holder = new NLImageViewResHolder(getAttrResId(attrs, S.ATTR.BACKGROUND),
                getAttrResId(attrs, S.ATTR.SRC));
        if (SkinManager.isUseSkinModule()) {
            refreshViewRes(view, holder);
        }
        return holder;
    }

    public static void refreshViewRes(View view, NLViewResHolder holder) {
        if (view == null || holder == null) {
            return;
        }
        int backgroundResId = holder.getBackgroundResId();
        // An id of 0 leaves a background set in code untouched.
        if (backgroundResId != 0) {
            // The view's setBackgroundDrawable override drops the id; it is put back afterwards.
            view.setBackgroundDrawable(getDrawable(view.getContext(), backgroundResId));
            holder.setBackgroundResId(backgroundResId);
        }
    }

    public static void refreshViewRes(TextView view, NLTextViewResHolder holder) {
        // The View overload handles the background before the text colour.
        refreshViewRes((View) view, holder);
        if (view == null || holder == null) {
            return;
        }
        int colorId = holder.getTextColorId();
        int sListId = holder.getTextColorSListId();
        // The selector id wins when both are set, though skinResetRes fills only one of them.
        int id = sListId != 0 ? sListId : colorId;
        if (id != 0) {
            view.setTextColor(getColorStateList(view.getContext(), id));
            // Both ids are written back, as setTextColor on an NL view may reach
            // methodSetTextColor, which zeroes them.
            holder.setTextColorId(colorId);
            holder.setTextColorSListId(sListId);
        }
    }

    public static void refreshViewRes(ImageView view, NLImageViewResHolder holder) {
        // Handles the background first, then the src image.
        refreshViewRes((View) view, holder);
        if (view == null || holder == null) {
            return;
        }
        int imageResId = holder.getImageResId();
        if (imageResId != 0) {
            view.setImageDrawable(getDrawable(view.getContext(), imageResId));
            // Restored like the background id, since a direct setImageDrawable is recorded as
            // clearing it.
            holder.setImageResId(imageResId);
        }
    }

    /**
     * Records the new id so later refreshes look it up in the skin; a resid of 0 stops refreshing
     * the background.
     */
    public static void methodSetBackgroundResource(NLViewResHolder holder, int resid) {
        if (holder != null) {
            holder.setBackgroundResId(resid);
        }
    }

    /**
     * Only the fact of a direct set matters; the drawable itself is not kept.
     */
    public static void methodSetBackgroundDrawable(NLViewResHolder holder, Drawable d) {
        if (holder != null) {
            holder.setBackgroundResId(0);
        }
    }

    /**
     * Clears both text colour slots, so a colour list set in code stays through refreshes.
     */
    public static void methodSetTextColor(NLTextViewResHolder holder, ColorStateList colors) {
        if (holder != null) {
            holder.setTextColorId(0);
            holder.setTextColorSListId(0);
        }
    }

    /**
     * Records the image id for later refreshes; 0 stops them.
     */
    public static void methodSetImageResource(NLImageViewResHolder holder, int resId) {
        if (holder != null) {
            holder.setImageResId(resId);
        }
    }

    public static void methodSetImageDrawable(NLImageViewResHolder holder, Drawable drawable) {
        if (holder != null) {
            holder.setImageResId(0);
        }
    }

    private static int getAttrResId(AttributeSet attrs, String name) {
        // Null attrs, as for a view built in code, give 0. Only attributes in the android
        // namespace are read.
        return attrs == null ? 0 : attrs.getAttributeResourceValue(S.S_ANDROID_NAMESPACE, name, 0);
    }

    /**
     * True for a color id whose app value is a selector file (res/color/*.xml).
     */
    private static boolean isColorStateListFile(Context context, int id) {
        Res res = ResUtil.getIdResource(context.getResources(), id);
        if (res == null) {
            return false;
        }
        boolean isColor = res.getType() == ResType.color;
        // Released once the type is read, before the early returns below.
        res.recycle();
        if (!isColor) {
            return false;
        }
        TypedValue value = new TypedValue();
        // resolveRefs is true, so an alias is followed to its final value. For a file-backed
        // colour, string holds its path, e.g. res/color/title.xml; a plain colour leaves it null.
        context.getResources().getValue(id, value, true);
        return value.string != null && value.string.toString().endsWith(".xml");
    }

    @SuppressWarnings("deprecation")
    private static Drawable getDrawable(Context context, int id) {
        // The skin is asked only when the module is on, and a missing skin drawable falls back to
        // the app's.
        Drawable skin = SkinManager.isUseSkinModule() ? ResUtil.getSkinDrawable(context, id) : null;
        return skin != null ? skin : context.getResources().getDrawable(id);
    }

    /**
     * The skin's selector for the color's name, else the skin's plain color, else the app's list.
     */
    @SuppressWarnings("deprecation")
    private static ColorStateList getColorStateList(Context context, int id) {
        // Tried first, before the module check.
        ColorStateList colors = ColorStateListUtil.getColorStateList(context, id);
        if (colors != null) {
            return colors;
        }
        if (SkinManager.isUseSkinModule()) {
            Res res = ResUtil.getIdResource(context.getResources(), id);
            if (res != null) {
                String name = res.getName();
                // The name is copied out before the Res is released.
                res.recycle();
                if (ColorUtil.isHadColor(name)) {
                    return ColorStateList.valueOf(ColorUtil.getSkinColor(name));
                }
            }
        }
        // For a plain colour this gives a one-colour list, so both kinds of id end up here.
        return context.getResources().getColorStateList(id);
    }
}
