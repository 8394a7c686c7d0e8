/*
 * Runs BslAlbumActivity's static helpers on a Robolectric phone and pins their answers: importing
 * picked files, notch size per maker, Wi-Fi state and scan lists, screen size, SDK level and
 * storage paths. Each test starts from the state that start() builds: storage mounted,
 * PickerProvider registered and the app launched through its manifest entry. Only after that
 * launch do the helpers' answers depend on the phone, which each test then changes through shadows
 * (manufacturer, Wi-Fi state, scan results, SDK level) before it asks.
 */
package com.valsano.omtech;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.view.WindowManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BslAlbumActivityTest
{
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Fresh for each test: the launched activity, its Wi-Fi service, a 2500-byte picked file and
     * an empty target folder, all under the temporary folder so nothing stays between tests.
     */
    private Activity activity;
    private WifiManager wifi;
    private File picked;
    private String folder;

    @Before
    public void start() throws Exception {
        // Without a mounted state the app's external files dir, which getSDPath and mkdirs report,
        // would not be given.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers the picker under the authority that uriFor writes into each URI, so the app's
        // content resolver reaches it.
        Robolectric.setupContentProvider(PickerProvider.class, PickerProvider.AUTHORITY);
        activity = AlbumExample.launch();
        wifi = activity.getSystemService(WifiManager.class);
        picked = temp.newFile();
        // A known, non-empty content lets the copy tests compare the imported file byte for byte
        // with the pick.
        byte[] bytes = new byte[2500];
        Arrays.fill(bytes, (byte) 7);
        Files.write(picked.toPath(), bytes);
        folder = temp.newFolder().getPath();
    }

    @Test
    public void launcherStartsTheActivityWithTheScreenKeptOn() {
        assertTrue(activity instanceof BslAlbumActivity);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void copyImageImportsThePickUnderItsDisplayName() throws Exception {
        String path = BslAlbumActivity.copyImage(PickerProvider.uriFor(picked, "holiday.jpg"), folder);
        assertEquals(folder + "/holiday.jpg", path);
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void copyVectorgraphImportsThePickUnderItsDisplayName() throws Exception {
        String path = BslAlbumActivity.copyVectorgraph(PickerProvider.uriFor(picked, "plan.plt"), folder);
        assertEquals(folder + "/plan.plt", path);
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void getFileNameIsTheDisplayName() {
        assertEquals("holiday.jpg", BslAlbumActivity.getFileName(PickerProvider.uriFor(picked, "holiday.jpg")));
    }

    @Test
    public void copiesFallBackToDefaultNames() {
        // An empty display name and one of ".." both give no usable name, so each copy falls back
        // to "default" with its own extension.
        assertEquals(folder + "/default.jpg", BslAlbumActivity.copyImage(PickerProvider.uriFor(picked, ""), folder));
        assertEquals(folder + "/default.plt", BslAlbumActivity.copyVectorgraph(PickerProvider.uriFor(picked, ".."), folder));
    }

    @Test
    public void copyKeepsOnlyTheLastSegmentOfTheName() {
        // Only "evil.jpg" of "../../evil.jpg" is kept, so the copy lands inside folder and not two
        // levels above it.
        assertEquals(folder + "/evil.jpg", BslAlbumActivity.copyImage(PickerProvider.uriFor(picked, "../../evil.jpg"), folder));
    }

    @Test
    public void copyOfAnUnreadablePickGivesNoPath() {
        // The provider's openFile throws FileNotFoundException for the missing "gone" file; the
        // copy then answers with an empty path instead of throwing.
        assertEquals("", BslAlbumActivity.copyImage(PickerProvider.uriFor(new File(folder, "gone"), "gone.jpg"), folder));
    }

    @Test
    public void notchSizeOnHuaweiIsTheMakersAnswer() {
        ShadowBuild.setManufacturer("HUAWEI");
        assertTrue(BslAlbumActivity.hasNotchInHuawei(activity));
        // 144 is the width that HwNotchSizeUtil.getNotchSize reports as its first value.
        assertEquals(144, BslAlbumActivity.getNotchSizeHuaWei(activity));
        assertEquals(144, BslAlbumActivity.getNotchSize());
    }

    @Test
    public void notchSizeOnVivoIsTheStatusBarHeight() {
        ShadowBuild.setManufacturer("vivo");
        // FtFeature reports only flag 0x20 as supported.
        assertTrue(BslAlbumActivity.hasNotchInVivo(activity));
        assertTrue(BslAlbumActivity.getStatusBarHeight(activity) > 0);
        assertEquals(BslAlbumActivity.getStatusBarHeight(activity), BslAlbumActivity.getNotchSize());
    }

    @Test
    public void notchSizeOfOtherMakersIsFive() {
        ShadowBuild.setManufacturer("OPPO");
        // OPPO is chosen with its system feature unset, so the helper gives this fixed 5.
        assertEquals(5, BslAlbumActivity.getNotchSize());
    }

    @Test
    public void oppoNotchIsItsSystemFeature() {
        assertFalse(BslAlbumActivity.hasNotchInOppo(activity));
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertTrue(BslAlbumActivity.hasNotchInOppo(activity));
    }

    @Test
    public void isWifiOpenedFollowsTheSwitch() {
        shadowOf(wifi).setWifiState(WifiManager.WIFI_STATE_DISABLED);
        assertFalse(BslAlbumActivity.isWifiOpened());
        shadowOf(wifi).setWifiState(WifiManager.WIFI_STATE_ENABLED);
        assertTrue(BslAlbumActivity.isWifiOpened());
    }

    @Test
    public void wlanListHasEachSsidOnceStrongestFirst() {
        shadowOf(wifi).setScanResults(Arrays.asList(scan("cafe", -80), scan("home", -40), scan("cafe", -60)));
        // "cafe" is seen twice: only its stronger reading, -60, is kept; entries are sorted by
        // level, -40 before -60, each written as ssid,level,capabilities followed by a semicolon.
        assertEquals("home,-40,[WPA2-PSK-CCMP][ESS];cafe,-60,[WPA2-PSK-CCMP][ESS];", BslAlbumActivity.getWLANList());
    }

    private static ScanResult scan(String ssid, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.level = level;
        result.capabilities = "[WPA2-PSK-CCMP][ESS]";
        return result;
    }

    @Test
    public void wifiInfoIsTheConnectedNetworkBeforeAndroid12Only() {
        shadowOf(wifi).setConnectionInfo(wifiInfo("\"home\""));
        // At the default SDK level, 35, the connected network is not reported at all.
        assertEquals("", BslAlbumActivity.getWifiInfo());
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field, so it is put back in finally even when the assertion fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
        try {
            // The SSID's surrounding quotes are stripped.
            assertEquals("home,5,WPA2;", BslAlbumActivity.getWifiInfo());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void wifiInfo31IsWhatTheCallbackSaw() {
        // Nothing is known before excWifiInfo31 has registered its callback.
        assertEquals("", BslAlbumActivity.getWifiInfo31());
        BslAlbumActivity.excWifiInfo31();
        NetworkCapabilities wifiCapabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifiCapabilities).setTransportInfo(wifiInfo("<unknown ssid>"));
        capabilitiesChanged(wifiCapabilities);
        // The angle brackets of "<unknown ssid>" are dropped from the answer.
        assertEquals("unknown ssid,5,WPA2;", BslAlbumActivity.getWifiInfo31());
        // Capabilities with no Wi-Fi transport info clear the stored answer back to empty.
        capabilitiesChanged(ShadowNetworkCapabilities.newInstance());
        assertEquals("", BslAlbumActivity.getWifiInfo31());
    }

    /** Hands the capabilities to every callback that the app registered. */
    private void capabilitiesChanged(NetworkCapabilities capabilities) {
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            // Network 1 stands for whatever network the callback is told about; only the
            // capabilities are read.
            callback.onCapabilitiesChanged(ShadowNetwork.newInstance(1), capabilities);
        }
    }

    private static WifiInfo wifiInfo(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        return info;
    }

    @Test
    public void aPhoneIsNoPad() {
        assertFalse(BslAlbumActivity.isPad());
    }

    @Test
    @Config(qualifiers = "large")
    public void aLargeScreenIsAPad() {
        // The "large" screen qualifier alone turns the answer from false to true.
        assertTrue(BslAlbumActivity.isPad());
    }

    @Test
    public void sdkIntIsTheAndroidVersion() {
        assertEquals(35, BslAlbumActivity.getSdkInt());
    }

    @Test
    public void pathsAreTheAppsStorage() {
        assertEquals(activity.getExternalFilesDir("").toString(), BslAlbumActivity.getSDPath());
        assertEquals(activity.getCodeCacheDir().toString(), BslAlbumActivity.getCachePath());
    }

    @Test
    public void mkdirsMakesFoldersUnderTheAppsStorage() {
        String sd = BslAlbumActivity.getSDPath();
        assertEquals(sd + "/album/2026", BslAlbumActivity.mkdirs("album/2026"));
        assertTrue(new File(sd, "album/2026").isDirectory());
        // A leading slash is read as relative to the app's storage, and a path already under it is
        // not nested again.
        assertEquals(sd + "/shots", BslAlbumActivity.mkdirs("/shots"));
        assertTrue(new File(sd, "shots").isDirectory());
        assertEquals(sd + "/album/2026", BslAlbumActivity.mkdirs(sd + "/album/2026"));
    }
}
