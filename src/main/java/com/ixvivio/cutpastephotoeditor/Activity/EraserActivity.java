/*
 * Loads a cropped picture, lets the user wipe pixels off it with a finger, then passes the result
 * on to the editing screen. onCreate builds the cropped bitmap, adds an EraserView under the
 * header and wires two seek bars: one sets the brush width, the other how far above the finger the
 * brush sits. The view keeps an offscreen master bitmap. Strokes are drawn into it with a clearing
 * paint, or with a shader of the source when repairing, and a list of stroke snapshots lets undo
 * and redo rebuild it. In zoom mode touches pan, pinch-scale and rotate a matrix instead, and its
 * inverse maps later strokes back into bitmap pixels. Pressing done stores the master bitmap in a
 * static field and shows an interstitial ad if one is loaded, moving on when it closes or at once
 * otherwise.
 */
package com.ixvivio.cutpastephotoeditor.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ixvivio.cutpastephotoeditor.R;
import com.ixvivio.cutpastephotoeditor.help.ConnectionDetector;
import com.ixvivio.cutpastephotoeditor.help.Utils;
import com.ixvivio.cutpastephotoeditor.view.CropImageView;

import java.util.ArrayList;

public class EraserActivity extends AppCompatActivity {


    /**
     * Set to this instance in onCreate and used as the context for ad loading and for the Utils
     * calls inside the ad listeners.
     */
    public static AppCompatActivity activity;
    /**
     * Name of the private preferences file from which displayad and whichAdFirst are read.
     */
    public static final String mypreference = "myprefadmob";
    ConnectionDetector cd;
    ////ad
    SharedPreferences sharedpreferences;

    private InterstitialAd interstitial;
    /**
     * Read from preferences with default 3: 1 loads the gms ad first, 2 the facebook ad first, any
     * other value tries to load both.
     */
    int displayad;
    /**
     * Read with default 2; 1 makes showInterstitial try the gms ad before the facebook one, any
     * other value the reverse.
     */
    int whichAdFirst;
    private LinearLayout llUndo;
    private LinearLayout llRedo;
    private LinearLayout llReset;
    private LinearLayout llErase;
    private LinearLayout llZoom;

    /**
     * Finished strokes in drawing order, each a PathPoints snapshot; reErase replays them over the
     * source to rebuild the master bitmap.
     */
    ArrayList<EraserView.PathPoints> paths;
    /**
     * Strokes taken back by undo, newest last, so redo restores them in reverse order of undoing;
     * starting a new stroke empties it.
     */
    ArrayList<EraserView.PathPoints> undonePaths;
    /**
     * Built by getCropedImage and handed to the view each time its size changes; it is only
     * assigned when the crop screen's imageIsCroped flag is set.
     */
    Bitmap cropedImage;
    /**
     * Set to 1 only by the done button, so replaceScreen moves on only after the user asked to
     * finish.
     */
    int whichActivitytoStart = 0;
    private SeekBar seekEraseSize;
    private SeekBar seekOffset;
    /**
     * True while the activity is paused, stopped or destroyed; showInterstitial shows no ad then
     * and calls replaceScreen directly.
     */
    boolean isActivityLeft;
    /**
     * Set to the view's master bitmap on done; static so it is still reachable after this activity
     * finishes.
     */
    public static Bitmap finalErasedBitmap;

