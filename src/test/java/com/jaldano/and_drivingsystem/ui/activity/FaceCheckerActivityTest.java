/*
 * Drives FaceCheckerActivity under Robolectric, launched from a plain host activity. Setup fakes
 * two cameras, grants the camera permission and logs every media source the player is asked about.
 * openCheck goes through FaceAuthDialog and builds the activity from the intent the host started.
 * result waits for finishing and hands back the result intent. The tests cover the shutter path,
 * the gallery pick and crop, the help dialog, the permission and network dialogs that come first,
 * size choice through private methods, and the reply branches, which are driven by posting
 * messages straight to the activity's handler.
 */
package com.jaldano.and_drivingsystem.ui.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceView;
import android.view.View;
import com.jaldano.and_drivingsystem.App;
import com.jaldano.and_drivingsystem.AppTestSupport;
import com.jaldano.and_drivingsystem.R;
import com.jaldano.and_drivingsystem.TestImages;
import com.jaldano.and_drivingsystem.utils.FaceAuthDialog;
import com.jaldano.and_drivingsystem.utils.SharedPreferencesUtils;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Face verification. */
public class FaceCheckerActivityTest extends AppTestSupport {
    /**
     * Each data source passed to the media info provider is added here, so its size counts the
     * sounds the activity has prepared; the shutter test expects exactly one after autofocus.
     */
    private final List<Object> sounds = new ArrayList<>();
    /**
     * Launches every check; its shadow records the intent that openCheck and the permission test
     * read back.
     */
    private Activity host;

