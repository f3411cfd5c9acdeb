/*
 * Shows a Unity Ads banner in the activity's banner container, and the TV layout has its own
 * container. startShowAds makes the container visible and initializes the SDK with this object as
 * the listener. When initialization succeeds, a 320×50 banner is created and loaded, and the load
 * listener places it in bannerLayout in place of anything already there. stopAd hides the
 * container and removes and destroys the banner. The initialization and load failure callbacks do
 * nothing.
 */
package com.tallanor.fitra;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

public class UnityClient implements IUnityAdsInitializationListener {
    public ConstraintLayout bannerLayout;
    private final String unityGameID="YOUR_UNITY_GAME_ID";
    private final String bannerID = "Banner_Android";
    /**
     * Requests live ads, not test ads.
     */
    private final Boolean testMode = false;
    private BannerView bannerView;
    private final Context context;
    MainActivity ma;
    private final BannerView.IListener bannerListener = new BannerView.IListener() {
        @Override
        public void onBannerLoaded(BannerView bannerAdView) {
            // Clears earlier content so that a reload does not stack banners on top of each other.
            if(bannerLayout.getChildCount()>0){
                bannerLayout.removeAllViews();
            }
            bannerLayout.addView(bannerView);
        }
        @Override
        public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {

        }
        @Override
        public void onBannerClick(BannerView bannerAdView) {

        }

        @Override
        public void onBannerLeftApplication(BannerView bannerAdView) {

        }
    };

    public UnityClient(Context context, Activity activity) {
        this.context=context;
        // The activity must be a MainActivity; the container is looked up once here and reused for
        // each load.
        ma=(MainActivity) activity;
        if(ma.startOnTV){
            bannerLayout=ma.findViewById(R.id.bannerLayoutTv);
        }else{

            bannerLayout=ma.findViewById(R.id.bannerLayout);
        }
    }
    public void startShowAds(){
        ConstraintLayout cl;
        if(!(ma.startOnTV)){
            cl=ma.findViewById(R.id.bannerLayout);
        }else{
            cl=ma.findViewById(R.id.bannerLayoutTv);
        }
        // The visibility change is posted to the UI thread, so startShowAds can be called from any
        // thread.
        ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cl.setVisibility(View.VISIBLE);
            }
        });
        UnityAds.initialize(context,unityGameID,testMode,this);
    }
    public void stopAd(){
        bannerLayout.setVisibility(View.GONE);
        // bannerView is null until initialization completes, so stopping before then only hides
        // the container.
        if(bannerView!=null){
            bannerLayout.removeView(bannerView);
            bannerView.destroy();
        }
    }
    @Override
    public void onInitializationComplete() {
         // The banner is created on the activity with a requested width of 320 and height of 50,
         // and it is loaded right after the listener is attached.
         bannerView = new BannerView(ma, bannerID, new UnityBannerSize(320, 50));
        bannerView.setListener(bannerListener);
        bannerView.load();
    }

    @Override
    public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String s) {

    }
}
