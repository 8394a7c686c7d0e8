package com.valsano.omtech;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Environment;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The example: Robolectric is the phone, and this does the Qt side's part. It starts the app,
 * imports the file named by -Dfile as the user's pick and prints what the app answers.
 * mvn test -Dtest=AlbumExample -Dfile=some.jpg
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumExample
{
    @Test
    public void run() throws Exception {
        // The phone: storage mounted and kept under target/, so the imported file stays; no
        // network seen yet.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage under target/ rather than a temporary folder, so the imported file is still
        // there after the run.
        ShadowEnvironment.setExternalStoragePublicDirectory(Paths.get("target/phone").toAbsolutePath());
        WifiManager wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        // An empty scan, so the printed WLAN list starts from no networks.
        shadowOf(wifi).setScanResults(new ArrayList<>());
        Robolectric.setupContentProvider(PickerProvider.class, PickerProvider.AUTHORITY);
        launch();

        // Without -Dfile the property is null and the File constructor throws
        // NullPointerException.
        File file = new File(System.getProperty("file"));
        String folder = BslAlbumActivity.mkdirs("album");
        String uri = PickerProvider.uriFor(file, file.getName());
        // Names ending in .plt go through the vector-graph import; every other name goes through
        // the image import.
        String path = file.getName().endsWith(".plt")
                ? BslAlbumActivity.copyVectorgraph(uri, folder) : BslAlbumActivity.copyImage(uri, folder);
        System.out.println("imported: " + path);
        System.out.println("getSdkInt: " + BslAlbumActivity.getSdkInt());
        System.out.println("isPad: " + BslAlbumActivity.isPad());
        System.out.println("getNotchSize: " + BslAlbumActivity.getNotchSize());
        System.out.println("isWifiOpened: " + BslAlbumActivity.isWifiOpened());
        System.out.println("getWLANList: " + BslAlbumActivity.getWLANList());
        System.out.println("getSDPath: " + BslAlbumActivity.getSDPath());
        System.out.println("getCachePath: " + BslAlbumActivity.getCachePath());
    }

    /** Starts the app as the launcher does, through the manifest's MAIN/LAUNCHER entry. */
    static Activity launch() throws ClassNotFoundException {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.valsano.omtech");
        // The launch intent is null when the manifest has no MAIN/LAUNCHER activity, and this line
        // then throws NullPointerException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
