package com.dalvibex.international.sdk.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtils {

    private static final String LOG_FILE = "wan_sdk_log.txt";

    public static File getLogFile() {
        return new File(AppUtils.getContext().getFilesDir(), LOG_FILE);
    }

    /**
     * Appends text and a line break to the SDK's log file.
     */
    public static void writeStringToFile(String text) {
        try (FileWriter writer = new FileWriter(getLogFile(), true)) {
            writer.write(text + "\n");
        } catch (IOException e) {
            LogUtil.e("write log error: " + e.getMessage());
        }
    }

    /**
     * Hands url to the system DownloadManager, which saves it in the public downloads folder.
     */
    public static long download(String url) {
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, null, null));
        DownloadManager manager = (DownloadManager) AppUtils.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        return manager.enqueue(request);
    }

    /**
     * Saves bitmap as a PNG in the public pictures folder; returns the file, or null on failure.
     */
    public static File saveImage(Bitmap bitmap) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, "screenshot_" + System.currentTimeMillis() + ".png");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            LogUtil.i("image saved: " + file.getPath());
            return file;
        } catch (IOException e) {
            LogUtil.e("save image error: " + e.getMessage());
            return null;
        }
    }
}
