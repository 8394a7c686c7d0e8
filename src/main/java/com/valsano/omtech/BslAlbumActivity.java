/*
 * Static helpers for a Qt Android app that reach the system through the activity kept in
 * m_instance. They copy content-URI files into local folders, report notch height, read Wi-Fi
 * state, scan lists and the connected network, classify the screen as tablet or phone, and build
 * app storage paths and folders. m_instance is set in the constructor and in onCreate, so the
 * activity must exist before any helper runs. curWifiInfo is written by the callback that
 * excWifiInfo31 registers and read by getWifiInfo31, so that registration must come first.
 * Failures are mostly logged and reported as "", false, 0 or the default 5.
 */
package com.valsano.omtech;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.qtproject.qt5.android.bindings.QtActivity;

public class BslAlbumActivity extends QtActivity
{
    /**
     * Every static helper gets its Context from this field; helpers that use it outside a try
     * block throw NullPointerException if called before the constructor runs.
     */
    private static BslAlbumActivity m_instance= null;
    public BslAlbumActivity(){
        m_instance = this;
    }
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        m_instance = this;
        // Keeps the screen on for as long as this activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    /**
     * Returns the full destination path, or "" if any step fails, so callers test for an empty
     * result; with display name "photo.jpg" and destImagePath "/x/imgs" it returns
     * "/x/imgs/photo.jpg", replacing any file already there.
     */
    public static String copyImage(String sourceImagePath, String destImagePath){
        String destImgPath = "";
        InputStream streamInputStream = null;
        FileOutputStream fos = null;
        try {
            Uri originalUri = Uri.parse(sourceImagePath);
            streamInputStream = m_instance.getApplicationContext().getContentResolver().openInputStream(originalUri);

            // Only the last path segment of the provider's display name is kept, so a name such as
            // "a/../b.jpg" becomes "b.jpg" and the copy lands directly in destImagePath.
            String fileName = lastPathSegment(getFileName(sourceImagePath));
            // A display name of "." or "..", or a failed name query, gives "", which falls back to
            // one fixed name, so such copies replace each other.
            if(fileName.isEmpty()) {
                fileName = "default.jpg";
            }
            String destImgFile = destImagePath+"/"+fileName;
            Log.d("11copyImage: ", fileName);
            fos = new FileOutputStream(destImgFile);
            byte[] buffer = new byte[1024];
            int byteCount;
            // read returns -1 at end of stream; the loop also stops on a zero-byte read.
            while ((byteCount = streamInputStream.read(buffer)) > 0)
            {
                fos.write(buffer, 0, byteCount);
            }
            fos.flush();
            streamInputStream.close();
            fos.close();
            // Set only after both closes succeed, so a failed read, write or close still returns
            // "".
            destImgPath = destImgFile;
            Log.d("22copyImage: ", destImgFile);
        }catch (Exception e) {
            e.printStackTrace();
            Log.e("copyImage", e.getMessage());
        }finally {
            closeQuietly(streamInputStream);
            closeQuietly(fos);
        }
        return destImgPath;
    }

    /**
     * Same steps and return rule as copyImage; only the fallback file name and the log tags
     * differ.
     */
    public static String copyVectorgraph(String sourceImagePath, String destImagePath){
        String destImgPath = "";
        InputStream streamInputStream = null;
        FileOutputStream fos = null;
        try {
            Uri originalUri = Uri.parse(sourceImagePath);
            streamInputStream = m_instance.getApplicationContext().getContentResolver().openInputStream(originalUri);

            String fileName = lastPathSegment(getFileName(sourceImagePath));
            if(fileName.isEmpty()) {
                fileName = "default.plt";
            }
            String destImgFile = destImagePath+"/"+fileName;
            Log.d("11copyVectorgraph: ", fileName);
            fos = new FileOutputStream(destImgFile);
            byte[] buffer = new byte[1024];
            int byteCount;
            while ((byteCount = streamInputStream.read(buffer)) > 0)
            {
                fos.write(buffer, 0, byteCount);
            }
            fos.flush();
            streamInputStream.close();
            fos.close();
            destImgPath = destImgFile;
            Log.d("22copyVectorgraph: ", destImgFile);
        }catch (Exception e) {
            e.printStackTrace();
            Log.e("copyVectorgraph", e.getMessage());
        }finally {
            closeQuietly(streamInputStream);
            closeQuietly(fos);
        }
        return destImgPath;
    }

