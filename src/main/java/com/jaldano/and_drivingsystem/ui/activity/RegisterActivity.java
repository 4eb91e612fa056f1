/*
 * Runs the sign-up screen. It collects a phone number, name, plate number, password and a face
 * photo, plus a driving licence or qualification number when the matching user-type box is ticked.
 * A register tap validates the fields and copies them into the `et...Str` fields. `toRegist` then
 * checks through `UserExist` that the phone is not yet registered, and `requestUpLoadFile` posts
 * everything with the photo as one multipart form. A success reply stores the returned token and
 * phone, opens `MainActivity` and closes this screen. `face_image` is set only in
 * `onActivityResult`, and `mProDialog` is shown in `toRegist` and dismissed by whichever network
 * callback ends the flow.
 */
package com.jaldano.and_drivingsystem.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hqk.okhttp.helper.HqkOkHttpHelper;
import com.jaldano.and_drivingsystem.App;
import com.jaldano.and_drivingsystem.R;
import com.jaldano.and_drivingsystem.ui.view.RoundRectImageView;
import com.jaldano.and_drivingsystem.utils.DataUtil;
import com.jaldano.and_drivingsystem.utils.DebugLog;
import com.jaldano.and_drivingsystem.utils.FaceRequestUtil;
import com.jaldano.and_drivingsystem.utils.HttpParmasUtil;
import com.jaldano.and_drivingsystem.utils.HttpUtil;
import com.jaldano.and_drivingsystem.utils.SharedPreferencesUtils;
import com.jaldano.and_drivingsystem.utils.TipsUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Serves as its own click and checkbox listener: `onClick` dispatches on the view id of the login
 * button, register button and face image, and `onCheckedChanged` shows or hides the optional
 * licence rows.
 */