    /**
     * Both seek bars share this listener and are told apart by view id.
     */
    private SeekBar.OnSeekBarChangeListener progressListener = new SeekBar.OnSeekBarChangeListener() {

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            switch (seekBar.getId()) {
                case R.id.seekEraseSize:

                    // Progress of 10 or less leaves the brush unchanged. Above that the stroke
                    // width is the progress and the radius half of it, so 60 gives width 60 and
                    // radius 30; the cursor circle and icon size follow the radius in onDraw.
                    if (progress > 10) {
                        dv.mPaint.setStrokeWidth(progress);
                        dv.eraseRadius = progress / 2.0f;
                    }
                    break;

                // The brush is drawn this many pixels above the finger, twice the progress: 50
                // gives 100.
                case R.id.seekOffset:
                    dv.offset = progress * 2;


                    break;

            }
            // Redraw so the cursor shows the new size or offset at once.
            dv.invalidate();

        }

        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        public void onStopTrackingTouch(SeekBar seekBar) {

        }

    };
    EraserView dv;
    RelativeLayout opt_lay;

    /**
     * Fixes portrait, chooses which interstitials to load, builds the cropped bitmap and sets up
     * the eraser view and controls. getCropedImage runs before the view is added, since the view
     * reads cropedImage when it first gets a size.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_eraser);


        sharedpreferences = getSharedPreferences(mypreference, MODE_PRIVATE);
        isActivityLeft = false;
        activity = EraserActivity.this;
        cd = new ConnectionDetector(getApplicationContext());
        boolean isInternetPresent = cd.isConnectingToInternet();
        displayad = sharedpreferences.getInt("displayad", 3);
        whichAdFirst = sharedpreferences.getInt("whichAdFirst", 2);

        // Without a connection no ad is loaded and the ad area is hidden; showInterstitial then
        // finds nothing loaded and moves on directly.
        if (isInternetPresent) {

            if (displayad == 1) {

                // Each branch loads an ad only if Utils returns a non-null id. In the first two
                // branches the second network is a fallback, used only when the first has no id.
                if (new Utils(activity).fId() != null) {
                    loadInterstitial();
                } else if (new Utils(activity).fbadId() != null) {
                    loadInterstitialFB();
                }
            } else if (displayad == 2) {

                if (new Utils(activity).fbadId() != null) {
                    loadInterstitialFB();
                } else if (new Utils(activity).fId() != null) {
                    loadInterstitial();
                }
            } else {
                // Here every network that has an id is loaded, so both may be ready and
                // whichAdFirst decides which one is shown.
                if (new Utils(activity).fId() != null) {
                    loadInterstitial();
                }
                if (new Utils(activity).fbadId() != null) {
                    loadInterstitialFB();
                }
            }
        } else {
            findViewById(R.id.llAdView).setVisibility(View.GONE);
        }

        getCropedImage();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        this.llUndo = findViewById(R.id.ll_Undo);
        this.llRedo = findViewById(R.id.ll_Redo);
        this.llZoom = findViewById(R.id.ll_Zoom);
        this.llErase = findViewById(R.id.ll_Erase);
        this.llReset = findViewById(R.id.ll_Reset);

        paths = new ArrayList<EraserView.PathPoints>();
        undonePaths = new ArrayList<EraserView.PathPoints>();


        // The drawing area fills the width between the header and the bottom layout; the view gets
        // the same rules plus a 10 pixel margin on each side.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        opt_lay = findViewById(R.id.opt_lay);
        params.addRule(RelativeLayout.BELOW, R.id.ll_Header);
        params.addRule(RelativeLayout.ABOVE, R.id.layout);

        opt_lay.setLayoutParams(params);


        RelativeLayout.LayoutParams resizedParams = new RelativeLayout.LayoutParams(params);
        resizedParams.setMargins(10, 10, 10, 10);

        // The view is an inner class, so it shares this activity's paths, undonePaths and
        // cropedImage.
        dv = new EraserView(this, this);
        opt_lay.addView(dv, resizedParams);

        seekOffset = findViewById(R.id.seekOffset);
        seekEraseSize = findViewById(R.id.seekEraseSize);
        // The listener is attached only after these calls, so they just position the thumbs and
        // nothing reaches the view. The view keeps its own defaults: offset 140 and radius 20. A
        // seekOffset progress of 70 gives 70*2 = 140, and a seekEraseSize progress of 40 gives
        // width 40, radius 20, which match.
        seekEraseSize.setProgress(40);
        seekOffset.setProgress(70);

        seekOffset.setOnSeekBarChangeListener(progressListener);
        seekEraseSize.setOnSeekBarChangeListener(progressListener);

        // Erase starts highlighted because the view starts with toggle true and the clearing
        // brush.
        this.llUndo.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        this.llRedo.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        this.llReset.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        this.llErase.setBackgroundColor(getResources().getColor(R.color.colorlite));
        this.llZoom.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

    }

    /**
     * Makes cropedImage from the crop screen's static state. When that screen has no bitmap it
     * falls back to MainActivity.bitmap uncut. Otherwise it scales the bitmap to the stored crop
     * size and masks it with the polygon through CropImageView.points.
     */
    private void getCropedImage() {
        if (CropImageActivity.imageIsCroped) {
            Bitmap bitmap = CropImageActivity.glidebitmap;
            if (bitmap == null) {
                cropedImage = MainActivity.bitmap;

            } else {
                // Scaling first puts the bitmap in the same coordinate space as the stored crop
                // points, which the path below uses as they are.
                bitmap = Bitmap.createScaledBitmap(bitmap,
                        CropImageActivity.width, CropImageActivity.height, true);
                Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                        .getHeight(), bitmap.getConfig());
                Canvas canvas = new Canvas(output);

                final Paint paint = new Paint();

                paint.setAntiAlias(true);

                Path path = new Path();

                // The path starts at the first stored crop point and runs through the rest.
                // Drawing it with the default fill paint makes an opaque mask.
                if (!CropImageView.points.isEmpty())
                    path.moveTo(CropImageView.points.get(0).x, CropImageView.points.get(0).y);
                for (int i = 0; i < CropImageView.points.size(); i++) {
                    path.lineTo(CropImageView.points.get(i).x,
                            CropImageView.points.get(i).y);

                }

                // The output starts fully transparent, so after this only the polygon area is
                // opaque.
                canvas.drawPath(path, paint);
                // SRC_IN keeps the picture only where the polygon was drawn, so the inside of the
                // outline survives; SRC_OUT keeps it only where the mask is empty, cutting the
                // outlined part away.
                if (CropImageActivity.crop)
                    paint.setXfermode(new PorterDuffXfermode(
                            PorterDuff.Mode.SRC_IN));
                else
                    paint.setXfermode(new PorterDuffXfermode(
                            PorterDuff.Mode.SRC_OUT));
                canvas.drawBitmap(bitmap, 0, 0, paint);

                cropedImage = output;
            }
        }
    }


    /**
     * Handles the toolbar. Every action needs the view to have a source bitmap, which it gets once
     * it is sized. Each tool button highlights itself with colorlite, resets the others to
     * colorPrimary and calls the matching view method.
     */
    public void click(View v) {

        if (dv.sourceBitmap != null) {
            switch (v.getId()) {

                case R.id.iv_Back:

                    startActivity(new Intent(EraserActivity.this, MainActivity.class));
                    // finishAffinity also closes the activities below this one in the task, so
                    // back leads to a fresh MainActivity.
                    finishAffinity();

                    break;

                case R.id.iv_Done:
                    // The master bitmap is handed on by reference; ImageEditingActivity is started
                    // from replaceScreen, either right away or when the ad closes.
                    finalErasedBitmap = dv.bitmapMaster;
                    whichActivitytoStart = 1;
                    showInterstitial();
                    break;

                case R.id.ll_Undo:
                    this.llUndo.setBackgroundColor(getResources().getColor(R.color.colorlite));
                    this.llRedo.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    this.llReset.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    this.llErase.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    this.llZoom.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    dv.undo();

                    break;

                case R.id.ll_Redo:
                    this.llUndo.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    this.llRedo.setBackgroundColor(getResources().getColor(R.color.colorlite));
                    this.llReset.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    this.llErase.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    this.llZoom.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    dv.redo();

                    break;

                case R.id.ll_Reset:

                    this.llUndo.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    this.llRedo.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    this.llReset.setBackgroundColor(getResources().getColor(R.color.colorlite));
                    this.llErase.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    this.llZoom.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    dv.repair();

                    break;

                case R.id.ll_Erase:
                    this.llUndo.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    this.llRedo.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    this.llReset.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    this.llErase.setBackgroundColor(getResources().getColor(R.color.colorlite));
                    this.llZoom.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    dv.eraser();

                    break;

                case R.id.ll_Zoom:
                    this.llUndo.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    this.llRedo.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    this.llReset.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    this.llErase.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    this.llZoom.setBackgroundColor(getResources().getColor(R.color.colorlite));
                    dv.zoom();

                    break;
            }
        }
        // Zooming changes transformMatrix, so when a drawing tool is active its inverse is
        // recomputed into mmatrix; strokes recorded in view coordinates then land on the right
        // bitmap pixels.
        if (dv.isToggle() && dv.bitmapMaster != null) {
            dv.transformMatrix.invert(dv.mmatrix);
        }

    }







    /**
     * Shows at most one interstitial, in the order set by whichAdFirst, and only one that has
     * loaded while the activity is in front. When neither can be shown it calls replaceScreen
     * itself; otherwise the ad's close callback does.
     */
    public void showInterstitial() {

        if (whichAdFirst == 1) {
            if (interstitial != null && interstitial.isLoaded() && !isActivityLeft) {
                interstitial.show();
            } else if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()
                    && !isActivityLeft) {
                interstitialAdFB.show();
            } else {
                replaceScreen();
            }

        } else {
            if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()
                    && !isActivityLeft) {
                interstitialAdFB.show();
            } else if (interstitial != null && interstitial.isLoaded()
                    && !isActivityLeft) {
                interstitial.show();
            } else {
                replaceScreen();
            }
        }
    }

    /**
     * Creates a gms interstitial with the id from Utils and starts loading it; showing happens
     * later in showInterstitial.
     */
    private void loadInterstitial() {

        interstitial = new com.google.android.gms.ads.InterstitialAd(EraserActivity.activity);
        interstitial.setAdUnitId(new Utils(EraserActivity.activity).fId());

        final AdRequest request = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("6EF35CDBBC3D216D8E230519141ED25A")
                .build();

        interstitial.loadAd(request);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            // Closing the ad continues to the next screen if done was pressed, then loads a new ad
            // if an id is still available.
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                replaceScreen();
                if (new Utils(EraserActivity.activity).fId() != null) {
                    loadInterstitial();
                }
            }

            @Override
            public void onAdLeftApplication() {
                new Utils(EraserActivity.activity).setLastTime();
            }

        });

    }

    //Fb interstittial ad
    private com.facebook.ads.InterstitialAd interstitialAdFB;

    /**
     * Creates and loads a facebook interstitial with the id from Utils; its dismissal moves on
     * like the gms close.
     */
    void loadInterstitialFB() {
        interstitialAdFB = new com.facebook.ads.InterstitialAd(EraserActivity.activity, new Utils(EraserActivity.activity).fbadId());
        AdSettings.addTestDevice("fa3be27b-20b9-4d8d-9bf1-c9724a55c6fb");
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // A failed load starts a new load at once with a fresh ad object.
                loadInterstitialFB();
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }


            @Override
            public void onAdClicked(Ad ad) {
                new Utils(EraserActivity.activity).setLastTimef();


            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

                replaceScreen();
                if (new Utils(EraserActivity.activity).fbadId() != null) {
                    loadInterstitialFB();
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        interstitialAdFB.setAdListener(interstitialAdListener);
        interstitialAdFB.loadAd();
    }

    //  Ad end
    @Override
    public void onPause() {
        super.onPause();
        isActivityLeft = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isActivityLeft = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActivityLeft = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityLeft = true;
    }

    /**
     * Acts only after done; finish removes this screen, so back from the editor does not return
     * here.
     */
    private void replaceScreen() {
        if (whichActivitytoStart == 1) {
            startActivity(new Intent(EraserActivity.this, ImageEditingActivity.class));
            finish();
        }

    }

    /**
     * Draws the master bitmap through transformMatrix and handles touches. With toggle true it
     * also draws a cursor and paints the live stroke into the master. With toggle false touches
     * only change transformMatrix. It reads and writes the outer activity's paths and undonePaths
     * lists.
     */
    public class EraserView extends View {

        private int viewWidth;
        private int viewHeight;
        /**
         * mX and mY hold the last point added to the live stroke, in view coordinates already
         * shifted up by offset.
         */
        private float mX, mY, cursorX, cursorY;
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint circlePaint;
        Path mPath;

        private Shader shader;
        /**
         * True while erase or repair is active, false in zoom mode.
         */
        boolean toggle = true;
        /**
         * Maps master bitmap pixels to view pixels. savedMatrix holds its value at the start of a
         * gesture, so each move rebuilds from it instead of adding up changes.
         */
        public Matrix transformMatrix = new Matrix();
        public Matrix savedMatrix = new Matrix();
        /**
         * 1 means a one-finger pan and 2 a two-finger pinch; it is set only in zoom mode.
         */
        int touchMode = 0;
        PointF startPoint = new PointF();
        PointF pinchCenter = new PointF();
        float oldDistance = 1;
        /**
         * Non-null while a second finger is down in zoom mode; a move in pinch mode then applies
         * rotation and skips the pan. Only its nullness is read.
         */
        float[] touchCoords = null;
        float oldAngle = 0, newAngle = 0;
        /**
         * Pixels between finger and brush centre, so the finger does not cover the spot being
         * changed.
         */
        int offset = 140;
        float eraseRadius = 20;
        private Bitmap sourceBitmap;
        /**
         * Inverse of transformMatrix, used as the master canvas matrix for strokes so that
         * view-space paths hit the right bitmap pixels.
         */
        Matrix mmatrix;
        Bitmap bitmapMaster;
        Canvas canvasMaster;
        float iconScale = 0f;
        private Bitmap eraserIcon;
        private Matrix iconMatrix;

        /**
         * Last touch point, with a default so the cursor has a place before the first touch.
         */
        float touchX = 50, touchY = 100;

        /**
         * mPaint starts as the eraser: a transparent colour with CLEAR wipes covered pixels to
         * transparent, with round joins and a width of twice the radius.
         */
        public EraserView(EraserActivity eraserActivity, Context context) {
            super(context);

            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(0x00000000);
            mPaint.setDither(true);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeWidth(eraseRadius * 2);
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

            circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            circlePaint.setStyle(Paint.Style.FILL);
            circlePaint.setColor(getResources().getColor(R.color.colorPrimary));
            circlePaint.setStrokeWidth(20);

            mPath = new Path();
            eraserIcon = BitmapFactory.decodeResource(getResources(), R.drawable.erase);
            iconMatrix = new Matrix();
        }

        public boolean isToggle() {
            return toggle;
        }

        public void zoom() {
            setToggle(false);

        }

        /**
         * Switches the brush to repair, painting the original source back through a shader. The
         * shader's local matrix is transformMatrix and the master canvas applies its inverse, so
         * the two cancel and each source pixel returns to its own place in the master.
         */
        public void repair() {
            setToggle(true);

            shader = new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(new Matrix(transformMatrix));
            mPaint.setShader(shader);
            mPaint.setColor(0xffffffff);
            mPaint.setXfermode(null);
        }

        /**
         * Moves the newest stroke to undonePaths and rebuilds the master from the source and the
         * remaining strokes. With no strokes it shows a toast and changes nothing.
         */
        public void undo() {

            if (paths.isEmpty()) {
                Toast.makeText(getApplicationContext(), "U can not undo", Toast.LENGTH_SHORT).show();
                return;
            }

            undonePaths.add(paths.remove(paths.size() - 1));
            reErase();
            invalidate();

        }

        public void redo() {

            if (undonePaths.isEmpty()) {
                Toast.makeText(getApplicationContext(), "U can not redo", Toast.LENGTH_SHORT).show();
                return;
            }

            paths.add(undonePaths.remove(undonePaths.size() - 1));
            reErase();
            invalidate();
        }

        public void setToggle(boolean toggle) {
            this.toggle = toggle;
            invalidate();
        }

        /**
         * Returns the brush to erasing by undoing each setting repair made: colour, transfer mode
         * and shader.
         */
        public void eraser() {
            setToggle(true);
            mPaint.setColor(0x00000000);
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            mPaint.setShader(null);
        }

        /**
         * Clears the master, redraws the source and replays each stroke with the matrix and paint
         * it was recorded with, so erase and repair strokes come back in their first order.
         */
        public void reErase() {
            // Identity is needed so the source lands pixel for pixel, since a previous stroke may
            // have left its own matrix set.
            canvasMaster.setMatrix(new Matrix());
            canvasMaster.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
            canvasMaster.drawBitmap(sourceBitmap, 0, 0, null);
            for (PathPoints path : paths) {
                canvasMaster.setMatrix(path.getMatrix());
                canvasMaster.drawPath(path.getPath(), path.getPaint());

            }

        }

        /**
         * Every size change reloads cropedImage through setBitmap, which also empties both stroke
         * lists.
         */
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);

            this.viewWidth = w;
            this.viewHeight = h;
            setBitmap(cropedImage);
        }

        /**
         * Copies the source into a new ARGB_8888 master of the same size, whose alpha channel
         * carries the erased areas. mmatrix starts as the inverse of the current transformMatrix.
         */
        private void setBitmap(Bitmap bitmap) {
            this.sourceBitmap = bitmap;
            this.bitmapMaster = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            canvasMaster = new Canvas(bitmapMaster);
            mmatrix = new Matrix();
            transformMatrix.invert(mmatrix);

            canvasMaster.drawBitmap(sourceBitmap, 0, 0, null);

            // The shader is not put on the paint here; repair builds and sets its own.
            shader = new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(new Matrix(transformMatrix));

            paths.clear();

            undonePaths.clear();

            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            if (bitmapMaster != null) {
                canvas.drawBitmap(bitmapMaster, transformMatrix, null);

                if (toggle) {
                    // The cursor sits offset pixels above the finger. The icon is scaled to the
                    // brush diameter: radius 20 with an icon 80 pixels wide gives scale 0.5. It is
                    // then moved so its top-left corner is the cursor minus the radius, which
                    // centres it.
                    cursorX = touchX;
                    cursorY = touchY - offset;
                    iconScale = (2.0f * eraseRadius) / eraserIcon.getWidth();
                    iconMatrix.setScale(iconScale, iconScale);
                    iconMatrix.postTranslate(cursorX - eraseRadius, cursorY - eraseRadius);

                    canvas.drawCircle(cursorX, cursorY, eraseRadius, circlePaint);
                    canvas.drawBitmap(eraserIcon, iconMatrix, null);
                    // A dot marks the finger; its radius is a fortieth of the view width in
                    // integer division, so 1080 gives 27.
                    canvas.drawCircle(touchX, touchY, (viewWidth / 40), circlePaint);

                    // The live stroke is drawn into the master on each redraw, so changes show
                    // while the finger moves; touchUp keeps a copy for undo.
                    canvasMaster.setMatrix(mmatrix);
                    canvasMaster.drawPath(mPath, mPaint);

                }
            } else {
                // Without a master bitmap only a placeholder text is drawn, at a quarter of the
                // width and half the height.
                mPaint.setTextSize(50);
                canvas.drawText("No image", viewWidth / 4, viewHeight / 2, mPaint);


            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {

            touchX = event.getX();
            touchY = event.getY();

            // Strokes use the point offset pixels above the finger, as the cursor does: a finger
            // at (300, 500) with offset 140 draws at (300, 360).
            float x = touchX, y = touchY - offset;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN:
                    if (!toggle) {
                        savedMatrix.set(transformMatrix);
                        startPoint.set(event.getX(), event.getY());
                        touchMode = 1;
                    } else {
                        // A new stroke ends the redo chain.
                        if (!undonePaths.isEmpty()) {
                            undonePaths.clear();
                        }
                        touchStart(x, y);
                    }
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    if (!toggle) {
                        // A pinch only starts when the fingers are more than 10 pixels apart,
                        // which also keeps the later distance ratio away from a near-zero divisor.
                        oldDistance = calcSpacing(event);
                        if (oldDistance > 10f) {
                            savedMatrix.set(transformMatrix);
                            calcMidPoint(pinchCenter, event);
                            touchMode = 2;
                        }
                        // The angle and touchCoords are set whatever the spacing; touchCoords only
                        // marks that a second finger is down.
                        touchCoords = new float[4];
                        touchCoords[0] = event.getX(0);
                        touchCoords[1] = event.getX(1);
                        touchCoords[2] = event.getY(0);
                        touchCoords[3] = event.getY(1);
                        oldAngle = calcAngle(event);
                    } else {
                        // a second finger while erasing ends the current stroke; the first
                        // finger goes on with a new one from where it is
                        touchUp();
                        mPath.moveTo(mX, mY);
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (toggle) {
                        touchMove(x, y);
                    } else {
                        if (touchMode == 2) {
                            Log.e("tes", "--------");
                            float distance = calcSpacing(event);
                            if (distance > 10f) {
                                transformMatrix.set(savedMatrix);
                                // Scale is the current spacing over the starting spacing, about
                                // the starting midpoint: 200 growing to 300 gives 1.5.
                                float scale = (distance / oldDistance);
                                transformMatrix.postScale(scale, scale, pinchCenter.x, pinchCenter.y);
                            }
                            if (touchCoords != null) {
                                newAngle = calcAngle(event);
                                // Rotation is the change in finger angle since the pinch began,
                                // about the view centre; the break skips the pan below.
                                transformMatrix.postRotate(newAngle - oldAngle, dv.getMeasuredWidth() / 2, dv.getMeasuredHeight() / 2);
                                break;
                            }
                        }
                        // A one-finger pan rebuilds from savedMatrix and shifts by the total
                        // distance moved since the finger went down, so 30 pixels right gives a
                        // translation of 30 however many move events arrived.
                        transformMatrix.set(savedMatrix);
                        transformMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // In zoom mode lifting the last finger needs nothing, since the next down
                    // resets savedMatrix.
                    if(toggle)
                    touchUp();
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    if (!toggle) {
                        // The pinch ends; the finger left pans on from the zoomed picture.
                        int left = event.getActionIndex() == 0 ? 1 : 0;
                        touchCoords = null;
                        touchMode = 1;
                        savedMatrix.set(transformMatrix);
                        startPoint.set(event.getX(left), event.getY(left));
                    }
                    break;

            }

            invalidate();
            return true;
        }

        private void touchStart(float x, float y) {
            mPath.reset();
            mPath.moveTo(x, y);
            mX = x;
            mY = y;

        }

        /**
         * Moves under 4 pixels on both axes are ignored. Otherwise a quadratic curve with the
         * previous point as control ends at the midpoint: last (100,100) and new (110,104) end at
         * (105,102), and the new point becomes the last.
         */
        private void touchMove(float x, float y) {
            float dx = Math.abs(x - mX);
            float dy = Math.abs(y - mY);

            if (dx >= 4 || dy >= 4) {
                mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                mX = x;
                mY = y;
            }

        }

        /**
         * Closes the stroke at the last point, stores a snapshot with the current mmatrix and
         * paint, then clears the live path for the next stroke.
         */
        private void touchUp() {
            mPath.lineTo(mX, mY);
            paths.add(new PathPoints(mPath, mmatrix, mPaint));
            mPath.reset();
        }

        /**
         * Angle in degrees of the line from the second finger to the first, from atan2, between
         * -180 and 180.
         */
        private float calcAngle(MotionEvent event) {
            double dy = event.getY(0) - event.getY(1);
            double dx = event.getX(0) - event.getX(1);
            double radians = Math.atan2(dy, dx);
            return (float) Math.toDegrees(radians);
        }

        /**
         * Straight-line distance between the first two pointers.
         */
        private float calcSpacing(MotionEvent event) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        }

        /**
         * Midpoint of the first two pointers, written into the given point.
         */
        private void calcMidPoint(PointF point, MotionEvent event) {
            float x = event.getX(0) + event.getX(1);
            float y = event.getY(0) + event.getY(1);
            point.set(x / 2, y / 2);
        }

        /**
         * Snapshot of one stroke. Path, matrix and paint are copied, so later resets of mPath and
         * brush or zoom changes do not alter strokes already recorded.
         */
        class PathPoints {
            Path path;
            Paint mPaint;
            Matrix matrix;

            public PathPoints(Path path, Matrix mmatrix, Paint mPaint) {
                this.path = new Path(path);
                this.matrix = new Matrix(mmatrix);
                this.mPaint = new Paint(mPaint);
            }

            public Matrix getMatrix() {
                return matrix;
            }

            public Paint getPaint() {
                return mPaint;
            }

            public Path getPath() {
                return path;
            }
        }
    }


}
