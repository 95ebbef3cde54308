/*
 * Lets the user choose a picture through any app that answers ACTION_PICK, decodes the returned
 * content into a Bitmap and, only on success, stores it in the static bitmap and opens
 * CropImageActivity, which reads it from there.
 */
package com.ixvivio.cutpastephotoeditor.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvivio.cutpastephotoeditor.R;

import java.io.IOException;
import java.io.InputStream;

public class MainActivity extends AppCompatActivity {

    private static final int PICK_IMAGE = 1;
    public static Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    public void click(View v) {
        startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel, another request code or a result without a URI returns here and leaves bitmap
        // untouched.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Bitmap picked = null;
        // The stream is closed by try-with-resources; decodeStream gives null for bytes that are
        // not an image, and a thrown error also leaves picked null.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            picked = BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            // left null: reported below
        }
        if (picked == null) {
            Toast.makeText(this, R.string.cannot_read, Toast.LENGTH_SHORT).show();
            return;
        }
        bitmap = picked;
        startActivity(new Intent(this, CropImageActivity.class));
    }
}
