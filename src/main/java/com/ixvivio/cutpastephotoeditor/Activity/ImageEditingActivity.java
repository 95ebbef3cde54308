package com.ixvivio.cutpastephotoeditor.Activity;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvivio.cutpastephotoeditor.R;

/**
 * Shows the erased cut-out on a plain background, so its transparent parts can be seen.
 */
public class ImageEditingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_editing);
        ((ImageView) findViewById(R.id.iv_Image)).setImageBitmap(EraserActivity.finalErasedBitmap);
    }
}
