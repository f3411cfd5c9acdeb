// Stand-in for the Unity Ads SDK (com.unity3d.ads:unity-ads is not served here); not the real library.
// Nothing is fetched: initialisation always succeeds and the banner is a plain placeholder box.
package com.unity3d.services.banners;

/** A banner size in dp. */
public final class UnityBannerSize {
    private final int width;
    private final int height;

    public UnityBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
