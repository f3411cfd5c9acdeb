// Stand-in for the Unity Ads SDK (com.unity3d.ads:unity-ads is not served here); not the real library.
// Nothing is fetched: initialisation always succeeds and the banner is a plain placeholder box.
package com.unity3d.services.banners;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/** A placeholder banner: a solid grey box of the given size in dp with the word "Ad". */
public class BannerView extends TextView {
    private IListener listener;
    private boolean destroyed;

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams(Math.round(size.getWidth() * density),
                Math.round(size.getHeight() * density)));
        setBackgroundColor(Color.rgb(0xDD, 0xDD, 0xDD));
        setTextColor(Color.rgb(0x44, 0x44, 0x44));
        setGravity(Gravity.CENTER);
        setText("Ad");
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    /** Reports onBannerLoaded on the main looper (unless destroyed by then). */
    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && listener != null) {
                listener.onBannerLoaded(this);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    public interface IListener {
        void onBannerLoaded(BannerView bannerAdView);

        void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo);

        void onBannerClick(BannerView bannerAdView);

        void onBannerLeftApplication(BannerView bannerAdView);
    }
}
