/*
 * Launch screen built on BaseActivity: onPrepare logs the databases path, onReady starts
 * MainActivity, and views looked up by id are memoized in a lazily created map until clearViews
 * empties it.
 */
package com.talrolor.weather.calendar;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.talrolor.core.base.BaseActivity;
import com.talrolor.weather.calendar.utils.PreferenceHelper;

import java.util.HashMap;

public final class MySplashActivity extends BaseActivity {
   private HashMap<Integer, View> viewCache;

   @Override
   public void onReady() {
      this.startActivity(new Intent(this, MainActivity.class));
   }

   @Override
   public int getLayoutId() {
      return R.layout.activity_my_splash;
   }

   @Override
   public void onPrepare() {
      Log.e("XYZ", WebUtil.getDataBaseDir(this));
   }

   @Override
   public View findCachedView(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap<>();
      }

      View view = this.viewCache.get(id);
      if (view == null) {
         // A null result is cached too, so a missing id is not searched again until clearViews
         // runs.
         view = this.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   @Override
   public void clearViews() {
      if (this.viewCache != null) {
         this.viewCache.clear();
      }

   }

   /**
    * Click handler that records privacy consent in preferences and then opens MainActivity from
    * the activity it was built with.
    */
   static final class AgreePrivacyClickListener implements View.OnClickListener {
      final MySplashActivity activity;

      AgreePrivacyClickListener(MySplashActivity splashActivity) {
         this.activity = splashActivity;
      }

      @Override
      public final void onClick(View view) {
         PreferenceHelper.INSTANCE.put(this.activity, "agreePrivacy", true);
         this.activity.startActivity(new Intent(this.activity, MainActivity.class));
      }
   }
}
