/*
 * Builds a modal dialog with one button from the normal_dialog layout. The setters only store the
 * title, message and button text. These are copied into the views when onCreate runs on the first
 * show, and a button click is passed on to the registered listener. newNormalDialog creates a
 * dialog whose button dismisses it, then shows it at once.
 */
package com.prirofen.asleep.view.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prirofen.asleep.R;

public class NormalDialog extends Dialog {
    private TextView titleTv, messageTv;

    private Button yes;

    /**
     * These are the pending texts. A null value keeps the text the layout already has, and a value
     * set after the first show is not applied.
     */
    private String titleStr, messageStr, yesStr, noStr;
    private Context context;
    /**
     * Shared by every NormalDialog, and any dialog's dismiss clears it.
     */
    public static boolean isShowing = false;

    private onYesOnclickListener yesOnclickListener;

    public void setYesOnclickListener(String yesStr, onYesOnclickListener yesOnclickListener) {
        if (yesStr != null) {
            this.yesStr = yesStr;
        }
        this.yesOnclickListener = yesOnclickListener;
    }

    public interface onYesOnclickListener {
        void onYesClick();
    }

    public NormalDialog(Context context) {
        super(context, R.style.DialogTheme_MyDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.normal_dialog);
        setCanceledOnTouchOutside(false);

        // initView must run first, because initData and initEvent use the views it looks up.
        initView();
        initData();
        initEvent();
    }

    private void initEvent() {
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (yesOnclickListener != null) {
                    yesOnclickListener.onYesClick();
                }
            }
        });

    }


    private void initData() {
        if (titleStr != null) {
            titleTv.setText(titleStr);
        }
        if (messageStr != null) {
            messageTv.setText(messageStr);
        }
        if (yesStr != null) {
            yes.setText(yesStr);
        }
    }

    private void initView() {
        yes = findViewById(R.id.yes);
        titleTv = findViewById(R.id.title);
        messageTv = findViewById(R.id.message);
    }

    /**
     * titleTv is only assigned in onCreate, so call this after show.
     */
    public void setTitleGone(boolean b) {
        titleTv.setVisibility(b ? View.GONE : View.VISIBLE);
    }

    public void setTitle(String titleStr) {
        this.titleStr = titleStr;
    }

    public void setMessage(String messageStr) {
        this.messageStr = messageStr;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        isShowing = false;
    }

    public static void newNormalDialog(Activity activity, String title, String message) {
        // A null or finishing activity makes this return without creating or showing a dialog.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final NormalDialog selfDialog = new NormalDialog(activity);
        // A null or empty title keeps the layout's default title text, while the message is passed
        // on unchecked.
        if (title != null && !title.isEmpty()) {
            selfDialog.setTitle(title);
        }
        selfDialog.setMessage(message);

        // A fixed button label, with a listener that closes this same dialog.
        selfDialog.setYesOnclickListener("知道了", new onYesOnclickListener() {
            //确定
            @Override
            public void onYesClick() {
                selfDialog.dismiss();
            }
        });
        selfDialog.show();
    }
}
