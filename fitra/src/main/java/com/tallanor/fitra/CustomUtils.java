/*
 * Small helpers for the device list and for transfers: they pick an icon resource from a
 * sharedclasses device type code and sum the sizes of the files queued for sending.
 */
package com.tallanor.fitra;

import fenlanix.sharedclasses;

import java.util.List;

public class CustomUtils {
    public static int getImgRes(sharedclasses.DevId id) {
        return getImgRes(id.type);
    }

    /**
     * The icon for a device type code of sharedclasses.
     */
    public static int getImgRes(int type) {
        // Any code without a case, including an out-of-range value sent by a peer, gets the
        // unknown-device icon.
        switch (type) {
            case sharedclasses.TV:
                return R.drawable.dev_tv;
            case sharedclasses.DT:
                return R.drawable.dev_desktop;
            case sharedclasses.LT:
                return R.drawable.dev_laptop;
            case sharedclasses.ATBL:
                return R.drawable.dev_tablet;
            case sharedclasses.APH:
                return R.drawable.dev_phone;
            case sharedclasses.DESK:
                return R.drawable.dev_desk;
            default:
                return R.drawable.dev_unknown;
        }
    }

    /**
     * Total bytes of the files.
     */
    public static long getSize(List<MainActivity.FileInf> files) {
        // The total is a long, so many large files add up without int overflow; an empty list
        // gives 0.
        long size = 0;
        for (MainActivity.FileInf f : files) size += f.size;
        return size;
    }
}
