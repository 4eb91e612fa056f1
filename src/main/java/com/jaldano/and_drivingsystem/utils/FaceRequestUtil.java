/*
 * Takes a face photo from the camera or gallery, through a crop, to a JPEG handed to a listener.
 * pickImage or pickPhoto starts a system activity; the host must forward onActivityResult to
 * setActivityResult, which starts a crop through FaceUtil for camera and gallery results, and on
 * the crop result (request code 3) decodes, downsamples, rotates and re-encodes the image. State
 * sits in static fields, so every new capture overwrites it.
 */
package com.jaldano.and_drivingsystem.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 内部调用系统应用范例
 *
 */
public class FaceRequestUtil {
    /**
     * Set by pickImage and read by the camera branch of setActivityResult, so a camera result is
     * only usable if pickImage ran earlier in the same process.
     */
    private static File mPictureFile;


    private static final int REQUEST_CAMERA_IMAGE = 2; // 拍摄照片
    private static final int REQUEST_PHOTO_IMAGE = 5; // 图库选取照片
    /**
     * 保存裁剪头像数据
     */
    private static byte[] mImageData = null;

    /**
     * 展示截取的头像
     */
    private static Bitmap mImage;

    public static void init(Activity activity) {

    }

    /**
     * 图库选取
     */
    public static void pickPhoto(final Activity activity) {
        Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);
        mIntent.setType("image/*");
        // This replaces ACTION_GET_CONTENT, so the intent that is sent picks from the external
        // image collection and answers with REQUEST_PHOTO_IMAGE.
        mIntent.setAction(Intent.ACTION_PICK);
        mIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        activity.startActivityForResult(mIntent, REQUEST_PHOTO_IMAGE);
    }

    /**
     * 拍摄照片
     */
    public static void pickImage(final Activity activity) {
        String dirPath = Environment.getExternalStorageDirectory() + "/DCIM/";
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        /**
         * 保存拍照数据
         */
        mPictureFile = new File(dirPath, "picture"
                + (System.currentTimeMillis() / 1000) + ".jpg");
        // The camera app writes into mPictureFile through EXTRA_OUTPUT; its name carries epoch
        // seconds, so two captures in the same second share one path.
        final Intent mIntent = new Intent();
        mIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        mIntent.putExtra("camerasensortype", 2);
        mIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPictureFile));
        mIntent.putExtra("orientation", 0);
        try {
            // When no activity can take the intent the exception is caught and shown as a toast
            // instead of crashing.
            activity.startActivityForResult(mIntent, REQUEST_CAMERA_IMAGE);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "无法打开相机", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 设置头像
     *
     * @param requestCode
     * @param data
     */
    public static void setActivityResult(Activity activity, final int requestCode,
                                         final int resultCode, final Intent data, OnFaceSelectListener listener) {

        DebugLog.e("MX=setActivityResult = requestCode=" + requestCode + ",data=" + data + ",resultCode=" + resultCode);
        // Cancelled or failed results return silently, with no toast.
        if (resultCode != Activity.RESULT_OK)
            return;
        DebugLog.e("MX=setActivityResult = requestCode == REQUEST_CAMERA_IMAGE=" + (requestCode == REQUEST_CAMERA_IMAGE));
        {
            if (requestCode == REQUEST_PHOTO_IMAGE) {
                if (data == null) {
                    TipsUtils.toast("图片选择失败，请重试！");
                } else {
                    Uri uri = data.getData();
                    FaceUtil.cropPicture(activity, uri);
                }
            } else if (requestCode == REQUEST_CAMERA_IMAGE) {
                DebugLog.e("MX=setActivityResult = REQUEST_CAMERA_IMAGE");
                // Null here means pickImage never ran in this process.
                if (mPictureFile == null) {
                    TipsUtils.toast("拍照失败，请重试！");
                    return;
                }
                TipsUtils.toast("请选择裁剪人脸部分!");
                String fileSrc = mPictureFile.getAbsolutePath();
                updateGallery(activity,fileSrc);// 更新图库
                FaceUtil.cropPicture(activity, Uri.fromFile(new File(fileSrc)));
            } else if (requestCode == 3) { // 裁剪结果
                // A crop may succeed without a result intent; then only the saved file is read.
                Bitmap bmp = data == null ? null : (Bitmap) data.getParcelableExtra("data");
                if (bmp != null) {
                    FaceUtil.saveBitmapToFile(activity, bmp);
                }

                // The image is always read back from this path, so the crop's bitmap matters only
                // through saveBitmapToFile storing it there.
                String fileSrc = FaceUtil.getImagePath(activity);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;// 只解码图片边沿，获取宽高
                mImage = BitmapFactory.decodeFile(fileSrc, options);
                DebugLog.e("MX=setActivityResult = decodeFile1");
                // 压缩图片
                options.inSampleSize = Math.max(1,
                        (int) Math.ceil(Math.max((double) options.outWidth / 1024f,
                                (double) options.outHeight / 1024f)));
                // The first decode returned only outWidth and outHeight; the sample size keeps the
                // longer side near 1024: a 3000x2000 image gives max(2.93, 1.95), ceil 3, so it
                // decodes at a third of each side, and anything up to 1024 on both sides stays at
                // 1.
                options.inJustDecodeBounds = false;
                mImage = BitmapFactory.decodeFile(fileSrc, options);
                DebugLog.e("MX=setActivityResult = decodeFile2");
                if (mImage == null) {
                    TipsUtils.toast("图片信息无法正常获取！");
                    return;
                }
                DebugLog.e("MX=setActivityResult = readPictureDegree");
                int degree = FaceUtil.readPictureDegree(fileSrc);
                // Rotation happens before both encodings, so the bytes and the file share one
                // orientation.
                if (degree != 0)
                    mImage = FaceUtil.rotateImage(degree, mImage);
                DebugLog.e("MX=setActivityResult = rotateImage");

                // 可根据流量及网络状况对图片进行压缩
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                mImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                // The same bitmap is encoded twice at quality 100: into mImageData here and into
                // auth.jpg below, whose fixed name means each successful crop overwrites the last.
                mImageData = baos.toByteArray();
                DebugLog.e("MX=setActivityResult = compress1");
                try {
                    File file = new File(Environment.getExternalStorageDirectory() + "/DCIM");
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    String face_image = file.getPath() + "/auth.jpg";
                    FileOutputStream out = new FileOutputStream(face_image);
                    mImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                    DebugLog.e("MX=setActivityResult = compress2");
                    // Reached only after the file is written; a write failure shows a toast and
                    // skips the callback.
                    listener.onFaceSelect(mImageData, mImage, face_image);
                    DebugLog.e("MX=setActivityResult = callback");
                } catch (Exception e) {
                    e.printStackTrace();
                    TipsUtils.toast("图片保存失败，请重试！");
                }
            }
        }

    }

    /**
     * Receives the JPEG bytes, the rotated bitmap and the path of the saved auth.jpg.
     */
    public interface OnFaceSelectListener {
        void onFaceSelect(byte[] mImageData, Bitmap bitmap,String imagePath);
    }

    private static void updateGallery(Context context,String filename)//filename是我们的文件全名，包括后缀哦
    {
        try {
            // Scan errors are swallowed and the completion callback is empty, so the crop never
            // waits for the scan.
            MediaScannerConnection.scanFile(context, new String[] { filename }, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {}
                    });
        }
        catch (Exception e)
        {

        }
    }
}
