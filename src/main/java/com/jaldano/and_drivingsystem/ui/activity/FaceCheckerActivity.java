/*
 * Runs a camera screen that captures a face photo, saves it as a scaled JPEG and uploads it as
 * multipart form data for verification, then returns the outcome to the calling activity as a
 * result. The static startActivity entry stores the verification type, checks the camera
 * permission and the network, then launches the screen for result. The camera is opened and
 * previewed from both onResume and surfaceCreated through restartPreview, and released in
 * surfaceDestroyed. A shutter press runs autofocus, takePicture, a background decode and toSave;
 * the saved path, or a path picked through FaceRequestUtil, reaches requestUpLoadFile through the
 * main-thread handler, whose message 1 must be handled before message 0 so the progress dialog
 * exists. The server reply either sets RESULT_OK or RESULT_CANCELED and closes the screen, or
 * counts a failure and keeps it open.
 */
package com.jaldano.and_drivingsystem.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jaldano.and_drivingsystem.App;
import com.jaldano.and_drivingsystem.R;
import com.jaldano.and_drivingsystem.ui.view.AutoFocusView;
import com.jaldano.and_drivingsystem.ui.view.SquareCameraPreview;
import com.jaldano.and_drivingsystem.ui.view.TitleLayout;
import com.jaldano.and_drivingsystem.utils.DataUtil;
import com.jaldano.and_drivingsystem.utils.FaceRequestUtil;
import com.jaldano.and_drivingsystem.utils.HttpParmasUtil;
import com.jaldano.and_drivingsystem.utils.HttpUtil;
import com.jaldano.and_drivingsystem.utils.NetworkChecker;
import com.jaldano.and_drivingsystem.utils.PermissionsDelegate;
import com.jaldano.and_drivingsystem.utils.TipsUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Acts as its own surface, picture and preview callback: surface events drive camera open and
 * release, onPictureTaken receives each JPEG capture, and onPreviewFrame is registered but does
 * nothing with the frames.
 */
