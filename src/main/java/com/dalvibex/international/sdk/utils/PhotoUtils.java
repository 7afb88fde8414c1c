package com.dalvibex.international.sdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks an image from the album for the web page's file chooser.
 */
public class PhotoUtils {

    public static final int REQUEST_CODE_ALBUM = 10086;
    private static PhotoUtils instance;
    private Activity activity;
    private Uri photoUri;

    public static PhotoUtils getInstance(Activity activity) {
        if (instance == null) {
            instance = new PhotoUtils();
        }
        instance.activity = activity;
        return instance;
    }

    public void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_CODE_ALBUM);
    }

    /**
     * True for an album answer that picked an image, which getPhotoPath then gives.
     */
    public boolean isSuccess(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_ALBUM || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return false;
        }
        photoUri = data.getData();
        return true;
    }

    /**
     * The picked image as a file: a file Uri's own path, else a copy in the cache folder.
     */
    public String getPhotoPath() throws Exception {
        if ("file".equals(photoUri.getScheme())) {
            return photoUri.getPath();
        }
        File file = new File(activity.getCacheDir(), "album_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(photoUri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        }
        return file.getPath();
    }
}
