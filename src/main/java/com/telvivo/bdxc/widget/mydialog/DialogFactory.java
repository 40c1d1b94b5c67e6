/*
 * Builds dialogs for a Context and keeps the last loading dialog and the last custom dialog in
 * static fields. getInstance returns a new factory each call, but the static fields are shared, so
 * a dialog shown through one instance can be closed through the static methods from anywhere.
 * showLoadDialog closes the previous loading dialog before showing a new one; showDialog and
 * showEmotionAlert overwrite lastDialog without dismissing what it held. Each show method returns
 * without showing when the Context is a finishing Activity, and all dismissal goes through
 * dismiss, which skips null or hidden dialogs.
 */
package com.telvivo.bdxc.widget.mydialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvivo.bdxc.R;
import com.telvivo.bdxc.util.Utils;
import com.telvivo.bdxc.widget.wheeltime.EmotionMain;
import com.telvivo.bdxc.widget.wheeltime.OnOkSelectorListener;

/**
 * 对话框工厂。每次 getInstance 绑定传入的界面；加载框全局只有一个，
 * 再次显示时替换旧的，closeLoadDialog 在任何线程状态下都可安全调用。
 */
public class DialogFactory {

    /** 当前的加载框 */
    private static Dialog loadDialog;
    /** 最近一次 showDialog / showEmotionAlert 显示的对话框 */
    private static Dialog lastDialog;

    private final Context mContext;

    /**
     * Private so instances come only from getInstance.
     */
    private DialogFactory(Context context) {
        mContext = context;
    }

    public static DialogFactory getInstance(Context context) {
        return new DialogFactory(context);
    }

    /**
     * 显示加载框（转圈），msg 不为空时显示在下方
     */
    public void showLoadDialog(String msg) {
        // Runs before the canShow check, so a finishing activity still loses its old loading
        // dialog.
        closeLoadDialog();
        if (!canShow()) {
            return;
        }
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(new ProgressBar(mContext));
        if (!Utils.isEmpty(msg)) {
            TextView text = new TextView(mContext);
            text.setText(msg);
            text.setTextColor(Color.WHITE);
            layout.addView(text);
        }
        Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // A transparent window background leaves only the spinner and the white message text
        // visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touching outside does not close it; closeLoadDialog or dissmissDialog does, and the back
        // key is not disabled here.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        loadDialog = dialog;
    }

    /**
     * 关闭加载框，没有显示时什么都不做
     */
    public static void closeLoadDialog() {
        // The field is cleared before dismissing, so a second call finds null and does nothing.
        Dialog dialog = loadDialog;
        loadDialog = null;
        dismiss(dialog);
    }

    /**
     * 关闭当前的加载框和最近显示的对话框
     */
    public static void dissmissDialog() {
        closeLoadDialog();
        // Only the most recent custom dialog is closed; earlier ones shown without being dismissed
        // are no longer tracked.
        Dialog dialog = lastDialog;
        lastDialog = null;
        dismiss(dialog);
    }

    /**
     * 显示自定义布局的对话框
     *
     * @param layoutRes   布局
     * @param themeStyle  对话框样式
     * @param animStyle   窗口动画，0 为不设置
     * @param gravity     窗口位置
     * @param widthRatio  宽度占屏幕宽度的比例，0 为包裹内容
     * @param heightRatio 高度占屏幕高度的比例，0 为包裹内容
     */
    public void showDialog(int layoutRes, int themeStyle, int animStyle, int gravity, float widthRatio,
                           float heightRatio, DialogListener listener) {
        if (!canShow()) {
            return;
        }
        View view = LayoutInflater.from(mContext).inflate(layoutRes, null);
        Dialog dialog = new Dialog(mContext, themeStyle);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (animStyle != 0) {
            window.setWindowAnimations(animStyle);
        }
        window.setGravity(gravity);
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = window.getAttributes();
        // A ratio of 0.8 on a 1080 px wide screen gives 864 px; 0 or below keeps WRAP_CONTENT.
        lp.width = widthRatio > 0 ? (int) (metrics.widthPixels * widthRatio) : WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = heightRatio > 0 ? (int) (metrics.heightPixels * heightRatio) : WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // The content callback runs before the click callback, and both run before the dialog is
        // shown.
        if (listener != null) {
            listener.OnInitViewListener(view);
            listener.OnViewClickListener(view, dialog);
        }
        dialog.show();
        lastDialog = dialog;
    }

    /**
     * 底部单列滚轮选择框，点“确定”时回调 listener.onOkSelector(EmotionMain)
     *
     * @param layoutRes 滚轮布局（含 select_time_cancle、select_time_sure）
     * @param items     选项
     */
    public void showEmotionAlert(int layoutRes, String[] items, final OnOkSelectorListener listener) {
        if (!canShow()) {
            return;
        }
        View view = LayoutInflater.from(mContext).inflate(layoutRes, null);
        final EmotionMain emotionMain = new EmotionMain(mContext, view);
        emotionMain.initPicker(items);
        final Dialog dialog = new Dialog(mContext, R.style.WheelDialog);
        Window window = dialog.getWindow();
        // Zero decor padding together with a screen-wide width lets the wheel panel reach both
        // screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setContentView(view);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = mContext.getResources().getDisplayMetrics().widthPixels;
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.popwin_anim_style);
        window.setGravity(Gravity.BOTTOM);
        view.findViewById(R.id.select_time_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without calling the listener.
                dialog.cancel();
            }
        });
        view.findViewById(R.id.select_time_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads the selection from emotionMain before the dialog is
                // cancelled.
                if (listener != null) {
                    listener.onOkSelector(emotionMain);
                }
                dialog.cancel();
            }
        });
        dialog.show();
        lastDialog = dialog;
    }

    /**
     * 界面已关闭时不再显示对话框
     */
    private boolean canShow() {
        // Contexts that are not activities always pass.
        return !(mContext instanceof Activity) || !((Activity) mContext).isFinishing();
    }

    private static void dismiss(Dialog dialog) {
        // A dialog that is null or already hidden is skipped.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // 所在窗口已不存在
            }
        }
    }
}