public class FaceCheckerActivity extends AppCompatActivity implements SurfaceHolder.Callback,
        Camera.PictureCallback, Camera.PreviewCallback {
    public static final String TAG = FaceCheckerActivity.class.getSimpleName();
    /**
     * Bundle key under which onSaveInstanceState stores mCameraID, so onCreate restores it after
     * recreation instead of starting again from getBackCameraID.
     */
    public static final String CAMERA_ID_KEY = "camera_id";
    /**
     * Request code used by both launch paths in startActivityNext; the caller matches it in its
     * own onActivityResult.
     */
    public static final int REQUEST_CODE = 33;
    public static final String IMAGE_INFO = "image_info";
    private static final int PICTURE_SIZE_MAX_WIDTH = 1280;
    private static final int PREVIEW_SIZE_MAX_WIDTH = 640;
    private final PermissionsDelegate permissionsDelegate = new PermissionsDelegate(this);
    /**
     * Set true in onCreate and onResume and false in onPause and onDestroy, so it tracks whether
     * this screen is in the foreground.
     */
    public static boolean isCameraLive = false;
    private SquareCameraPreview mPreviewView;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Starts from getBackCameraID or the saved state, becomes 0 only when getCamera falls back to
     * camera 0, and is read by toSave to pick the rotation.
     */
    private int mCameraID = 1;
    private Camera mCamera;
    private MediaPlayer player;
    private boolean hasCameraPermission;
    private ImageView ivPreview, ivSwitchPos;
    private AutoFocusView autoFoucusView;
    /**
     * Path of the last JPEG written by toSave; it is set on the worker thread and read on the UI
     * thread to load the thumbnail.
     */
    private String picFile;
    /**
     * Built by the handler's showLoading on message 1 and shown by requestUpLoadFile, so the show
     * message has to be handled before the upload message.
     */
    private ProgressDialog mProDialog;
    /**
     * Static so the value given to startActivity is still there when the new instance builds its
     * upload parameters and result intents; each later launch overwrites it.
     */
    private static int mAuthFaceType;
    long lastTime = 0L;

    /**
     * Stores the verification type, then goes straight to the network check when
     * PermissionsDelegate.checkOp with op 26 passes for the camera permission. Otherwise a
     * cancelable dialog offers a neutral button that proceeds to the network check anyway and a
     * positive button that opens the system settings without launching the screen.
     */
    public static void startActivity(Activity context, int mAuthFaceType) {
        FaceCheckerActivity.mAuthFaceType = mAuthFaceType;
        if (PermissionsDelegate.checkOp(context, 26, Manifest.permission.CAMERA)) {
            startActivityNext(context);
        } else {
            new AlertDialog.Builder(context).setCancelable(true)
                    .setTitle("无法获得相机权限")
                    .setMessage("无法获得相机权限,你是否永久拒绝了相机的权限?请到系统相关安全设置里重新允许本软件的相机权限")
                    .setNeutralButton("我已授权", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivityNext(context);
                        }
                    }).setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PermissionsDelegate.goToSetting(context);
                }
            }).show();
        }
    }

    /**
     * Launches this screen for result with REQUEST_CODE. When NetworkChecker reports -99 or 2, the
     * launch waits on a dialog whose neutral button continues anyway and whose positive button
     * opens network settings without launching.
     */
    private static void startActivityNext(Activity context) {
        int netWorkStatus = NetworkChecker.getNetWorkStatus(context);
        if (netWorkStatus == -99 || netWorkStatus == 2) {
            new AlertDialog.Builder(context)
                    .setCancelable(true)
                    .setMessage("网络不给力,请检查网络设置")
                    .setNeutralButton("仍然继续", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            context.startActivityForResult(new Intent(context, FaceCheckerActivity.class), REQUEST_CODE);
                        }
                    })
                    .setPositiveButton("检查设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NetworkChecker.startToNetSetting(context);
                        }
                    }).show();
        } else {
            context.startActivityForResult(new Intent(context, FaceCheckerActivity.class), REQUEST_CODE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here as well as in onResume, so the flag is already true during the first lifecycle
        // step.
        isCameraLive = true;
        setContentView(R.layout.activity_camera);

        TitleLayout tlTitle = (TitleLayout) findViewById(R.id.tlTitle);
        tlTitle.setLeftIconfinishActivity(this);
        tlTitle.setTitle("人脸验证");
        tlTitle.setRightIconClickListener(R.mipmap.ic_help, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(FaceCheckerActivity.this)
                        .setCancelable(true)
                        .setTitle("帮助")
                        .setMessage("如果您在一直无法成功通过人脸验证,为您提供以下解决方案.\n" +
                                "\n1.确保是否是本人进行人脸验证.\n" +
                                "\n2.人脸识别时请把摄像头对准您的人脸,并尽量减少抖动,然后点击拍照." +
                                "\n\n3.请检查您的手机的前摄像头是否有遮盖物或硬件损坏导致无法拍得清晰图像.\n" +
                                "\n4.请点击右上角的'问号(?)'按钮,通过系统相机进行验证.\n" +
                                "\n5.请检查网络连接是否通畅,建议使用3G/4G或WIFI.\n" +
                                "\n6.请尝试更换另一台手机.\n" +
                                "\n7.在app里进行问题反馈"
                        )
                        .setNegativeButton("了解", null)
                        .setPositiveButton("尝试使用系统相机验证", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Hands capture to the system camera through
                                // FaceRequestUtil.pickImage; the picked image comes back through
                                // onActivityResult and is uploaded like a capture.
                                FaceRequestUtil.pickImage(FaceCheckerActivity.this);
                            }
                        }).show();
            }
        });
        autoFoucusView = (AutoFocusView) findViewById(R.id.autoFoucusView);
        mPreviewView = (SquareCameraPreview) findViewById(R.id.camera_preview_view);
        // Registering the activity as the holder callback makes surfaceCreated open the camera and
        // surfaceDestroyed release it.
        mPreviewView.getHolder().addCallback(this);
        ivPreview = (ImageView) findViewById(R.id.ivPreview);
        ivSwitchPos = (ImageView) findViewById(R.id.ivSwitchPos);

        // Without permission, a request is made and the preview keeps its layout visibility;
        // onRequestPermissionsResult makes it visible once the permission is granted.
        hasCameraPermission = permissionsDelegate.hasCameraPermission();

        if (hasCameraPermission) {
            mPreviewView.setVisibility(View.VISIBLE);
        } else {
            permissionsDelegate.requestCameraPermission();
        }

        // A fresh start takes getBackCameraID, which returns 1; a recreated activity restores the
        // id saved under CAMERA_ID_KEY.
        if (savedInstanceState == null) {
            mCameraID = getBackCameraID();
        } else {
            mCameraID = savedInstanceState.getInt(CAMERA_ID_KEY);
        }
        // Tapping the thumbnail hands photo picking to FaceRequestUtil; the result returns through
        // onActivityResult and follows the same upload path as a capture.
        ivPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FaceRequestUtil.pickPhoto(FaceCheckerActivity.this);
            }
        });
        View takePhotoBtn = findViewById(R.id.btnTakePic);
        // The shutter button focuses first and captures inside the focus callback, while tapping
        // the preview only focuses.
        takePhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoFocus(true);
            }
        });

        mPreviewView.setOnAutoFocusClickListener(new SquareCameraPreview.OnAutoFocusClickListener() {
            @Override
            public void onTouch() {
                autoFocus(false);
            }
        });

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // surfaceDestroyed removes this callback from the holder, so it is added again when the
        // stopped activity comes back; without this, later surface events would not reach the
        // activity.
        if (mPreviewView != null) {
            mPreviewView.getHolder().addCallback(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(CAMERA_ID_KEY, mCameraID);
        super.onSaveInstanceState(outState);
    }

    /**
     * Opens a camera into mCamera, preferring a front-facing one: the index scan opens each
     * front-facing camera it finds, and mCamera keeps the last one that opened. Exceptions outside
     * the individual opens go to errAndFinish.
     */
    private void getCamera() {
        try {
            System.out.println("DZTest0=" + mCamera);
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            int cameraCount = Camera.getNumberOfCameras();
            boolean hasFrontCamera = false;
            for (int camIdx = 0; camIdx < cameraCount;
                 camIdx++) {
                Camera.getCameraInfo(camIdx, cameraInfo);

                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    try {
                        mCamera = Camera.open(camIdx);
                        if (mCamera != null) {
                            hasFrontCamera = true;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
            // Falls back to camera 0 when no front-facing camera opened; setting mCameraID to 0
            // then selects the unmirrored rotation in toSave.
            if (!hasFrontCamera) {
                try {
                    mCamera = Camera.open(0);
                    mCameraID = 0;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            System.out.println("DZTest1=" + mCamera);
            // Both attempts failed here, so the cancel result carries isNotPM set to true along
            // with the verification type, unlike the cancel result from errAndFinish.
            if (mCamera == null) {
                setResult(RESULT_CANCELED, new Intent().putExtra("isNotPM", true).putExtra("mAuthFaceType", mAuthFaceType));
                finish();
                return;
            }
            System.out.println("DZTest2=" + mCamera);
            mPreviewView.setCamera(mCamera);
            System.out.println("DZTest3=" + mCamera);
            // Frames go to onPreviewFrame, which ignores them; restartPreview and surfaceDestroyed
            // clear this callback before releasing the camera.
            mCamera.setPreviewCallback(this);
            System.out.println("DZTest4=" + mCamera);
        } catch (Exception e) {
            errAndFinish(e);
            e.printStackTrace();
            System.out.println("DZTest12=" + e);
        }
        System.out.println("DZTest5=" + mCamera);

    }

    /**
     * Tears down any held camera in the order frame callback, preview stop, release, then opens a
     * new one through getCamera and starts the preview.
     */
    private void restartPreview() {

        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            stopCameraPreview();
            mCamera.release();
            mCamera = null;
        }

        getCamera();

        startCameraPreview();
    }

    /**
     * Opens the camera if none is held, turns the preview 90 degrees, applies sizes through
     * setupCamera, binds the stored holder and starts the preview; any throwable, including a
     * second failed open, ends in errAndFinish.
     */
    private void startCameraPreview() {
        try {
            System.out.println("DZTest6=" + mCamera);
            if (mCamera == null) {
                System.out.println("DZTest7=" + mCamera);
                getCamera();

                System.out.println("DZTest8=" + mCamera);
                if (mCamera == null) {
                    System.out.println("DZTest9=" + mCamera);
                    errAndFinish(new NullPointerException("无法创建mCamera: " + mCamera));
                    return;
                }
            }

            System.out.println("DZTest10=" + mCamera);
            setDisplayOrientation(mCamera, 90);
            setupCamera();

            mCamera.setPreviewDisplay(mSurfaceHolder);
            mCamera.startPreview();
        } catch (Throwable e) {
            errAndFinish(e);
        }
    }

    /**
     * Needs a non-null mCamera; it also detaches the camera from the preview view, which must
     * happen before the camera is released.
     */
    private void stopCameraPreview() {
        mCamera.stopPreview();
        mPreviewView.setCamera(null);
    }

    /**
     * Looks up setDisplayOrientation(int) by reflection and calls it; if the lookup or the call
     * throws, nothing happens and the preview keeps its default orientation.
     */
    protected void setDisplayOrientation(Camera camera, int angle) {
        try {
            Method downPolymorphic = camera.getClass().getMethod("setDisplayOrientation", int.class);
            if (downPolymorphic != null) {
                downPolymorphic.invoke(camera, angle);
            }
        } catch (Exception e1) {
        }
    }

    private void setupCamera() {

        if (mCamera == null) {
            errAndFinish(new NullPointerException("mCamera == null"));
        } else {
            Camera.Parameters parameters;
            Camera.Size src_previewSize, src_pictureSize;
            // The current sizes are read before any change so they can be reapplied if the chosen
            // ones are rejected; if they cannot be read, errAndFinish runs and nothing is changed.
            try {
                parameters = mCamera.getParameters();
                src_previewSize = parameters.getPreviewSize();
                src_pictureSize = parameters.getPictureSize();
            } catch (Throwable ignored) {
                errAndFinish(ignored);

                return;
            }
            try {
                // Set the preview size
                Camera.Size bestPreviewSize = determineBestPreviewSize(parameters);
                parameters.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height);

                // Set picture size
                int[] pictureSize = getPictureSize(parameters);
                // The picture size comes from getPictureSize, which takes the largest supported
                // area, while the preview size comes from the 4:3 search.
                parameters.setPictureSize(pictureSize[0], pictureSize[1]);

                // If setParameters throws for a size the device refuses, the catch reapplies the
                // sizes read earlier and ignores a second failure.
                mCamera.setParameters(parameters);
            } catch (Throwable e) {
                try {
                    parameters.setPreviewSize(src_previewSize.width, src_previewSize.height);
                    parameters.setPictureSize(src_pictureSize.width, src_pictureSize.height);
                    mCamera.setParameters(parameters);
                } catch (Throwable ignored) {
                }
            }

        }
    }

    /**
     * Renders the throwable's stack trace as text framed by CRLF line breaks for the error dialog;
     * if printing fails, the fixed placeholder text is returned instead.
     */
    public String getStackTrace(Throwable e) {
        String s = "无法获取堆栈信息";
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            s = "\r\n" + sw.toString() + "\r\n";
        } catch (Exception e1) {
        }
        return s;
    }

    /**
     * Shows a cancelable error dialog with the stack trace. The negative button returns
     * RESULT_CANCELED with the verification type and finishes; the positive button keeps the
     * screen open and switches to the system camera through pickImage. Cancelling the dialog
     * leaves the screen open with no result set.
     */
    private void errAndFinish(Throwable throwable) {
        new AlertDialog.Builder(FaceCheckerActivity.this).setCancelable(true)
                .setMessage("无法打开相机,请检查相机是否损坏,或未授权\n" +
                        "错误值:\n" + getStackTrace(throwable))
                .setNegativeButton("了解", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_CANCELED, new Intent().putExtra("mAuthFaceType", mAuthFaceType));
                        finish();
                    }
                })
                .setPositiveButton("尝试使用系统相机验证", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FaceRequestUtil.pickImage(FaceCheckerActivity.this);
                    }
                }).show();
    }

    /**
     * Picks the supported picture size with the largest width times height, starting from 0x0; for
     * example, from 1280x960 (1,228,800) and 1920x1080 (2,073,600) it returns 1920x1080.
     */
    private int[] getPictureSize(Camera.Parameters params) {
        int[] sizeWH = new int[2];
        List<Camera.Size> sizeList = params.getSupportedPictureSizes();
        try {
            for (Camera.Size size : sizeList) {
                if (size.width * size.height > sizeWH[0] * sizeWH[1]) {
                    sizeWH[0] = size.width;
                    sizeWH[1] = size.height;
                }
            }
            // Reached when no size beat 0x0, as with an empty list; get(-1) then throws and the
            // catch tries get(0), which also throws, ending at 640x480.
            if (sizeWH[0] <= 0 || sizeWH[1] <= 0) {
                sizeWH[0] = sizeList.get(sizeList.size() - 1).width;
                sizeWH[1] = sizeList.get(sizeList.size() - 1).height;
            }
        } catch (Exception e) {
            try {
                sizeWH[0] = sizeList.get(0).width;
                sizeWH[1] = sizeList.get(0).height;
            } catch (Exception ignored) {
                // Last resort when the list is null or empty, since both earlier reads then throw.
                sizeWH[0] = 640;
                sizeWH[1] = 480;
            }
        }
        return sizeWH;
    }

    private Camera.Size determineBestPreviewSize(Camera.Parameters parameters) {
        return determineBestSize(parameters.getSupportedPreviewSizes(), PREVIEW_SIZE_MAX_WIDTH);
    }

    private Camera.Size determineBestPictureSize(Camera.Parameters parameters) {
        return determineBestSize(parameters.getSupportedPictureSizes(), PICTURE_SIZE_MAX_WIDTH);
    }

    /**
     * Keeps the widest size for which width/4 equals height/3 in integer division: 640x480 gives
     * 160 and 160 and qualifies, 1280x720 gives 320 and 240 and does not, and a near-4:3 size like
     * 642x481 also passes.
     */
    private Camera.Size determineBestSize(List<Camera.Size> sizes, int widthThreshold) {
        Camera.Size bestSize = null;
        Camera.Size size;
        int numOfSizes = sizes.size();
        for (int i = 0; i < numOfSizes; i++) {
            size = sizes.get(i);
            boolean isDesireRatio = (size.width / 4) == (size.height / 3);
            boolean isBetterSize = (bestSize == null) || size.width > bestSize.width;

            if (isDesireRatio && isBetterSize) {
                bestSize = size;
            }
        }

        // With no 4:3 match it takes the last listed size; an empty list makes get(-1) throw, and
        // setupCamera catches that by restoring the original sizes.
        if (bestSize == null) {
            Log.d(TAG, "cannot find the best camera size");
            bestSize = sizes.get(sizes.size() - 1);
        }

        return bestSize;
    }

    /**
     * Returns 1 when the device reports a front camera feature, otherwise the value of
     * getBackCameraID.
     */
    private int getFrontCameraID() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) ? 1 : getBackCameraID();
    }

    /**
     * Fixed id used as the starting mCameraID when there is no saved state.
     */
    private int getBackCameraID() {
        return 1;
    }


    /**
     * Moves the focus indicator to the centre and starts autofocus. The callback ignores whether
     * focus succeeded: it cancels focus, captures and plays the click sound when this is a shutter
     * press, then marks focus done. If that body throws, the capture and sound are tried again
     * without the done mark.
     */
    private void autoFocus(final boolean takePic) {
        autoFoucusView.setCenterXY();
        try {
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                public void onAutoFocus(boolean b, Camera camera) {
                    try {
                        camera.cancelAutoFocus();
                        if (takePic) {
                            takePicture();
                            toCloseIfPlay();
                            player = MediaPlayer.create(FaceCheckerActivity.this, R.raw.camera_click);
                            player.start();
                        }
                        autoFoucusView.setAutoFocusDone();
                    } catch (Throwable e) {
                        try {
                            if (takePic) {
                                takePicture();
                                toCloseIfPlay();
                                player = MediaPlayer.create(FaceCheckerActivity.this, R.raw.camera_click);
                                player.start();
                            }
                        } catch (Throwable e1) {
                            e1.printStackTrace();
                        }

                    }
                }
            });
        } catch (Throwable e) {
            // Starting autofocus itself threw, for example with no camera held, so this clears the
            // focus callback, marks focus done and, on a shutter press, captures directly without
            // focusing.
            try {
                mCamera.autoFocus(null);
                autoFoucusView.setAutoFocusDone();
            } catch (Throwable e1) {
            }

            if (takePic) {
                try {
                    takePicture();
                    toCloseIfPlay();
                    player = MediaPlayer.create(FaceCheckerActivity.this, R.raw.camera_click);
                    player.start();
                } catch (Exception e1) {
                }
            }
        }
    }

    /**
     * Releases the shutter sound player, at teardown and before each new shutter sound. Errors
     * are ignored.
     */
    private void toCloseIfPlay() {
        try {
            if (player != null) {
                player.stop();
                player.release();
                player = null;
                System.gc();
            }
        } catch (Exception e1) {
        }
    }


    /**
     * Requests only the JPEG callback, with no shutter or raw callback, so the data arrives in
     * onPictureTaken.
     */
    private void takePicture() {
        mCamera.takePicture(null, null, this);
    }


    /**
     * Reopens the camera each time the screen returns to the foreground; onPause leaves the camera
     * held, and release happens in surfaceDestroyed or in the next restartPreview.
     */
    public void onResume() {
        super.onResume();
        isCameraLive = true;
        restartPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isCameraLive = false;
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // Stores the holder that startCameraPreview binds as the preview display.
        mSurfaceHolder = holder;
        // onResume may already hold the camera; it is released before it is opened again.
        restartPreview();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * Removes this callback, so no further surface events arrive until onRestart adds it back,
     * then releases the camera in the same order as restartPreview.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            if (mCamera != null) {
                holder.removeCallback(this);

                mCamera.setPreviewCallback(null);
                stopCameraPreview();
                mCamera.release();

                mCamera = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }


    /**
     * Decoding and saving run on a new thread to keep the JPEG work off the UI thread; a failure
     * there, including an Error such as running out of memory, sends message -1 to dismiss the
     * loading dialog.
     */
    public void onPictureTaken(final byte[] data, final Camera camera) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    toSave(bitmap);
                } catch (Exception | Error e1) {
                    e1.printStackTrace();
                    mHandler.sendEmptyMessage(-1);
                }
            }
        }).start();

        // The camera stops its preview after a capture, so reconnect and startPreview bring back
        // the live view while the save runs.
        try {
            camera.reconnect();
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Message 1 is queued before any file work, so the handler builds the progress dialog before
     * the upload message that the UI thread sends later.
     */
    private void toSave(final Bitmap bitmap) throws Exception {
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessage(1);
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        // The name is a dot, a fourteen-digit timestamp and .jpg, so two captures within the same
        // second write to the same file.
        String filename = "." + format.format(date) + ".jpg";
        File fileFolder = new File(Environment.getExternalStorageDirectory()
                + "/DCIM/.YUANDXING/");
        if (!fileFolder.exists()) {
            fileFolder.mkdirs();
        }
        File jpgFile = new File(fileFolder, filename);
        Matrix m = new Matrix();
        m.reset();
        // Only camera id 0, set when no front camera opened and camera 0 was used, takes the plain
        // 90 degree turn. A front camera gets the 270 degree turn plus horizontal mirror.
        if (mCameraID == 0) {
            m.postRotate(90);
        } else {
            m.postRotate(270);
            m.postScale(-1, 1);
        }

        // Applies the rotation, and the mirror for non-zero ids, while copying, with filtering on.
        Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);

        int src_height = bm.getHeight();
        int src_width = bm.getWidth();
        // Scales to a fixed height of 720 and keeps the aspect ratio: a rotated 960x1280 image
        // gives scale 1280/720 ≈ 1.778 and width 960/1.778 = 540, so the uploaded image is
        // 540x720.
        int newHeight = 720;
        float scale = src_height * 1.0F / newHeight;
        int newWidth = (int) (src_width * 1.0F / scale);

        // Draws the rotated bitmap into an RGB_565 bitmap of the new size, which has no alpha
        // channel, and compresses that to JPEG at quality 100.
        Bitmap b = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(b);
        canvas.drawBitmap(bm, new Rect(0, 0, src_width, src_height), new Rect(
                0, 0, newWidth, newHeight), null);

        FileOutputStream out = new FileOutputStream(
                jpgFile);
        b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        picFile = jpgFile.getPath();

        // The thumbnail, media scan and upload start are posted to the UI thread; if the activity
        // is already finishing, all three are skipped.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    Glide.with(FaceCheckerActivity.this)
                            .load(picFile)
                            .into(ivPreview);

                    Intent intent = new Intent(
                            "android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                    Uri uri = Uri.fromFile(jpgFile);
                    intent.setData(uri);
                    sendBroadcast(intent);
                    // Dropping any pending upload message leaves only the newest file path to
                    // send.
                    mHandler.removeMessages(0);
                    mHandler.sendMessage(mHandler.obtainMessage(0, jpgFile.getAbsolutePath()));
                }
            }
        });
        try {
            b.recycle();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            bitmap.recycle();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Main-looper handler that orders the flow: 1 replaces the progress dialog, 0 uploads the path
     * in msg.obj with the verification parameters, and -1 dismisses the dialog. Worker-thread code
     * goes through it to reach views.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    requestUpLoadFile(HttpUtil.face_verify2,
                            HttpParmasUtil.POST.face_verify2(mAuthFaceType),
                            "face_image", (String) msg.obj);
                    break;
                case -1:
                    cancelLoading();
                    break;
                case 1:
                    showLoading();
                    break;
            }
        }

        private void cancelLoading() {
            if (mProDialog != null && mProDialog.isShowing()) {
                mProDialog.dismiss();
            }
        }

        // Dismisses any earlier dialog and builds a new cancelable one without showing it;
        // requestUpLoadFile shows it once it has confirmed the file exists.
        private void showLoading() {
            cancelLoading();
            mProDialog = new ProgressDialog(FaceCheckerActivity.this);
            mProDialog.setCancelable(true);
            mProDialog.setTitle("正在验证...");
        }
    };


    @Override
    public void
    onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a granted result makes the preview visible; a refusal leaves it unchanged with no
        // further prompt.
        if (permissionsDelegate.resultGranted(requestCode, permissions, grantResults)) {
            mPreviewView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the foreground flag and releases the shutter sound player.
        isCameraLive = false;
        toCloseIfPlay();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

    }

    /**
     * Hands results from pickImage and pickPhoto to FaceRequestUtil; when it yields a face image
     * path, the same show-dialog-then-upload sequence as in toSave runs, dropping any queued
     * upload first. Exceptions from the helper are only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            FaceRequestUtil.setActivityResult(this, requestCode, resultCode, data, new FaceRequestUtil.OnFaceSelectListener() {
                @Override
                public void onFaceSelect(byte[] facePic, Bitmap original, String path) {
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessage(1);
                    mHandler.removeMessages(0);
                    mHandler.sendMessage(mHandler.obtainMessage(0, path));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Builds a multipart form with each parameter as a text part plus the file under filesKey,
     * posts it with a new OkHttpClient, and handles the reply on the main thread.
     */
    public void requestUpLoadFile(String url, Map<String, String> params,
                                  String filesKey, String filesValue) {

        final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
        final MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpg");
        final MediaType MEDIA_TYPE_GIF = MediaType.parse("image/GIF");
        RequestBody requestBody;
        OkHttpClient client = new OkHttpClient();

        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }

        File file = new File(filesValue);
        System.out.println("filesValue=" + filesValue.length());
        // A missing file sends -1, so no upload starts and any showing dialog is dismissed.
        if (!file.exists()) {
            mHandler.sendEmptyMessage(-1);
            return;
        }
        RequestBody body;

        // The media type follows the end of the path, ignoring case: png, jpg or jpeg; anything
        // else is sent as image/GIF. Files from toSave end in .jpg and go as image/jpg.
        if (filesValue.toLowerCase().endsWith("png")) {
            body = RequestBody.create(MEDIA_TYPE_PNG, file);
        } else if (filesValue.toLowerCase().endsWith("jpg")
                || filesValue.toLowerCase().endsWith("jpeg")) {
            body = RequestBody.create(MEDIA_TYPE_JPG, file);
        } else {
            body = RequestBody.create(MEDIA_TYPE_GIF, file);
        }

        builder.addFormDataPart(filesKey, file.getName(), body);

        // Needs mProDialog to have been built by message 1 earlier in the same handler queue.
        mProDialog.show();
        requestBody = builder.build();
        final Request request = new Request.Builder().url(url).post(requestBody).build();

        try {
            // enqueue runs the call on OkHttp's threads, so both callbacks post back to mHandler
            // before touching dialogs or the activity.
            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure dismisses the dialog and shows the non-cancelable network
                    // dialog, and the screen stays open for another try.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mProDialog != null) {
                                mProDialog.dismiss();
                            }
                            networkCheckTips();
                        }
                    });

                }


                @Override
                public void onResponse(Call call, Response response) throws IOException {//回调的方法执行在子线程。
                    // The body is read on the callback thread before posting, because reading it
                    // performs I/O.
                    final String json = response.body().string();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A finishing activity skips all result handling.
                                if (isFinishing()) {
                                    return;
                                }
                                if (mProDialog != null) {
                                    mProDialog.dismiss();
                                }
                            } catch (Exception ignored) {
                            }

                            // Code 0 from DataUtil ends the screen either way: is_match equal to 1
                            // in data gives RESULT_OK, and anything else, including data that
                            // cannot be parsed, gives RESULT_CANCELED. Both carry the verification
                            // type, plus face_verify_id, is_match and type when parsing succeeds.
                            int code = DataUtil.getCode(json);
                            if (code == 0) {
                                Intent intent = new Intent();
                                intent.putExtra("mAuthFaceType", mAuthFaceType);
                                boolean is_match = false;
                                try {
                                    JSONObject data = new JSONObject(json).getJSONObject("data");

                                    is_match = data.optInt("is_match") == 1;
                                    long face_verify_id = data.optLong("face_verify_id");

                                    intent.putExtra("face_verify_id", face_verify_id);
                                    intent.putExtra("is_match", is_match);
                                    intent.putExtra("type", data.optInt("type"));
                                    // The verify id is recorded app-wide as well as returned in
                                    // the intent.
                                    App.INSTANCE.addFaceVerifyId(face_verify_id);
                                } catch (Exception e) {
                                }
                                if (is_match) {
                                    TipsUtils.toast("人脸验证通过");
                                    setResult(RESULT_OK, intent);
                                } else {
                                    TipsUtils.toast("人脸验证失败,请确保账号信息与本人一致");
                                    setResult(RESULT_CANCELED, intent);
                                }
                                finish();
                            } else {
                                // Any other code keeps the screen open, counts the failure, may
                                // show the help dialog, and toasts the server's error message.
                                err_auth_count++;
                                faceCheckTips();
                                TipsUtils.toast(DataUtil.getErrorCMsg(json));
                            }
                        }
                    });
                }

            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Counts failed verification replies since the last help dialog; faceCheckTips resets it.
     */
    int err_auth_count = 0;

    /**
     * 网络错误时提示
     */
    private void networkCheckTips() {
        // Non-cancelable, with a single button that opens network settings; pressing it also
        // closes the dialog.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("温馨提示")
                .setMessage("网络连接失败,您的手机网络比较差,请在较好的网络下(比如3G/4G或WIFI)  再重新进行人脸认证")
                .setPositiveButton("现在去检查网络设置", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NetworkChecker.startToNetSetting(FaceCheckerActivity.this);
                    }
                }).show();
    }

    /**
     * Shows the help dialog once the count passes 5, that is on the sixth failure, then resets it
     * to 0, so the next dialog follows six more failures.
     */
    private void faceCheckTips() {
        if (err_auth_count > 5) {
            new AlertDialog.Builder(this)
                    .setCancelable(true)
                    .setTitle("温馨提示")
                    .setMessage("检测到您屡次人脸检测均失败,为您提供以下解决方案." +
                            "\n\n1.确保是否是本人进行人脸验证." +
                            "\n\n2.人脸识别时请把摄像头对准您的人脸,并尽量减少抖动,然后点击拍照." +
                            "\n\n3.请检查您的手机的前摄像头是否有遮盖物或硬件损坏导致无法拍得清晰图像." +
                            "\n\n4.请点击右上角的'问号(?)'按钮,通过系统相机进行验证." +
                            "\n\n5.请检查网络连接是否通畅,建议使用3G/4G或WIFI." +
                            "\n\n6.请尝试更换另一台手机." +
                            "\n\n7.在app里进行问题反馈")
                    .setPositiveButton("了解", null).show();
            err_auth_count = 0;
        }
    }

}
