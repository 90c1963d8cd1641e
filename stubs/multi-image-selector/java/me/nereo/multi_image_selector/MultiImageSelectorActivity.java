// Stand-in for the multi-image-selector library's picker screen: lists the device's pictures (MediaStore) in a ListView built in code and returns the one tapped or shot (the app asks for one).
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MultiImageSelectorActivity extends Activity {
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    /** Result: ArrayList<String> of file paths, with RESULT_OK. */
    public static final String EXTRA_RESULT = "select_result";
    private static final int REQUEST_CAMERA = 100;

    private final ArrayList<String> paths = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, false) && camera.resolveActivity(getPackageManager()) != null) {
            Button shoot = new Button(this);
            shoot.setText("拍摄照片");
            shoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        startActivityForResult(camera, REQUEST_CAMERA);
                    } catch (SecurityException e) { // CAMERA declared but not granted
                        Toast.makeText(MultiImageSelectorActivity.this, "没有相机权限", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            root.addView(shoot);
        }
        ListView list = new ListView(this);
        loadPictures();
        // At most one path is ever returned, because EXTRA_SELECT_COUNT is never read here. The
        // library instead shows a grid in which the user can tick up to that many images before
        // confirming.
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, paths));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                finishWith(paths.get(position));
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
    }

    /** Every picture MediaStore knows, newest first. */
    private void loadPictures() {
        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (c == null) return;
        try {
            while (c.moveToNext()) {
                String path = c.getString(0);
                if (path != null && new File(path).exists()) paths.add(path);
            }
        } finally {
            c.close();
        }
    }

    /** A shot comes back as a small bitmap ("data"); it is saved as a PNG in the app's picture folder and chosen. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK || data == null) return;
        // The capture intent is started without an output file, so only the small thumbnail bitmap
        // in "data" comes back. The library has the camera write the full-size photo to a file it
        // created.
        Object shot = data.getExtras() == null ? null : data.getExtras().get("data");
        if (!(shot instanceof Bitmap)) return;
        File dir = getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        File file = new File(dir != null ? dir : getFilesDir(), "shot_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            ((Bitmap) shot).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Toast.makeText(this, "保存照片失败", Toast.LENGTH_SHORT).show();
            return;
        }
        finishWith(file.getAbsolutePath());
    }

    private void finishWith(String path) {
        ArrayList<String> chosen = new ArrayList<String>();
        chosen.add(path);
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, chosen));
        finish();
    }
}
