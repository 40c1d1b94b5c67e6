/*
 * Lists the image paths found in the device media store as a grid of thumbnails and returns the
 * one the user taps. The media query runs synchronously in initView before the grid adapter is
 * built, so the adapter starts with the full list and never needs a refresh. The result is always
 * a one-element ArrayList under the imgPaths extra.
 */
package com.telvivo.bdxc.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivo.bdxc.R;
import com.telvivo.bdxc.adapter.CommonAdapter;
import com.telvivo.bdxc.adapter.ViewHolder;
import com.telvivo.bdxc.base.BaseActivity;
import com.telvivo.bdxc.util.ImageUtils;
import com.telvivo.bdxc.util.Utils;

import java.util.ArrayList;

/**
 * 从本地相册选择一张图片，返回其绝对路径（imgPaths）
 */
public class SelectImgActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled once by loadImages, newest first; grid positions index this list directly.
     */
    private ArrayList<String> imgPaths = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_img);
        initView();
    }

    private void initView() {
        setTitleByStr("选择图片");
        TextView left = (TextView) findViewById(R.id.titlebar_left);
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(this);

        loadImages();
        // A null cursor and an empty media store both leave the list empty, and then the no-image
        // view is shown instead.
        if (imgPaths.size() == 0) {
            findViewById(R.id.no_img).setVisibility(View.VISIBLE);
        }

        GridView grid = (GridView) findViewById(R.id.img_grid);
        grid.setAdapter(new CommonAdapter<String>(this, imgPaths, R.layout.list_item_select_img) {
            @Override
            public void convert(ViewHolder helper, String item) {
                ImageView img = helper.getView(R.id.img);
                // Decodes a scaled bitmap from the file path each time a row is bound.
                img.setImageBitmap(ImageUtils.getSmallBitmap(item, 200, 200));
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Wrapped in a list even for a single pick, so the caller reads it with
                // getStringArrayListExtra.
                ArrayList<String> result = new ArrayList<String>();
                result.add(imgPaths.get(position));
                Intent intent = new Intent();
                intent.putStringArrayListExtra("imgPaths", result);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * 查询系统媒体库中的图片，最新的在前
     */
    private void loadImages() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // A null cursor is treated as having no images.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            // Only the DATA column is projected, so column 0 is the file path; rows with an empty
            // path are skipped.
            String path = cursor.getString(0);
            if (!Utils.isEmpty(path)) {
                imgPaths.add(path);
            }
        }
        cursor.close();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            default:
                break;
        }
    }
}
