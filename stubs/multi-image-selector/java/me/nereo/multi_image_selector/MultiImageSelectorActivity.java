// Stand-in for the multi-image-selector library's picker screen: lists the device's pictures (MediaStore) in a ListView built in code and returns the chosen paths.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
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
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    /** Result: ArrayList<String> of file paths, with RESULT_OK. */
    public static final String EXTRA_RESULT = "select_result";
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;
    private static final int REQUEST_CAMERA = 100;

    private final ArrayList<String> paths = new ArrayList<String>();
    private ListView list;
    private Button done;
    private int maxCount;
    private boolean multi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxCount = Math.max(1, getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9));
        multi = getIntent().getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI) == MODE_MULTI && maxCount > 1;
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
        list = new ListView(this);
        loadPictures();
        list.setAdapter(new ArrayAdapter<String>(this, multi ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_1, paths));
        list.setChoiceMode(multi ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!multi) {
                    ArrayList<String> one = new ArrayList<String>();
                    one.add(paths.get(position));
                    finishWith(one);
                } else if (list.getCheckedItemCount() > maxCount) {
                    list.setItemChecked(position, false);
                    Toast.makeText(MultiImageSelectorActivity.this, "最多选择" + maxCount + "张", Toast.LENGTH_SHORT).show();
                }
                updateDone();
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        done = new Button(this);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(checked());
            }
        });
        if (multi) root.addView(done);
        updateDone();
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

    private ArrayList<String> checked() {
        ArrayList<String> chosen = new ArrayList<String>();
        SparseBooleanArray marks = list.getCheckedItemPositions();
        for (int i = 0; marks != null && i < marks.size(); i++) {
            if (marks.valueAt(i)) chosen.add(paths.get(marks.keyAt(i)));
        }
        return chosen;
    }

    private void updateDone() {
        int n = multi ? list.getCheckedItemCount() : 0;
        done.setText("完成(" + n + "/" + maxCount + ")");
        done.setEnabled(n > 0);
    }

    /** A shot comes back as a small bitmap ("data"); it is saved as a PNG in the app's picture folder and chosen. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK || data == null) return;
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
        ArrayList<String> chosen = multi ? checked() : new ArrayList<String>();
        if (chosen.size() < maxCount) chosen.add(file.getAbsolutePath());
        finishWith(chosen);
    }

    private void finishWith(ArrayList<String> chosen) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, chosen));
        finish();
    }
}
