package com.ixvivio.cutpastephotoeditor.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvivio.cutpastephotoeditor.R;
import com.ixvivio.cutpastephotoeditor.view.CropImageView;

public class CropImageActivity extends AppCompatActivity {

    public static boolean imageIsCroped;
    public static Bitmap glidebitmap;
    public static int width;
    public static int height;
    /**
     * true keeps the inside of the outline, false the outside.
     */
    public static boolean crop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        // The picture is fitted to the screen's width, keeping its aspect.
        Bitmap bitmap = MainActivity.bitmap;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        glidebitmap = Bitmap.createScaledBitmap(bitmap, screenWidth,
                Math.max(1, bitmap.getHeight() * screenWidth / bitmap.getWidth()), true);
        width = glidebitmap.getWidth();
        height = glidebitmap.getHeight();
        CropImageView.points.clear();
    }

    public void click(View v) {
        // An outline needs at least three points to enclose anything.
        if (CropImageView.points.size() < 3) {
            Toast.makeText(this, R.string.no_outline, Toast.LENGTH_SHORT).show();
            return;
        }
        crop = v.getId() == R.id.btn_KeepInside;
        imageIsCroped = true;
        startActivity(new Intent(this, EraserActivity.class));
    }
}
