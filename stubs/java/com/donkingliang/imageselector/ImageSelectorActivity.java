// Stand-in for ImageSelector's picker screen (com.donkingliang.imageselector), which no registry
// serves here: lists the device's images from MediaStore, newest first; a tap picks one (or, when
// not single, ticks several and OK returns them). The result is RESULT_OK with the file paths in
// the string list extra ImageSelector.SELECT_RESULT.
package com.donkingliang.imageselector;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.donkingliang.imageselector.utils.ImageSelector;

import java.util.ArrayList;

public class ImageSelectorActivity extends Activity {
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean single = getIntent().getBooleanExtra(ImageSelector.SINGLE, false);
        ListView list = new ListView(this);
        // Each row shows an image's file path as plain text with no thumbnail, unlike the
        // library's picker, which shows the pictures themselves in a grid.
        adapter = new ArrayAdapter<>(this, single ? android.R.layout.simple_list_item_1
                : android.R.layout.simple_list_item_multiple_choice);
        list.setAdapter(adapter);
        if (single) {
            list.setOnItemClickListener((parent, view, position, id) -> {
                ArrayList<String> paths = new ArrayList<>();
                paths.add(adapter.getItem(position));
                finishWith(paths);
            });
            setContentView(list);
        } else {
            list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            Button ok = new Button(this);
            ok.setText(android.R.string.ok);
            ok.setOnClickListener(v -> {
                ArrayList<String> paths = new ArrayList<>();
                SparseBooleanArray checked = list.getCheckedItemPositions();
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (checked.get(i)) {
                        paths.add(adapter.getItem(i));
                    }
                }
                finishWith(paths);
            });
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(ok);
            layout.addView(list);
            setContentView(layout);
        }
        String permission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            requestPermissions(new String[]{permission}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Refused, the list holds only what MediaStore still shows without the permission.
        loadImages();
    }

    private void loadImages() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                adapter.add(cursor.getString(0));
            }
            cursor.close();
        }
    }

    private void finishWith(ArrayList<String> paths) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(ImageSelector.SELECT_RESULT, paths));
        finish();
    }
}
