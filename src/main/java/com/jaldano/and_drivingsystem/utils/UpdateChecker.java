/*
 * Asks the update endpoint for the latest version, compares it with the installed versionName and
 * reports the result to an optional listener. When the server version is newer and tips are
 * requested, it shows a dialog that cannot be cancelled. That dialog downloads the APK on a
 * background thread, driving a percent progress bar through mHandler. After the download it closes
 * the dialog and opens the package installer only if the file carries the same package name and
 * signature set as the installed app. mHandler is created at class load, so the class must first
 * be used on a thread that has a looper.
 */
package com.jaldano.and_drivingsystem.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AlertDialog;

import com.hqk.okhttp.helper.HqkOkHttpHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;

/**
 * 功能     提供检查更新工具，检查本届口是否是最新版本
 */

public class UpdateChecker {

    /**
     * new Handler() binds to the looper of the thread that first loads this class. The download
     * thread uses it to update the dialog and to start the install on that thread.
     */
    private static Handler mHandler = new Handler();

    /**
     * 判断是不是最新版本的工具
     */

    public static void toCheckUpdate(final Activity context,final boolean mNewVersionNeedTips, final OnNewVersionListener versionListener) {


        /**判断是不是最新版本*/
        HqkOkHttpHelper.getWebDataByGet(HttpUtil.update, new HqkOkHttpHelper.HqkOkHttpListener() {
            @Override
            public void onHqkResponse(int requestCode, Object response) {
                // Only code 0 is handled; any other code, and every error callback, ends the check
                // without calling the listener.
                int code = DataUtil.getCode(response.toString());

                switch (code) {
                    case 0://验证成功

                        boolean isNewVersion = false;

                        try {
                            JSONObject object = new JSONObject(response.toString());
                            JSONObject data=object.getJSONObject("data");
                            String download_url = data.optString("download_url");
                            // Used only for display and formatted through a double, so "1.10"
                            // shows as "1.1". The comparison below uses the raw string instead.
                            String version = data.optDouble("version") + "";
                            String content=data.optString("content");


                            PackageInfo packageInfo = context.getPackageManager()
                                    .getPackageInfo(context.getPackageName(), 0);
                            String versionName = packageInfo.versionName;

                            // Compares part by part as numbers, so "10" ranks above "9.0".
                            if (compareVersion(data.optString("version"), versionName) > 0) {//新版本

                                isNewVersion = true;
                            }else{
                                isNewVersion = false;
                            }

                            // Called with either outcome, before any dialog appears; an exception
                            // while parsing or comparing skips it.
                            if(versionListener!=null){
                                versionListener.hasNewVersion(isNewVersion);
                            }

                            if (isNewVersion&&mNewVersionNeedTips) {//新版本
                                showDownLoadDialog(download_url,version,content,context);
                            }

                        } catch (Exception e) {
                            // A malformed response, a missing data object or a non-numeric version
                            // part ends up here, so neither the listener nor the dialog is
                            // reached.
                            e.printStackTrace();
                        }
                        break;

                }
            }

            @Override
            public void onHqkError(int errorCode, Object error) {

            }

            @Override
            public void inHqkProgress(Object progress) {

            }
        });
    }

    /**有新版本的监听时间*/
    public interface OnNewVersionListener{

        /**
         * Receives true only when the server version compares higher than the installed one; equal
         * or lower gives false.
         */
        void hasNewVersion(boolean newVersion);
    }

    /**
     * 弹框显示更新的UI和具体的操作
     */
    private static AlertDialog showDownLoadDialog(final String download_url,String version,String content,final Activity context) {
        /**显示下载对话框*/
        return new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle("新版本")
                .setMessage("发现新版本" + version + "\n" + content)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        final ProgressDialog downloadDialog = new ProgressDialog(context);
                        downloadDialog.setTitle("正在下载新版本,请等待");
                        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        downloadDialog.setCanceledOnTouchOutside(false);
                        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        // Progress is counted in whole percent, matching finalIndex below.
                        downloadDialog.setMax(100);
                        downloadDialog.show();

                        new Thread(new Runnable() {

                            @Override
                            public void run() {

                                // Fixed path in the external storage root, so every download
                                // overwrites the same file.
                                final String path = Environment.getExternalStorageDirectory() + "/yuanxing.apk";


                                try {
                                    URL url = new URL(download_url);

                                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                                    // Used as the divisor for the percentage below.
                                    int size = connection.getContentLength();

                                    InputStream inputStream = connection.getInputStream();
                                    OutputStream outputStream = new FileOutputStream(path);

                                    int len = -1;
                                    int hasRead = 0;
                                    byte[] buffer = new byte[1024 * 4];

                                    while ((len = inputStream.read(buffer)) != -1) {
                                        outputStream.write(buffer, 0, len);
                                        // Example: a 10,000,000-byte file read in 4096-byte chunks
                                        // shows 0% after the first chunk and reaches 50% after
                                        // 5,000,000 bytes.
                                        hasRead += len;

                                        // long arithmetic so large files don't overflow the percentage
                                        final int finalIndex = (int) (hasRead * 100L / size);
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                downloadDialog.setProgress(finalIndex);
                                            }
                                        });
                                    }

                                    inputStream.close();
                                    outputStream.close();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // This is not the main thread, so TipsUtils posts the toast
                                    // itself; it relies on TipsUtils.init having run.
                                    TipsUtils.toast("下载失败,请检查网络设置!");
                                }

                                // Posted after both success and failure, so the progress dialog
                                // always closes. The install starts only if the file exists and
                                // passes the package and signature check.
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        try {
                                            downloadDialog.dismiss();
                                            File apkFile = new File(path);
                                            if (apkFile.exists() && hasInstalledSignature(context, apkFile)) {
                                                Intent i = new Intent();
                                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                i.setAction("android.intent.action.VIEW");
                                                i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");

                                                context.startActivity(i);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                }).show();
    }

    /**
     * Compares dotted versions part by part as numbers; a missing part counts as 0. A part that
     * is not a number throws.
     */
    private static int compareVersion(String a, String b) {
        // Example: "1.10" against "1.9" gives 1, because 10 > 9 in the second part; "2" against
        // "2.0.0" gives 0.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length ? Integer.parseInt(y[i]) : 0;
            // The first differing part decides the result; later parts are not read.
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    /**
     * 下载的安装包须与当前应用包名相同且签名一致
     */
    private static boolean hasInstalledSignature(Activity context, File apkFile) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            // An unparseable archive, one with no signatures or one for another package is
            // rejected before the installed info is read.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Compared as sets, so order and duplicates in the arrays do not matter, but both
            // sides must hold exactly the same signatures.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            // Any lookup failure, such as the package not being found, counts as a mismatch.
            e.printStackTrace();
            return false;
        }
    }


}
