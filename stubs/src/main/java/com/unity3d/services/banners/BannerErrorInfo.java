// Stand-in for the Unity Ads SDK (com.unity3d.ads:unity-ads is not served here); not the real library.
// Nothing is fetched: initialisation always succeeds and the banner is a plain placeholder box.
package com.unity3d.services.banners;

/** Never reported by the stand-in (its banner always loads); only its type is named by callers. */
public final class BannerErrorInfo {
    private BannerErrorInfo() {
    }
}