    @Before
    public void device() throws Exception {
        loggedInAsNewUser();
        // Ids 0 and 1 get facing 0 and 1, which are CAMERA_FACING_BACK and CAMERA_FACING_FRONT, so
        // one camera faces each way.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With invalid data refused, BitmapFactory returns null for bytes that are not an image,
        // rather than a fake bitmap; the text file written in replyBranches therefore does not
        // decode.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        onWifi();
        // Answers every source with a 300 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.add(source);
            return new ShadowMediaPlayer.MediaInfo(300, 0);
        });
        // setup() runs create, start and resume, so the host can show dialogs and start
        // activities.
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * Joins the texts of the latest dialog's views; the tests compare these joins to strings of
     * the form title, newline, body, newline.
     */
    private static String dialogText() {
        return texts(latestDialog().getWindow().getDecorView());
    }

    /**
     * The type given here travels through FaceAuthDialog and comes back as the "type" extra of the
     * result. The first assertion checks the request code, and nextStarted then yields the same
     * intent to build the real activity.
     */
    private FaceCheckerActivity openCheck(int type) {
        FaceAuthDialog.authNow(host, type);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(FaceCheckerActivity.REQUEST_CODE, shadowOf(host).getNextStartedActivityForResult().requestCode);
        Intent started = nextStarted(host, FaceCheckerActivity.class);
        return Robolectric.buildActivity(FaceCheckerActivity.class, started).setup().get();
    }

    /**
     * Reads the shadow's result code only after until has seen isFinishing hold; the returned
     * intent is whatever the activity passed to setResult.
     */
    private static Intent result(FaceCheckerActivity activity, int code) {
        until(activity::isFinishing);
        assertEquals(code, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    /**
     * The handler is private, so it is fetched by reflection. Its queue keeps send order: what 1
     * is handled before what 0, whose obj is the file path.
     */
    private static void upload(FaceCheckerActivity activity, String path) {
        Handler handler = ReflectionHelpers.getField(activity, "mHandler");
        handler.sendEmptyMessage(1);
        handler.sendMessage(handler.obtainMessage(0, path));
    }

    /** Preview, shutter, the JPEG turned and scaled to 720 high, a match collected. */
    @Test
    public void shutterUploadsTheFaceAndAMatchIsCollected() throws Exception {
        // Type 3 is echoed back in the result.
        FaceCheckerActivity activity = openCheck(3);
        // This first camera is the one opened on create; surfaceCreated releases it and opens
        // another, so mCamera is read again after the callbacks.
        Camera opened = ReflectionHelpers.getField(activity, "mCamera");
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.camera_preview_view)).getFakeSurfaceHolder();
        // Calls every registered holder callback, as a real surface would when it comes up.
        holder.getCallbacks().forEach(callback -> callback.surfaceCreated(holder));
        assertTrue(shadowOf(opened).isReleased());
        Camera camera = ReflectionHelpers.getField(activity, "mCamera");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.camera_preview_view).getVisibility());
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        // The shutter only asks for autofocus; the sound and the picture follow from the focus
        // callback.
        activity.findViewById(R.id.btnTakePic).performClick();
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertEquals(1, sounds.size());
        assertTrue(shadowOf(camera).isPreviewing());
        // Fed the test JPEG directly in place of the camera's picture callback.
        activity.onPictureTaken(TestImages.jpeg(), camera);
        Intent data = result(activity, Activity.RESULT_OK);
        // Takes the first entry of the activity's save directory, which only holds the picture
        // stored by this run.
        BufferedImage jpeg = ImageIO.read(new File(Environment.getExternalStorageDirectory(), "DCIM/.YUANDXING").listFiles()[0]);
        // 540 wide at 720 high is a 3:4 portrait, the shape of a 4:3 landscape frame turned by 90
        // degrees and scaled.
        assertEquals(Arrays.asList(540, 720), Arrays.asList(jpeg.getWidth(), jpeg.getHeight()));
        assertTrue(data.getBooleanExtra("is_match", false));
        assertEquals(3, data.getIntExtra("type", 0));
        long id = data.getLongExtra("face_verify_id", 0);
        // After one match, the app keeps the same id three times, joined by commas.
        assertEquals(id + "," + id + "," + id, App.INSTANCE.getFaceVerifyIds());
        assertEquals("人脸验证通过", ShadowToast.getTextOfLatestToast());
    }

    /** The gallery alternative: pick (5), crop (3), upload; a crop that brings nothing back is told. */
    @Test
    public void galleryPictureIsCroppedAndUploaded() {
        // Type 4 is echoed back in the result.
        FaceCheckerActivity activity = openCheck(4);
        activity.findViewById(R.id.ivPreview).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // Action and request code are joined into one string, so a single assertion checks both
        // (pick, 5).
        assertEquals(Intent.ACTION_PICK + 5, pick.intent.getAction() + pick.requestCode);
        // A picked content URI makes the activity start the crop for result with code 3.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP3", crop.intent.getAction() + crop.requestCode);
        // A crop result with null data gives the "cannot read the picture" toast once the main
        // looper has run, and the check stays open.
        activity.onActivityResult(3, Activity.RESULT_OK, null);
        shadowOf(getMainLooper()).idle();
        assertEquals("图片信息无法正常获取！", ShadowToast.getTextOfLatestToast());
        byte[] jpeg = TestImages.jpeg();
        // The cropped bitmap arrives in the "data" extra; decoding the test JPEG with invalid data
        // refused ensures it is a real bitmap.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length)));
        Intent data = result(activity, Activity.RESULT_OK);
        assertEquals(4, data.getIntExtra("type", 0));
        // The new id heads the comma-joined list.
        assertEquals(String.valueOf(data.getLongExtra("face_verify_id", 0)), App.INSTANCE.getFaceVerifyIds().split(",")[0]);
    }

    /** The title bar's help icon explains and offers the system camera. */
    @Test
    public void helpDialogOffersTheSystemCamera() {
        FaceCheckerActivity activity = openCheck(3);
        activity.findViewById(R.id.ivTitleRightIconButton).performClick();
        assertTrue(dialogText().startsWith("帮助\n"));
        // The positive button of the help dialog starts the system camera for a result.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    /** A refused camera op and no network are asked about before the check opens. */
    @Test
    public void permissionAndNetworkDialogsLeadOnToTheCheck() {
        // Sets app op 26 to MODE_IGNORED for this uid and package; the activity asks about the
        // camera before it opens.
        shadowOf((AppOpsManager) host.getSystemService(Context.APP_OPS_SERVICE)).setMode(26, Process.myUid(), host.getPackageName(), AppOpsManager.MODE_IGNORED);
        network(null);
        // With the op ignored and no network, the static entry shows the permission dialog before
        // starting anything.
        FaceCheckerActivity.startActivity(host, 3);
        assertTrue(dialogText().startsWith("无法获得相机权限\n") && dialogText().endsWith("我已授权\n去设置\n"));
        // The neutral button, "already granted", starts nothing yet and moves on to the network
        // dialog.
        clickDialog(DialogInterface.BUTTON_NEUTRAL);
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals("网络不给力,请检查网络设置\n仍然继续\n检查设置\n", dialogText());
        // The neutral button there, "continue anyway", finally starts the check for a result.
        clickDialog(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(FaceCheckerActivity.REQUEST_CODE, shadowOf(host).getNextStartedActivityForResult().requestCode);
        FaceCheckerActivity.startActivity(host, 3);
        // On a second try, the positive button of the permission dialog opens this app's details
        // in system settings.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(host).getNextStartedActivity().getAction());
    }

    /**
     * determineBestSize is private, so it is called by reflection with 640 as its int argument.
     */
    private static Camera.Size bestSize(FaceCheckerActivity activity, List<Camera.Size> sizes) {
        return ReflectionHelpers.callInstanceMethod(activity, "determineBestSize",
                ClassParameter.from(List.class, sizes), ClassParameter.from(int.class, 640));
    }

    /** Preview takes the widest 4:3 size (else the last), the picture the largest area. */
    @Test
    public void sizeChoice() {
        FaceCheckerActivity activity = openCheck(3);
        Camera camera = ReflectionHelpers.getField(activity, "mCamera");
        List<Camera.Size> sizes = Arrays.asList(camera.new Size(1280, 720), camera.new Size(800, 600),
                camera.new Size(640, 480), camera.new Size(1920, 1080));
        // Of the four sizes, only 800x600 and 640x480 are 4:3, and 800 is the wider, so it wins.
        assertEquals(800, bestSize(activity, sizes).width);
        // Neither 1280x720 nor 1920x1080 is 4:3, so the last entry in the list, 1920, is taken.
        assertEquals(1920, bestSize(activity, Arrays.asList(sizes.get(0), sizes.get(3))).width);
        Camera.Parameters params = camera.getParameters();
        // The camera parses its picture sizes from this key. Their areas are 921,600, 1,920,000,
        // 2,048,000 and 307,200, so 2048x1000 is the largest.
        params.set("picture-size-values", "1280x720,1600x1200,2048x1000,640x480");
        assertEquals("[2048, 1000]", Arrays.toString((int[]) ReflectionHelpers.callInstanceMethod(activity,
                "getPictureSize", ClassParameter.from(Camera.Parameters.class, params))));
    }

    /** An unreadable upload cancels with a toast; the sixth error reply shows the tips. */
    @Test
    public void replyBranches() throws Exception {
        FaceCheckerActivity activity = openCheck(3);
        // Holds plain text, so decoding it as an image fails.
        File notImage = new File(activity.getCacheDir(), "face.jpg");
        Files.write(notImage.toPath(), "not a picture".getBytes());
        upload(activity, notImage.getPath());
        // An image that cannot be read is cancelled, and is_match is false.
        assertFalse(result(activity, Activity.RESULT_CANCELED).getBooleanExtra("is_match", true));
        assertEquals("人脸验证失败,请确保账号信息与本人一致", ShadowToast.getTextOfLatestToast());

        // This token is unknown to the server, so later uploads get an error reply rather than a
        // match.
        SharedPreferencesUtils.setaccess_token("unknown-token");
        FaceCheckerActivity again = openCheck(3);
        // The check sits before each upload, so it shows that no tips dialog follows the first
        // five error replies. The toast is reset before each upload so that the wait only ends on
        // that reply's own toast.
        for (int i = 1; i <= 6; i++) {
            assertFalse(dialogText().startsWith("温馨提示"));
            ShadowToast.reset();
            upload(again, notImage.getPath());
            until(() -> ShadowToast.getLatestToast() != null);
        }
        // The sixth error reply shows the tips dialog, and the activity stays open so the user can
        // retry.
        assertTrue(dialogText().startsWith("温馨提示\n检测到"));
        assertFalse(again.isFinishing());
    }
}
