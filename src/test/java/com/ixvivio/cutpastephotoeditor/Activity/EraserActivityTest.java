/*
 * Drives EraserActivity under Robolectric as the crop screen would leave it and checks its
 * bitmapMaster pixel by pixel: erasing above the finger, the brush bars, undo and redo of whole
 * strokes, restore and erase modes, pinch zoom, the back and done buttons, and which interstitial
 * ads load. The static helpers set the shared statics, send one- or two-pointer events and draw a
 * frame; field reads private ad fields by reflection. Most strokes run along finger row 240, which
 * the assertions expect to clear picture row 100, 140 px above it.
 */
package com.ixvivio.cutpastephotoeditor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.ixvivio.cutpastephotoeditor.R;
import com.ixvivio.cutpastephotoeditor.view.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EraserActivityTest {

    private static final int RED = Color.RED;

    /** Opens the eraser as the crop screen leaves it: a 200 px red square kept whole. */
    static EraserActivity startEraser(boolean online) {
        // Clearing the active network makes ConnectionDetector report offline, which the ad tests
        // see as ad fields left null.
        if (!online) {
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(null);
        }
        // The same 200 px picture serves as the picked photo and the scaled crop picture, and the
        // four corner points enclose all of it, so with crop true nothing is masked away.
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(RED);
        MainActivity.bitmap = picture;
        CropImageActivity.glidebitmap = picture;
        CropImageActivity.width = 200;
        CropImageActivity.height = 200;
        CropImageActivity.crop = true;
        CropImageActivity.imageIsCroped = true;
        CropImageView.points = new java.util.ArrayList<PointF>(Arrays.asList(
                new PointF(0, 0), new PointF(200, 0), new PointF(200, 200), new PointF(0, 200)));
        // setup runs the lifecycle through resume and makes the window visible, so dv is laid out
        // before the first touch.
        return Robolectric.buildActivity(EraserActivity.class).setup().get();
    }

    static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    static void frame(View v) {
        // Drawing into a throwaway bitmap runs the view's draw pass without a screen.
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** A finger drag along the row fingerY, a frame drawn before the finger lifts. */
    static void stroke(View v, float fingerY, float... xs) {
        touch(v, MotionEvent.ACTION_DOWN, xs[0], fingerY);
        for (int i = 1; i < xs.length; i++) {
            touch(v, MotionEvent.ACTION_MOVE, xs[i], fingerY);
        }
        frame(v);
        touch(v, MotionEvent.ACTION_UP, xs[xs.length - 1], fingerY);
    }

    static int alpha(EraserActivity a, int x, int y) {
        return Color.alpha(a.dv.bitmapMaster.getPixel(x, y));
    }

    static Object field(Object o, String name) throws Exception {
        // Always looks the field up on EraserActivity, whatever class o is.
        java.lang.reflect.Field f = EraserActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void opensWithTheCutOutOrTheUnmaskedPicture() {
        EraserActivity a = startEraser(true);
        for (int id : new int[]{R.id.ll_Header, R.id.iv_Back, R.id.iv_Done, R.id.opt_lay, R.id.layout,
                R.id.seekEraseSize, R.id.seekOffset, R.id.ll_Undo, R.id.ll_Redo, R.id.ll_Reset,
                R.id.ll_Erase, R.id.ll_Zoom, R.id.llAdView}) {
            assertNotNull(a.findViewById(id));
        }
        assertTrue(a.dv.getWidth() > 0);
        assertEquals(RED, a.dv.bitmapMaster.getPixel(100, 100));

        // With glidebitmap null the eraser starts from MainActivity.bitmap at its own 30 x 40
        // size, as the two asserts show.
        CropImageActivity.glidebitmap = null;
        Bitmap blue = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        MainActivity.bitmap = blue;
        EraserActivity b = Robolectric.buildActivity(EraserActivity.class).setup().get();
        assertEquals(30, b.dv.bitmapMaster.getWidth());
        assertEquals(Color.BLUE, b.dv.bitmapMaster.getPixel(29, 39));
    }

    @Test
    public void strokeClearsPixelsOffsetAboveTheFinger() {
        EraserActivity a = startEraser(true);
        stroke(a.dv, 240, 20, 100, 180);
        // Row 100 is cleared at x 80 while rows 40 and 160, 60 px either side, stay opaque.
        assertEquals(0, alpha(a, 80, 100));
        assertEquals(255, alpha(a, 80, 40));
        assertEquals(255, alpha(a, 80, 160));

        // A second finger ends the stroke; the first goes on erasing from where it is.
        touch(a.dv, MotionEvent.ACTION_DOWN, 20, 300);
        touch(a.dv, MotionEvent.ACTION_MOVE, 100, 300);
        // POINTER_DOWN shifted by index 1 says the pointer at index 1 went down; both pointers of
        // pinch sit at y 100.
        a.dv.dispatchTouchEvent(pinch(twoPointers(), MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 150));
        touch(a.dv, MotionEvent.ACTION_MOVE, 180, 300);
        frame(a.dv);
        touch(a.dv, MotionEvent.ACTION_UP, 180, 300);
        // Finger row 300 maps to picture row 160, 140 px above, here at x 120 between the last two
        // finger positions.
        assertEquals(0, alpha(a, 120, 160));
        assertEquals(255, alpha(a, 38, 58));
    }

    @Test
    public void brushBarsSetSizeAboveTenAndTwiceTheOffset() {
        EraserActivity a = startEraser(true);
        SeekBar size = a.findViewById(R.id.seekEraseSize);
        // Two settings: progress 8 gives radius 20 and progress 30 gives radius 15; in both the
        // paint's stroke width is twice the radius.
        size.setProgress(8);
        assertEquals(20f, a.dv.eraseRadius, 0f);
        assertEquals(40f, a.dv.mPaint.getStrokeWidth(), 0f);
        size.setProgress(30);
        assertEquals(15f, a.dv.eraseRadius, 0f);
        assertEquals(30f, a.dv.mPaint.getStrokeWidth(), 0f);
        ((SeekBar) a.findViewById(R.id.seekOffset)).setProgress(50);
        assertEquals(100, a.dv.offset);
    }

    @Test
    public void undoAndRedoWholeStrokes() {
        EraserActivity a = startEraser(true);
        // With no stroke yet, undo only shows its toast.
        a.findViewById(R.id.ll_Undo).performClick();
        assertEquals("U can not undo", ShadowToast.getTextOfLatestToast());

        stroke(a.dv, 240, 20, 100, 180);
        a.findViewById(R.id.ll_Undo).performClick();
        assertEquals(255, alpha(a, 80, 100));
        // Redo puts the whole stroke back, clearing the same pixel again.
        a.findViewById(R.id.ll_Redo).performClick();
        assertEquals(0, alpha(a, 80, 100));

        a.findViewById(R.id.ll_Undo).performClick();
        // Finger row 280 clears row 140; a new stroke after an undo leaves nothing to redo, so
        // redo toasts and row 100 stays opaque.
        stroke(a.dv, 280, 20, 100, 180);
        a.findViewById(R.id.ll_Redo).performClick();
        assertEquals("U can not redo", ShadowToast.getTextOfLatestToast());
        assertEquals(255, alpha(a, 80, 100));
        assertEquals(0, alpha(a, 80, 140));
    }

    @Test
    public void restorePaintsTheOriginalBackAndEraseClearsAgain() {
        EraserActivity a = startEraser(true);
        stroke(a.dv, 240, 20, 100, 180);
        // ll_Reset switches the brush to restoring: the same stroke paints the original red back
        // exactly, not just its alpha.
        a.findViewById(R.id.ll_Reset).performClick();
        stroke(a.dv, 240, 20, 100, 180);
        assertEquals(RED, a.dv.bitmapMaster.getPixel(80, 100));
        // ll_Erase switches back, so the third stroke clears row 100 again.
        a.findViewById(R.id.ll_Erase).performClick();
        stroke(a.dv, 240, 20, 100, 180);
        assertEquals(0, alpha(a, 80, 100));
    }

    @Test
    public void pinchZoomsAndLaterStrokesLandOnThePicturesPixels() {
        EraserActivity a = startEraser(true);
        a.findViewById(R.id.ll_Zoom).performClick();
        MotionEvent.PointerProperties[] props = twoPointers();
        touch(a.dv, MotionEvent.ACTION_DOWN, 100, 100);
        // The pointers start 40 px apart (100 and 140) and move to 80 and 160, 80 px apart, so the
        // expected scale is 80 / 40 = 2 about their midpoint x 120.
        a.dv.dispatchTouchEvent(pinch(props, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 140));
        a.dv.dispatchTouchEvent(pinch(props, MotionEvent.ACTION_MOVE, 80, 160));
        a.dv.dispatchTouchEvent(pinch(props, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 80, 160));
        touch(a.dv, MotionEvent.ACTION_MOVE, 80, 100);
        touch(a.dv, MotionEvent.ACTION_UP, 80, 100);
        float[] m = new float[9];
        a.dv.transformMatrix.getValues(m);
        assertEquals(2f, m[Matrix.MSCALE_X], 0.01f);

        // Scaled by 2 about (120, 100): the view's row 100 is the picture's row 100, and view
        // x 60..150 is the picture's x 90..135.
        a.findViewById(R.id.ll_Erase).performClick();
        // A view point maps back as picture x = 120 + (view x - 120) / 2, so the stroke from view
        // 60 to 180 covers picture 90 to 150 on row 100: x 110 lies inside it, x 70 is left
        // opaque.
        stroke(a.dv, 240, 60, 120, 180);
        assertEquals(0, alpha(a, 110, 100));
        assertEquals(255, alpha(a, 70, 100));
    }

    private static MotionEvent.PointerProperties[] twoPointers() {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
        }
        return props;
    }

    private static MotionEvent pinch(MotionEvent.PointerProperties[] props, int action, float x0, float x1) {
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[] xs = {x0, x1};
        for (int i = 0; i < 2; i++) {
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 100;
        }
        // Pointer count 2, x and y precision 1, and zero for buttons, meta state, device, edge
        // flags, source and flags.
        return MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void backOpensTheMainScreenAndClearsTheTask() {
        EraserActivity a = startEraser(true);
        a.findViewById(R.id.iv_Back).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void doneShowsTheAdThenTheEditedPicture() throws Exception {
        EraserActivity a = startEraser(true);
        stroke(a.dv, 240, 20, 100, 180);
        // The ad objects are kept before the click, so the checks below can tell a replaced ad
        // from the same one by identity.
        Object facebookAd = field(a, "interstitialAdFB");
        Object googleAd = field(a, "interstitial");
        a.findViewById(R.id.iv_Done).performClick();
        // whichAdFirst 2: the Facebook ad was shown, dismissed and loaded anew.
        assertNotSame(facebookAd, field(a, "interstitialAdFB"));
        assertSame(googleAd, field(a, "interstitial"));
        // The edited picture is handed on as the same bitmap object, not a copy.
        assertSame(a.dv.bitmapMaster, EraserActivity.finalErasedBitmap);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageEditingActivity.class.getName(), next.getComponent().getClassName());

        ImageView shown = Robolectric.buildActivity(ImageEditingActivity.class, next).setup().get()
                .findViewById(R.id.iv_Image);
        Bitmap edited = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        // ImageEditingActivity shows that very object, with the stroke's cleared pixel.
        assertSame(EraserActivity.finalErasedBitmap, edited);
        assertEquals(0, Color.alpha(edited.getPixel(80, 100)));

        EraserActivity offline = startEraser(false);
        // Offline no ad exists, and done still opens ImageEditingActivity.
        offline.findViewById(R.id.iv_Done).performClick();
        assertEquals(ImageEditingActivity.class.getName(),
                shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adsLoadByDisplayadOnlineAndNoneOffline() throws Exception {
        android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(EraserActivity.mypreference, Context.MODE_PRIVATE);
        // Row displayad - 1 gives which ads should exist: 1 Google only, 2 Facebook only, 3 both.
        boolean[][] googleAndFacebook = {{true, false}, {false, true}, {true, true}};
        for (int displayad = 1; displayad <= 3; displayad++) {
            // commit, unlike apply, returns only once the value is written, before the eraser
            // starts and reads it.
            prefs.edit().putInt("displayad", displayad).commit();
            EraserActivity a = startEraser(true);
            assertEquals(googleAndFacebook[displayad - 1][0], field(a, "interstitial") != null);
            assertEquals(googleAndFacebook[displayad - 1][1], field(a, "interstitialAdFB") != null);
            assertEquals(View.VISIBLE, a.findViewById(R.id.llAdView).getVisibility());
        }
        // Offline wins over the stored setting, still 3 after the loop: no ad object and the ad
        // area gone.
        EraserActivity offline = startEraser(false);
        assertNull(field(offline, "interstitial"));
        assertNull(field(offline, "interstitialAdFB"));
        assertEquals(View.GONE, offline.findViewById(R.id.llAdView).getVisibility());
    }
}
