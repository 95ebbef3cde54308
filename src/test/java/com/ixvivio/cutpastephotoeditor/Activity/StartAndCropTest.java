/*
 * Walks the first two screens under Robolectric: the pick button's intent, what a cancelled,
 * unreadable or good result does, and how the traced outline on the crop screen masks the picture
 * the eraser then opens with. Each case checks the statics MainActivity.bitmap and
 * CropImageActivity.glidebitmap that the screens pass the picture through.
 */
package com.ixvivio.cutpastephotoeditor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.ixvivio.cutpastephotoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StartAndCropTest {

    @Test
    public void launcherPicksAPhotoAndOpensTheCropScreen() {
        // Reset first, since the static keeps its value across tests; the cancelled result must
        // leave it null.
        MainActivity.bitmap = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_Pick).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(MainActivity.bitmap);

        Uri broken = Uri.parse("content://pictures/broken");
        // Three bytes that are not an image: decodeStream gives null, so a toast shows and no
        // screen opens.
        shadowOf(main.getContentResolver()).registerInputStream(broken, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(broken));
        assertEquals(main.getString(R.string.cannot_read), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 60 x 40 PNG, which decodes to the same size the asserts check.
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri photo = Uri.parse("content://pictures/photo");
        shadowOf(main.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(CropImageActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(60, MainActivity.bitmap.getWidth());
        assertEquals(40, MainActivity.bitmap.getHeight());
    }

    /** Traces three sides of a square 50..150 on the crop screen, taps the button and opens the eraser it asks for. */
    private static EraserActivity cropSquare(int button) {
        Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        MainActivity.bitmap = picture;
        // onCreate scales the 100 px square to the screen's width, so the picture stays square,
        // and clears any outline a previous test left.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class).setup().get();
        // The layout's root view; its second child is the view the touches go to, taken to be the
        // tracing view.
        ViewGroup root = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        float[][] corners = {{50, 50}, {150, 50}, {150, 150}, {50, 150}};
        for (int i = 0; i < corners.length; i++) {
            // One down and three moves store four points in the scaled picture's pixels, enough
            // for click's three-point minimum.
            root.getChildAt(1).dispatchTouchEvent(MotionEvent.obtain(0, 0,
                    i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, corners[i][0], corners[i][1], 0));
        }
        crop.findViewById(button).performClick();
        Intent next = shadowOf(crop).getNextStartedActivity();
        assertEquals(EraserActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(EraserActivity.class, next).setup().get();
    }

    @Test
    public void keepInsideAndKeepOutsideMaskTheTracedOutline() {
        EraserActivity inside = cropSquare(R.id.btn_KeepInside);
        Bitmap glide = CropImageActivity.glidebitmap;
        assertEquals(glide.getWidth(), glide.getHeight());
        assertEquals(glide.getWidth(), CropImageActivity.width);
        // Inside the square the blue survives; (100, 200) below it and (30, 60) left of it are
        // cleared, which needs the scaled picture taller than 200 px.
        assertEquals(Color.BLUE, inside.dv.bitmapMaster.getPixel(100, 100));
        assertEquals(0, Color.alpha(inside.dv.bitmapMaster.getPixel(100, 200)));
        assertEquals(0, Color.alpha(inside.dv.bitmapMaster.getPixel(30, 60)));

        EraserActivity outside = cropSquare(R.id.btn_KeepOutside);
        // Keep outside inverts the mask: the centre is cleared and the pixel below stays blue.
        assertEquals(0, Color.alpha(outside.dv.bitmapMaster.getPixel(100, 100)));
        assertEquals(Color.BLUE, outside.dv.bitmapMaster.getPixel(100, 200));
    }

    @Test
    public void noOutlineShowsAMessageAndStays() {
        MainActivity.bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class).setup().get();
        // No touch since onCreate cleared the list, so fewer than three points: a toast and no
        // next screen.
        crop.findViewById(R.id.btn_KeepInside).performClick();
        assertEquals(crop.getString(R.string.no_outline), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(crop).getNextStartedActivity());
    }
}
