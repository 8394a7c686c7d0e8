// Stand-in for VIVO's system class FtFeature, which a VIVO phone holds and no registry serves:
// a phone whose one feature is the notch, flag 0x20.
package android.util;

public class FtFeature
{
    private static final int FEATURES = 0x00000020;

    public static boolean isFeatureSupport(int mask) {
        return (FEATURES & mask) != 0;
    }
}
