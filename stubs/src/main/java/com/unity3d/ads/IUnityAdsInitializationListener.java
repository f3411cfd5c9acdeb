// Stand-in for the Unity Ads SDK (com.unity3d.ads:unity-ads is not served here); not the real library.
// Nothing is fetched: initialisation always succeeds and the banner is a plain placeholder box.
package com.unity3d.ads;

public interface IUnityAdsInitializationListener {
    void onInitializationComplete();

    void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message);
}