public class RegisterActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private RoundRectImageView ivFaceAuth;
    private ScrollView svScrollPager;
    private Button btnLogin;
    private Button btnRegister;
    private CheckBox cb1;
    private CheckBox cb2;
    private CheckBox cb3;
    private TextView tvFaceStatus;
    private EditText etPhone;
    private EditText etName;
    private EditText etCarNumber;
    private EditText etCard;
    private EditText etqualification_license;
    private EditText etPsw;
    private EditText etConfirmPsw;

    /**
     * Path of the picked face photo, null until `onActivityResult` delivers one. Registration
     * stops with a toast while it is null or the file no longer exists.
     */
    private String face_image;
    /**
     * Bit sum of the ticked type boxes, recomputed on each register tap, so the initial "1" is
     * never sent.
     */
    private String userType = "1";
    /**
     * Bound to the main looper so the upload response, which OkHttp delivers on a background
     * thread, can touch views and dialogs.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Lets any context open this screen without building the intent itself.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, RegisterActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags are set before `setContentView` so the screen is fullscreen from the first
        // layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_register);
        // Initialised before any view exists, so it is ready before the face image click can reach
        // `FaceRequestUtil.pickImage`.
        FaceRequestUtil.init(this);
        initView();
        initDialog();

    }

    private void initView() {

        ivFaceAuth = (RoundRectImageView) findViewById(R.id.ivFaceAuth);

        svScrollPager = (ScrollView) findViewById(R.id.svScrollPager);
        etName = (EditText) findViewById(R.id.etName);
        etPhone = (EditText) findViewById(R.id.etPhone);
        etCarNumber = (EditText) findViewById(R.id.etCarNumber);
        // The plate field is prefilled with its two-character prefix. The cursor is placed after
        // it, so typing continues the plate.
        etCarNumber.setText("豫H");
        etCarNumber.setSelection(etCarNumber.length());
        etqualification_license = (EditText) findViewById(R.id.etqualification_license);
        //依次决为 资格证号和驾驶证号
        etCard = (EditText) findViewById(R.id.etCard);


        etPsw = (EditText) findViewById(R.id.etPsw);
        etConfirmPsw = (EditText) findViewById(R.id.etConfirmPsw);


        btnRegister = (Button) findViewById(R.id.btn_register);
        tvFaceStatus = (TextView) findViewById(R.id.tvFaceStatus);
        btnLogin = (Button) findViewById(R.id.btn_login);
        cb1 = (CheckBox) findViewById(R.id.cb1);
        cb2 = (CheckBox) findViewById(R.id.cb2);
        cb3 = (CheckBox) findViewById(R.id.cb3);
        // The face image starts square; `onActivityResult` switches it to radius 100 once a photo
        // is chosen.
        ivFaceAuth.setRound(0);

        ivFaceAuth.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);

        // Gives an early warning when the phone field loses focus with text in it. Only `is_exist
        // == 1` is reported; 0 and the failure value -1 are ignored here, and `toRegist` repeats
        // the check anyway.
        etPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {//失去焦点
                    etPhoneStr = getText(etPhone);
                    if (!isEmpty(etPhoneStr)) {
                        UserExist.checkUserExist(etPhoneStr, new UserExist.CallBack() {
                            @Override
                            public void onResult(int is_exist) {
                                if (is_exist == 1) {
                                    TipsUtils.toast("该手机号已注册");
                                }
                            }
                        });
                    }
                }
            }
        });
        // All three boxes share `onCheckedChanged`, but only `cb1` and `cb3` change the layout.
        cb1.setOnCheckedChangeListener(this);
        cb2.setOnCheckedChangeListener(this);
        cb3.setOnCheckedChangeListener(this);
        ((View) etCard.getParent()).setVisibility(View.GONE);
        ((View) etqualification_license.getParent()).setVisibility(View.GONE);
    }

    private ProgressDialog mProDialog;

    private void initDialog() {
        mProDialog = new ProgressDialog(this);
        // Cancelable so the user can close it if a network callback never dismisses it.
        mProDialog.setCancelable(true);
        mProDialog.setTitle("注册中...");
    }

    /**
     * Trimming makes a field holding only spaces count as empty.
     */
    public String getText(TextView v) {
        return v.getText().toString().trim();
    }

    public boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    //检测空
    public boolean checkEmptyTips(TextView... tvs) {
        // Returns true after toasting the first problem found, and stops there. Null entries are
        // skipped, which is how `onClick` leaves out licence fields whose box is unticked.
        boolean has = false;
        for (TextView v : tvs) {
            if (v != null) {
                String str = getText(v);
                boolean isempty = isEmpty(str);
                if (isempty) {
                    // The two licence fields add their own suffix to the hint and scroll the form
                    // to its bottom; `etPsw` scrolls too but keeps the bare hint.
                    if (v == etCard) {
                        TipsUtils.toast(v.getHint().toString() + "驾驶证");
                        svScrollPager.fullScroll(ScrollView.FOCUS_DOWN);
                    } else if (v == etqualification_license) {
                        TipsUtils.toast(v.getHint().toString() + "资格证号");
                        svScrollPager.fullScroll(ScrollView.FOCUS_DOWN);
                    } else {
                        TipsUtils.toast(v.getHint().toString());
                    }
                    if (v == etPsw) {
                        svScrollPager.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                    has = true;
                    break;
                } else {
                    // Length rules apply only to non-empty fields: the plate needs exactly 7
                    // characters, the driving licence 18, and the qualification number 18, 19 or
                    // 21. For example, a 20-character qualification number fails.
                    int length = str.length();
                    if (v == etCarNumber && length != 7) {
                        TipsUtils.toast("请填写正确的车牌号码");
                        has = true;
                        break;
                    }
                    if (v == etCard && length != 18) {
                        TipsUtils.toast("驾驶证号应为18位");
                        has = true;
                        break;
                    }
                    if (v == etqualification_license && length != 18 && length != 19 && length != 21) {
                        TipsUtils.toast("资格证号应为18/19/21位");
                        has = true;
                        break;
                    }
                }
                // Reset after each passing field, so the result is true only when the loop broke
                // on a problem.
                has = false;
            }
        }
        return has;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                finish();
                break;
            case R.id.btn_register:
                // `TipsUtils` is initialised with this activity before any toast in this branch.
                TipsUtils.init(this);
                // The photo is checked before any text field, so a missing face is reported first.
                if (face_image == null || !new File(face_image).exists()) {
                    TipsUtils.toast("请先录入人脸信息");
                    break;
                }
                // The trimmed values are kept in fields because `toRegist` reads them later,
                // inside an asynchronous callback. Each tap overwrites them.
                etPhoneStr = getText(etPhone);
                etNameStr = getText(etName);
                etCarNumberStr = getText(etCarNumber);
                etCardStr = getText(etCard);
                etPswStr = getText(etPsw);
                etConfirmPswStr = getText(etConfirmPsw);
                etQualificationLicense = getText(etqualification_license);

                // Each box adds its own bit. For example, `cb1` and `cb3` ticked give 1 + 4 = "5",
                // and all three give "7".
                int code_1 = cb1.isChecked() ? 1 : 0;
                int code_2 = cb2.isChecked() ? 2 : 0;
                int code_3 = cb3.isChecked() ? 4 : 0;
                userType = String.valueOf((code_1 + code_2 + code_3));

                // Passing null makes `checkEmptyTips` skip the licence fields whose box is
                // unticked.
                TextView code1Option = cb1.isChecked() ? etCard : null;
                TextView code3Option = cb3.isChecked() ? etqualification_license : null;
                // Only a minimum of 11 digits is checked here. `checkEmptyTips` still runs for the
                // other fields, while the phone field itself cannot be empty at that point.
                if (etPhoneStr.length() < 11) {
                    TipsUtils.toast("手机号码不能小于11位");
                } else if (!checkEmptyTips(etPhone, etName, etCarNumber, code1Option, code3Option, etPsw, etConfirmPsw)) {
                    // At least one type box must be ticked; this is checked only after every field
                    // has passed.
                    if (cb1.isChecked() || cb2.isChecked() || cb3.isChecked()) {
                        if (etPswStr.length() < 6) {
                            TipsUtils.toast("密码只能是6~16位数");
                        } else if (!etPswStr.equals(etConfirmPswStr)) {
                            TipsUtils.toast("两次密码不一致");
                        } else if (cb2.isChecked()) {
                            new AlertDialog.Builder(this)
                                    .setCancelable(true)
                                    .setTitle("注册提示")
                                    .setMessage("车主类型的考核不计入统计")
                                    .setNegativeButton("取消", null)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            toRegist(HttpUtil.signup, face_image);
                                        }
                                    })
                                    .show();
                        } else {
                            toRegist(HttpUtil.signup, face_image);
                        }
                    } else {
                        TipsUtils.toast("请选择用户类型");
                    }
                }
                break;
            case R.id.ivFaceAuth:
                // Shows photo guidelines first; confirming opens the picker, and its result
                // returns through `onActivityResult`.
                View inflate = getLayoutInflater().inflate(R.layout.item_face_tips, null, false);
                ImageView ivIcon = (ImageView) inflate.findViewById(R.id.ivIcon);
                TextView tvMessage = (TextView) inflate.findViewById(R.id.tvMessage);
                String message = "1.请保持手机为竖直状态,且与面部保持水平\n" +
                        "2.请保持光线明亮，镜头中能清晰的看到人脸\n" +
                        "3.请保证脸部不被遮挡\n" +
                        "4.头像一经上传，无法更改，请慎重上传\n";
                tvMessage.setText(message);
                ivIcon.setImageResource(R.mipmap.ic_face_tips);
                new AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setTitle("拍照注意事项")
                        .setView(inflate)
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                FaceRequestUtil.pickImage(RegisterActivity.this);
                            }
                        })
                        .show();
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is handed to `FaceRequestUtil`. Its listener shows the chosen
        // photo, rounds the image and records the path that the register check requires.
        FaceRequestUtil.setActivityResult(this, requestCode, resultCode, data, new FaceRequestUtil.OnFaceSelectListener() {
            @Override
            public void onFaceSelect(byte[] base64, Bitmap image, String path) {
                ivFaceAuth.setImageBitmap(image);
                ivFaceAuth.setRound(100);
                face_image = path;
                tvFaceStatus.setText("已录入");
            }
        });
    }

    private String etNameStr;
    private String etPhoneStr;
    private String etPswStr;
    private String etConfirmPswStr;
    private String etCarNumberStr;
    private String etCardStr;
    private String etQualificationLicense;


    /**
     * Shows the progress dialog, rechecks that the phone is unregistered, and only when `is_exist`
     * is neither 1 nor -1 builds the form and starts the upload.
     */
    private void toRegist(final String url, final String face_image_path) {
        // The dialog is dismissed by a registered-phone result, a failed lookup or by the upload
        // callbacks. It is cancelable, so the user can still close it if none arrives.
        mProDialog.show();
        UserExist.checkUserExist(etPhoneStr, new UserExist.CallBack() {
            @Override
            public void onResult(int is_exist) {
                if (is_exist == 1) {
                    TipsUtils.toast("该手机号已注册");
                    mProDialog.dismiss();
                } else if (is_exist == -1) {
                    // The lookup failed and has told the user why.
                    mProDialog.dismiss();
                } else {
                    // `etConfirmPswStr` serves as the password; `onClick` has already required it
                    // to equal `etPswStr`. Licence values are sent even when their row was hidden.
                    Map<String, String> mapParm = HttpParmasUtil.POST.signup(etCardStr, etNameStr, etPhoneStr, etCarNumberStr, etConfirmPswStr, etQualificationLicense, userType);
                    requestUpLoadFile(url, mapParm, "face_image", face_image_path);
                }
            }
        });
    }

    /**
     * Builds a multipart form with one text part per map entry, then one file part under
     * `FileKey`. When the file no longer exists, no request is made.
     */
    public void requestUpLoadFile(String url, Map<String, String> parms, String FileKey, String filePath) {
        final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
        final MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpg");
        final MediaType MEDIA_TYPE_GIF = MediaType.parse("image/GIF");
        // A fresh client is created for every upload.
        final OkHttpClient httpClient = new OkHttpClient();
        final MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        if (parms != null) {
            for (Map.Entry<String, String> m : parms.entrySet()) {
                builder.addFormDataPart(m.getKey(), m.getValue());
            }
        }
        File file = new File(filePath);
        //如果本地地址存在，则上传图片
        if (file.exists()) {
            RequestBody fileBody = null;
            // The media type comes from the lower-cased path ending. For example, "face.JPEG" ends
            // in "jpeg" and gets image/jpg, and any ending other than png, jpg or jpeg gets the
            // GIF type.
            if (filePath.toLowerCase().endsWith("png")) {
                fileBody = RequestBody.create(MEDIA_TYPE_PNG, file);
            } else if (filePath.toLowerCase().endsWith("jpg") || filePath.toLowerCase().endsWith("jpeg")) {
                fileBody = RequestBody.create(MEDIA_TYPE_JPG, file);
            } else {
                fileBody = RequestBody.create(MEDIA_TYPE_GIF, file);
            }
            builder.addFormDataPart(FileKey, file.getName(), fileBody);
            MultipartBody body = builder.build();
            final Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            try {
                // `enqueue` returns at once and runs the callbacks on an OkHttp thread, so both
                // callbacks post their UI work to the main thread.
                httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TipsUtils.toast("网络连接失败,请检查网络设置!");
                                if (mProDialog != null) {
                                    mProDialog.dismiss();
                                }
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read on the background thread, before posting, because
                        // `string()` blocks on network input.
                        final String json = response.body().string();
                        DebugLog.i(json);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A code of 0 means success: the returned phone and `access_token`
                                // are saved, push is bound, and `MainActivity` starts before this
                                // screen finishes. Any other code toasts the server's message. The
                                // dialog is dismissed in both cases.
                                int code = DataUtil.getCode(json);
                                if (code == 0) {
                                    TipsUtils.toast("注册成功");
                                    JSONObject jsonObject = null;
                                    try {
                                        jsonObject = new JSONObject(json);
                                        JSONObject data = jsonObject.getJSONObject("data");
                                        String phone = data.optString("phone");
                                        String access_token = data.optString("access_token");

                                        SharedPreferencesUtils.setFacePhone(phone);
                                        App.INSTANCE.bindJPush();
                                        SharedPreferencesUtils.setaccess_token(access_token);
                                        SharedPreferencesUtils.setphone(phone);
                                        SharedPreferencesUtils.setFacePhone(phone);

                                        startMainActivity();
                                        finish();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                    finish();
                                } else {
                                    TipsUtils.toast(DataUtil.getErrorCMsg(json));
                                }
                                if (mProDialog != null) {
                                    mProDialog.dismiss();
                                }
                            }
                        });


                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Opens `MainActivity` on top; the caller finishes this screen afterwards.
     */
    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb1:
                ((View) etCard.getParent()).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
            case R.id.cb3:
                ((View) etqualification_license.getParent()).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
        }
    }


    /**
     * Wraps the phone-exists GET request, which `onFocusChange` and `toRegist` share.
     */
    static class UserExist {

        /**
         * Receives `is_exist` from the server, with 1 meaning registered, or -1 after a failure
         * that has already been toasted.
         */
        public interface CallBack {
            void onResult(int is_exist);
        }

        /**
         * callBack gets is_exist when the response code is 0. On a network error or any other code
         * the user is told why and callBack gets -1.
         */
        public static void checkUserExist(String phone, final CallBack callBack) {
            HqkOkHttpHelper.getWebDataByGet(HttpParmasUtil.GET.user_exist(phone), new HqkOkHttpHelper.HqkOkHttpListener() {
                @Override
                public void inHqkProgress(Object progressInfo) {

                }

                @Override
                public void onHqkError(int requestCode, Object errorInfo) {
                    TipsUtils.toast("网络连接失败,请检查网络设置!");
                    callBack.onResult(-1);
                }

                @Override
                public void onHqkResponse(int requestCode, Object response) {
                    try {
                        int code = DataUtil.getCode(response.toString());
                        if (code == 0) {
                            // Reads `is_exist` from the response's data object; `optInt` yields 0
                            // when the key is absent, which callers treat as unregistered.
                            JSONObject jsonObject = new JSONObject(DataUtil.getdata(response.toString()));
                            int is_exist = jsonObject.optInt("is_exist");
                            callBack.onResult(is_exist);
                        } else {
                            TipsUtils.toast(DataUtil.getErrorCMsg(response.toString()));
                            callBack.onResult(-1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

}
