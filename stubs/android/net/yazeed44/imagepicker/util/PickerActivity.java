/*
 * Stand-in for net.yazeed44.imagepicker (not served by any registry): asks the device's picker
 * (ACTION_GET_CONTENT, image/*, several allowed) for images, turns the returned file or content
 * URIs into file paths and hands at most the Picker's limit of them to its PickListener.
 */
package net.yazeed44.imagepicker.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import net.yazeed44.imagepicker.model.ImageEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PickerActivity extends Activity {

    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(intent, PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Picker picker = Picker.current;
        Picker.current = null;
        if (picker != null) {
            List<Uri> uris = new ArrayList<>();
            if (resultCode == RESULT_OK && data != null) {
                ClipData clip = data.getClipData();
                if (clip != null) {
                    for (int i = 0; i < clip.getItemCount(); i++) {
                        uris.add(clip.getItemAt(i).getUri());
                    }
                } else if (data.getData() != null) {
                    uris.add(data.getData());
                }
            }
            ArrayList<ImageEntry> images = new ArrayList<>();
            for (Uri uri : uris) {
                String path = toPath(uri);
                if (path != null && images.size() < picker.limit) {
                    images.add(new ImageEntry(path, false));
                }
            }
            if (images.isEmpty()) {
                picker.listener.onCancel();
            } else {
                picker.listener.onPickedSuccessfully(images);
            }
        }
        finish();
    }

    /** The file behind a URI; a content URI without one is copied to the cache folder. */
    private String toPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && cursor.getString(0) != null) {
                    return cursor.getString(0);
                }
            } catch (IllegalArgumentException e) {
                // no DATA column: copied below
            } finally {
                cursor.close();
            }
        }
        File file = new File(getCacheDir(), "picked-" + System.nanoTime() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return file.getPath();
        } catch (IOException | NullPointerException e) {
            return null;
        }
    }
}