    /**
     * Closes a stream left open when a copy fails part way; a second close is harmless.
     */
    private static void closeQuietly(Closeable stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses File.getName to keep the text after the last '/', so "dir/pic.png" gives "pic.png"; "."
     * and ".." map to "" so that callers substitute a default name, and null passes through
     * unchanged.
     */
    private static String lastPathSegment(String name) {
        if (name == null) {
            return null;
        }
        String base = new File(name).getName();
        if (".".equals(base) || "..".equals(base)) {
            return "";
        }
        return base;
    }

    /**
     * Reads the DISPLAY_NAME column from the first row the content resolver returns for the URI; a
     * null cursor, a missing column or an empty result throws inside the try and leaves "".
     */
    public static String getFileName(String sourceImagePath){
        String fileName = "";

        Uri originalUri = Uri.parse(sourceImagePath);
        Cursor cursor = m_instance.getApplicationContext().getContentResolver().
                query(originalUri, null, null, null, null);
        try {

            int nameIndex  = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            cursor.moveToFirst();
            fileName = cursor.getString(nameIndex);
            Log.d("fileName: ", fileName);

        } catch (Exception e) {
            Log.e("Error: ", e.getMessage());
        } finally {
            // query returns null for a file:// URI or a provider that gives no cursor.
            if (cursor != null) {
                cursor.close();
            }
        }
        return fileName;
    }

    /**
     * Gives a notch height in pixels: 5 unless the manufacturer matches one of the two switch
     * cases and that vendor's check reports a notch, in which case it is the vendor's notch height
     * or the status bar height.
     */
    public static int getNotchSize() {
        int ret = 5;
        try {
            String Manufacturer = Build.MANUFACTURER;
            Log.d("制造商=", Manufacturer);
            // Upper-casing lets a mixed-case manufacturer string match its upper-case label; any
            // other manufacturer keeps 5.
            switch (Manufacturer.toUpperCase()) {
                case "HUAWEI":
                    if(hasNotchInHuawei(m_instance)){
                        ret = getNotchSizeHuaWei(m_instance);
                    }
                    break;
                case "VIVO":
                    if(hasNotchInVivo(m_instance)){
                        ret = getStatusBarHeight(m_instance);
                    }
                    break;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    //检查是否有刘海屏 (OPPO)
    public static boolean hasNotchInOppo(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    //检查是否有刘海屏 (HUAWEI)
    public static boolean hasNotchInHuawei(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            if(get != null) {
                // invoke ignores the receiver for a static method, and the returned Boolean is
                // unboxed.
                ret = (boolean) get.invoke(HwNotchSizeUtil);
            }
        } catch (Exception e)  {
            e.printStackTrace();
        }
        return ret;
    }
    /**
     * Uses the same reflective lookup, expecting an int array whose first element is returned; the
     * return inside finally makes the method return ret[0] in every case, so any failure leaves
     * the {0, 0} default and yields 0.
     */
    public static int getNotchSizeHuaWei(Context context) {
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.e("error:", e.getMessage());
        }
        catch (NoSuchMethodException e) {
            e.printStackTrace();
            Log.e("error:", e.getMessage());
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.e("error:", e.getMessage());
        }finally {
            Log.d("ret[0]=", String.valueOf(ret[0]));
            Log.d("ret[1]=", String.valueOf(ret[1]));
            return ret[0];
        }
    }

    //检查是否有刘海屏 (vivo)
    public static boolean hasNotchInVivo(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class FtFeature = cl.loadClass("android.util.FtFeature");
            Method[] methods = FtFeature.getDeclaredMethods();
            if (methods != null) {
                for (int i = 0; i < methods.length; i++) {
                    Method method = methods[i];
                    if (method != null && method.getName().equalsIgnoreCase("isFeatureSupport")) {
                        ret = (boolean) method.invoke(FtFeature, 0x00000020);//0x00000020是否有刘海
                        break;
                    }
                }
            }
        } catch (Exception e)  {
            e.printStackTrace();
        }
        return ret;
    }
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // getIdentifier returns 0 when the platform has no such dimension, which leaves the result
        // at 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Only WIFI_STATE_ENABLED gives true; enabling, disabling, disabled, unknown and any exception
     * give false.
     */
    public static boolean isWifiOpened(){
        boolean flag = false;
        try{
            WifiManager wifiManager = (WifiManager) m_instance.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            int myState = wifiManager.getWifiState();
            if (myState == WifiManager.WIFI_STATE_ENABLED) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("isWifiOpened  ", e.getMessage());
        }
        return flag;
    }
    /**
     * Formats the most recent scan results as "SSID,level,capabilities;" records, strongest first,
     * and starts no new scan; for example, "Home" at -40 and -70 and "Cafe" at -60 give
     * "Home,-40,caps;Cafe,-60,caps;". Any failure returns whatever text was built before it.
     */
    public static String getWLANList(){
        String str = "";
        try{
            WifiManager wifiManager = (WifiManager) m_instance.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            //得到扫描结果
            List<ScanResult> listResult =wifiManager.getScanResults();
            System.out.println("listResult.size()="+listResult.size());
            listResult.sort(new Comparator<ScanResult>() {
                @Override
                public int compare(ScanResult result1, ScanResult result2) {
                    // Levels are negative dBm values, and higher is stronger: comparing -40 with
                    // -70 gives -70 - (-40) = -30, so -40 sorts first.
                    return result2.level - result1.level;
                }
            });
            if(listResult != null) {
                List<String> lists = new ArrayList<String>();
                for(int i=0 ; i<listResult.size();i++) {
                    ScanResult scanResult = listResult.get(i);
                    // Because the list is sorted, the first record kept for each SSID is its
                    // strongest one; later duplicates, including repeated empty SSIDs, are
                    // skipped.
                    if(!lists.contains(scanResult.SSID)) {
                        str += scanResult.SSID;
                        str += ",";
                        str += scanResult.level;
                        str += ",";
                        str += scanResult.capabilities;
                        str += ";";
                        lists.add(scanResult.SSID);
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
            Log.e("getWLANList1()  ", e.getMessage());
        }
        return str;
    }
    /**
     * Below API 31 (S) it formats the current connection like one getWLANList record, with a fixed
     * level of 5 and "WPA2" in place of measured values; on API 31 and later it returns "", and
     * excWifiInfo31 with getWifiInfo31 provides the value.
     */
    public static String getWifiInfo() {
        String wifiInfo = "";
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                WifiManager wifiManager = (WifiManager) m_instance.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifiManager.getConnectionInfo();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    wifiInfo += info.getSSID();
                    wifiInfo += ",";
                    wifiInfo += 5;
                    wifiInfo += ",";
                    wifiInfo += "WPA2";
                    wifiInfo += ";";
                } else {
                    // getSSID can wrap the name in double quotes; they are removed here but kept
                    // on the older branch above.
                    wifiInfo += info.getSSID().replace("\"","");
                    wifiInfo += ",";
                    wifiInfo += 5;
                    wifiInfo += ",";
                    wifiInfo += "WPA2";
                    wifiInfo += ";";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("getWifiInfo  ", e.getMessage());
        }
        return wifiInfo;
    }

    /**
     * volatile lets getWifiInfo31, called on another thread, see the latest value assigned by the
     * network callback.
     */
    private static volatile String curWifiInfo = "";
    /**
     * Registers a Wi-Fi network callback whose capability updates keep curWifiInfo current; each
     * call registers another callback.
     */
    public static void excWifiInfo31() {

        NetworkRequest request = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build(); //创建一个监控Wi-fi的网络请求对象

        // This constructor exists from API 31; FLAG_INCLUDE_LOCATION_INFO asks the system to
        // include location-sensitive fields, such as the SSID, in the WifiInfo it delivers,
        // subject to the app's location permission.
        ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback(ConnectivityManager.NetworkCallback.FLAG_INCLUDE_LOCATION_INFO) {

            @Override
            public void onAvailable(Network network) {

                super.onAvailable(network);

            }

            @Override

            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {

                try {
                    super.onCapabilitiesChanged(network, networkCapabilities);
                    // Built apart and published once, so a reader on another thread never sees a
                    // half-built string, and a callback without WifiInfo leaves an empty string
                    // rather than the previous network.
                    String newWifiInfo = "";
                    WifiInfo wifiInfo = (WifiInfo) networkCapabilities.getTransportInfo(); //Wi-Fi连接的信息

                    if (wifiInfo != null) {
                        // Quotes and angle brackets are removed, so a redacted placeholder such as
                        // "<unknown ssid>" arrives as plain text.
                        newWifiInfo += wifiInfo.getSSID().replace("\"", "").replace("<", "").replace(">", "");
                        newWifiInfo += ",";
                        newWifiInfo += 5;
                        newWifiInfo += ",";
                        newWifiInfo += "WPA2";
                        newWifiInfo += ";";
                    }
                    curWifiInfo = newWifiInfo;
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("getWifiInfo  ", e.getMessage());
                }
            }
        };

        try
        {
            ConnectivityManager manager = (ConnectivityManager) m_instance.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // Both requests deliver to the one callback; an exception from either is logged and
            // leaves curWifiInfo unchanged.
            manager.requestNetwork(request, callback);              //发送监控请求

            manager.registerNetworkCallback(request, callback);     //将关注某一个网络状态

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("getConnectedWifi  ", e.getMessage());
        }
    }
    /**
     * Returns "" until the first capability update arrives, and also after an update that carried
     * no WifiInfo.
     */
    public static String getWifiInfo31() {
        return curWifiInfo;
    }
    /**
     * True when the configuration reports a large or xlarge screen, or when the diagonal computed
     * from the display metrics is at least 7 inches; for example, 1080x1920 px at 400 dpi gives
     * 2.7 and 4.8 in, sqrt(7.29 + 23.04) ≈ 5.51, which counts as a tablet only if the layout is
     * large.
     */
    public static boolean isPad() {
        int size = m_instance.getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        boolean isPad = (size >= Configuration.SCREENLAYOUT_SIZE_LARGE);

        WindowManager windowManager = (WindowManager)m_instance.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        // Dividing the int pixel count by the float dpi keeps fractional inches.
        double x = Math.pow(displayMetrics.widthPixels/displayMetrics.xdpi, 2);
        double y = Math.pow(displayMetrics.heightPixels/displayMetrics.ydpi, 2);
        double screenInches = Math.sqrt(x+y);
        if (isPad || screenInches >= 7.0d) {
            return true;
        } else {
            return false;
        }
    }
    // 获取系统版本大小
    public static int getSdkInt(){
        return Build.VERSION.SDK_INT;
    }
    // 获取SD卡路径
    public static String getSDPath(){
        File sdDir = null;
        String sdcardState = Environment.getExternalStorageState();
        //判断sd卡是否存在
        if(sdcardState.equals(Environment.MEDIA_MOUNTED)) {
            // Returns the app's own external files directory, which needs no storage permission;
            // it is used only when the storage state is MEDIA_MOUNTED.
            sdDir = m_instance.getApplicationContext().getExternalFilesDir("");
        }
        // Without storage "" is returned, as the other helpers here do on failure.
        return (sdDir == null) ? "" : sdDir.toString();
    }
    public static String getCachePath(){
        // Uses the code-cache directory from getCodeCacheDir, not getCacheDir.
        return m_instance.getApplicationContext().getCodeCacheDir().toString();
    }
    // 判断文件夹，不存在创建文件夹
    public static String mkdirs(String strPath){
        String strFolder = getSDPath();
        if(strPath.indexOf(getSDPath()) == -1) {
            // A leading '/' is kept as the separator, and any other path gets one added, so no
            // doubled or missing slash is produced.
            int indexNum = (strPath.indexOf("/") == 0)?0:1;
            strPath = strFolder + ((indexNum != 1)?"":"/") + strPath;
        }

        File f = new File(strPath);
        if (!f.exists()) {
            strPath = makedir(strPath);
        }
        return strPath;
    }
    /**
     * Removes the SD path, then appends the remaining segments one at a time, creating each
     * missing level; "/s/files/img/a" creates "/s/files/img" and then "/s/files/img/a".
     */
    private static String makedir(String dir){
        String dirPath = getSDPath();
        String pathTemp = dir.replace(dirPath, "");
        String[] temp = pathTemp.split("/");
        StringBuffer buffer = new StringBuffer(dirPath);
        for (String string : temp) {
            // Empty segments, which come from leading or doubled slashes, are skipped so no empty
            // path level is appended.
            if("".equals(string) || string.equals(dirPath)) continue;
            buffer.append("/");
            buffer.append(string);
            File file = new File(buffer.toString());
            if (!file.exists()) {
                // Returns null at the first level that cannot be created; levels created before it
                // remain on disk.
                if(!file.mkdirs()){
                    return null;
                }
            }
        }
        return buffer.toString();
    }
}
