/*
 * Once storage read permission is granted, scans the public DCIM and Pictures folders recursively
 * for image files, sorts them by modification time and shows them in a grid whose check marks
 * mirror selectedPicList. Tapping a cell toggles the matching ImageItem by absolute path, rewrites
 * the count on the done button and redraws the grid. The back button leaves without setting a
 * result. Permission results reaching this activity are passed on to ARTPermissionManager through
 * onRequestPermissionsResult.
 */
package com.duowan.bbs.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.ImageItem;
import com.duowan.login.ARTPermissionManager;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Picks pictures from the device's camera and picture folders, newest first. "完成" returns the
 * checked ones as an ArrayList of ImageItem under "selected_pic"; pictures passed in under the
 * same key start checked.
 */
public class SelectPicActivity extends BaseFragmentActivity {

    /**
     * Request code used by startForResult; callers such as ThreadActivity compare it in
     * onActivityResult before reading the selected_pic extra.
     */
    public static final int REQUEST_CODE = 1001;

    /**
     * Files found by findPictures, in the order the grid shows them; empty until permission is
     * granted, so the grid starts blank.
     */
    private ArrayList<File> pictures = new ArrayList<>();
    /**
     * Checked pictures in the order they were checked, identified by path string through indexOf;
     * this same list is put into the result intent.
     */
    private ArrayList<ImageItem> selectedPicList;
    private BaseAdapter adapter;
    private TextView doneTextView;

    public static void startForResult(Fragment fragment) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), SelectPicActivity.class), REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_pic);
        // An earlier selection passed in keeps its items, so reopening the picker shows them
        // checked; with no extra the list starts empty.
        selectedPicList = (ArrayList<ImageItem>) getIntent().getSerializableExtra("selected_pic");
        if (selectedPicList == null) {
            selectedPicList = new ArrayList<>();
        }
        doneTextView = (TextView) findViewById(R.id.tv_done);
        doneTextView.setText(getString(R.string.select_pic_done, selectedPicList.size()));
        doneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Even with nothing checked the result is RESULT_OK with an empty list.
                setResult(RESULT_OK, new Intent().putExtra("selected_pic", selectedPicList));
                finish();
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return pictures.size();
            }

            @Override
            public Object getItem(int position) {
                return pictures.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Cells are recycled, so both the image and the check state are set on every bind,
                // not only when a cell is inflated.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_select_pic, parent, false);
                }
                String path = pictures.get(position).getAbsolutePath();
                ((SimpleDraweeView) convertView.findViewById(R.id.iv_pic)).setImageURI(Uri.parse("file://" + path));
                // indexOf is a linear search per cell, so binding cost grows with the number of
                // checked pictures.
                convertView.findViewById(R.id.iv_check).setSelected(indexOf(path) >= 0);
                return convertView;
            }
        };
        GridView gridView = (GridView) findViewById(R.id.gv_pics);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = pictures.get(position).getAbsolutePath();
                int index = indexOf(path);
                // Toggle: a path found at index 2 of the selection is removed, shifting later
                // items down; an unseen path is appended at the end.
                if (index >= 0) {
                    selectedPicList.remove(index);
                } else {
                    ImageItem imageItem = new ImageItem();
                    imageItem.path = path;
                    selectedPicList.add(imageItem);
                }
                doneTextView.setText(getString(R.string.select_pic_done, selectedPicList.size()));
                adapter.notifyDataSetChanged();
            }
        });

        // Scanning happens only inside this callback and only when permission is held; on refusal
        // the grid stays empty and no message is shown.
        ARTPermissionManager.newInstance(this).handlePermissions(null, new ARTPermissionManager.ARTPermissionCallback() {
            @Override
            public void onCallback(boolean hasPermissions) {
                if (hasPermissions) {
                    findPictures(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
                    findPictures(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
                    Collections.sort(pictures, new Comparator<File>() {
                        @Override
                        public int compare(File lhs, File rhs) {
                            // Newest first: rhs is compared to lhs, so a later-modified file sorts
                            // earlier; Long.compare avoids the overflow that casting a difference
                            // of timestamps to int would risk.
                            return Long.compare(rhs.lastModified(), lhs.lastModified());
                        }
                    });
                    adapter.notifyDataSetChanged();
                }
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        ARTPermissionManager.newInstance(this).handlePermissionsResult(requestCode, permissions, grantResults);
    }

    private void findPictures(File dir) {
        // listFiles returns null for a missing or unreadable folder, which is skipped rather than
        // failing the scan.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Depth-first recursion into subfolders; files are added in listing order, and
                    // the later sort sets the shown order.
                    findPictures(file);
                } else if (file.getName().toLowerCase().matches(".*\\.(jpg|jpeg|png|gif|webp)")) {
                    pictures.add(file);
                }
            }
        }
    }

    /**
     * Returns the index of the first selected item whose path equals the given one, or -1; a
     * selected item with a null path never matches because the argument is the receiver of equals.
     */
    private int indexOf(String path) {
        for (int i = 0; i < selectedPicList.size(); i++) {
            if (path.equals(selectedPicList.get(i).path)) {
                return i;
            }
        }
        return -1;
    }
}
