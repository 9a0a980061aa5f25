/*
 * Looks up a string by a key made from the resource entry name with dots replaced by underscores,
 * asking an optional adapter first and falling back to the app resource when the adapter is absent
 * or answers null, empty or the key itself. getInstance lazily makes one shared instance.
 */
package com.garlavo.android.chromecast;

import android.content.Context;
import android.support.annotation.StringRes;
import android.text.TextUtils;

public class NLCastTextProvider
{
    private ITextAdapter mAdapter;

    private static NLCastTextProvider sInstance;

    public static NLCastTextProvider getInstance(){
        if(sInstance==null){
            sInstance=new NLCastTextProvider();
        }
        return sInstance;
    }

    public ITextAdapter getAdapter()
    {
        return mAdapter;
    }

    public void setAdapter(ITextAdapter provider)
    {
        mAdapter = provider;
    }

    public String getString(Context context,@StringRes int strResId)
    {
        // A null context returns null before any lookup.
        if(context==null)return null;
        String key=context.getResources().getResourceEntryName(strResId).replace(".","_");
        String text=null;
        if (mAdapter!=null){
            text=mAdapter.getText(key);
        }
        if(text==null||text.isEmpty()|| TextUtils.equals(text,key)){
            text=context.getResources().getString(strResId);
        }
        return text;
    }
    public interface ITextAdapter
    {
        String getText(String key);
    }
}
