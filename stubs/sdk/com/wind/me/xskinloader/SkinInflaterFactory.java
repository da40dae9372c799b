// Stand-in for the skin loader's com.wind.me.xskinloader.SkinInflaterFactory, which no registry serves: no skins;
// it only keeps AppCompat's view inflation, which its factory would otherwise replace.
package com.wind.me.xskinloader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class SkinInflaterFactory implements LayoutInflater.Factory2 {

    private final AppCompatActivity activity;

    private SkinInflaterFactory(AppCompatActivity activity) {
        this.activity = activity;
    }

    /** Call before super.onCreate: every view is created by the activity's AppCompat delegate. */
    public static void setFactory(AppCompatActivity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (inflater.getFactory() == null) {
            inflater.setFactory2(new SkinInflaterFactory(activity));
        }
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return activity.getDelegate().createView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return onCreateView(null, name, context, attrs);
    }
}
