/*
 * Shows a tips dialog before face capture: an inflated view with an icon and three shooting tips,
 * plus two buttons. Confirm starts FaceCheckerActivity with the caller's auth type, while exit
 * closes the host only for two specific screens. Because the dialog is not cancelable, back
 * presses and outside touches do not dismiss it, so the user must pick a button.
 */
package com.jaldano.and_drivingsystem.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldano.and_drivingsystem.R;
import com.jaldano.and_drivingsystem.ui.activity.FaceCheckerActivity;
import com.jaldano.and_drivingsystem.ui.activity.PlanActivity;
import com.jaldano.and_drivingsystem.ui.activity.SfetyrDetailedtivity;

public class FaceAuthDialog {
    public static void authNow(final Activity activity, final int mAuthFaceType) {
        View view = activity.getLayoutInflater().inflate(R.layout.item_face_tips, null,false);
        ImageView ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
        TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
        String message = "1.请保持手机为竖直状态,且与面部保持水平\n" +
                "2.请保持光线明亮，镜头中能清晰的看到人脸\n"+
                "3.请保证脸部不被遮挡\n";
        tvMessage.setText(message);
        ivIcon.setImageResource(R.mipmap.ic_face_tips);

        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle("拍照注意事项")
                .setView(view)
                .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For any other host activity only the dialog closes and the screen stays
                        // open.
                        if (activity instanceof SfetyrDetailedtivity) {
                            activity.finish();
                        }else if(activity instanceof PlanActivity){
                            activity.finish();
                        }
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // mAuthFaceType is passed through unchanged, so the checker receives the
                        // same type the caller gave.
                        FaceCheckerActivity.startActivity(activity, mAuthFaceType);
                    }
                })
                .show();
    }
}
