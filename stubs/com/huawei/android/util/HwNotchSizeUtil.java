// Stand-in for HUAWEI's system class HwNotchSizeUtil, which a HUAWEI phone holds and no registry
// serves: a phone with a notch of 144 by 80 pixels.
package com.huawei.android.util;

public class HwNotchSizeUtil
{
    public static boolean hasNotchInScreen() {
        return true;
    }

    /** Width and height of the notch in pixels. */
    public static int[] getNotchSize() {
        return new int[]{144, 80};
    }
}
