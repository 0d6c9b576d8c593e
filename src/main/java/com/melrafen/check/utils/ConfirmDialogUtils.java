/*
 * Wraps a modal dialog built from one layout holding a title, a message, and confirm and cancel
 * buttons. The constructor inflates the view and creates the dialog, which is set not to close on
 * outside touches. initUI then fills the texts, shows or hides each button and puts the view into
 * the dialog, so it must run before showDialog. A listener stored through setOnClickListener is
 * given to both buttons, and callers tell them apart by view id.
 */
package com.melrafen.check.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melrafen.check.R;

public class ConfirmDialogUtils {
    private Context mContext;
    private LayoutInflater layoutInflater;
    private View.OnClickListener onClickListener;
    private View view;
    private Dialog loadingDialog;
    private TextView tv_title;

    public ConfirmDialogUtils(Context context) {
        mContext = context;
        layoutInflater = LayoutInflater.from(context);
        onCreateView();
    }

    public void onCreateView() {
        view = layoutInflater.inflate(R.layout.affirm_dialog_utils, null);
        tv_title = (TextView) view.findViewById(R.id.tv_confirmDialogUtils_title);
        tv_context = (TextView) view.findViewById(R.id.tv_confirmDialogUtils_content);
        btn_confirm = (Button) view.findViewById(R.id.btn_confirmDialogUtils_confirm);
        btn_cancel = (Button) view.findViewById(R.id.btn_confirmDialogUtils_cancel);
        loadingDialog = new Dialog(mContext, R.style.dialog);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Takes effect only at the next initUI call, since that is where the listener is attached to
     * the buttons.
     */
    public void setOnClickListener(View.OnClickListener OnClickListener) {
        onClickListener = OnClickListener;
    }

    public void initUI(String title, String msg, String tv_yes, String tv_no) {
        tv_title.setText(title);

        tv_context.setText(msg);

        // An empty, blank or "null" label hides the button; a real label on a later initUI shows it
        // again.
        if (StringUtils.isEmpty(tv_yes)) {
            btn_confirm.setVisibility(View.GONE);
        } else {
            btn_confirm.setVisibility(View.VISIBLE);
            btn_confirm.setText(tv_yes);
        }

        if (StringUtils.isEmpty(tv_no)) {
            btn_cancel.setVisibility(View.GONE);
        } else {
            btn_cancel.setVisibility(View.VISIBLE);
            btn_cancel.setText(tv_no);
        }

        if (onClickListener != null) {
            // Without a stored listener, the buttons keep whatever listener an earlier initUI gave
            // them.
            btn_confirm.setOnClickListener(onClickListener);
            btn_cancel.setOnClickListener(onClickListener);
        }
        loadingDialog.setContentView(view);
    }

    /**
     * Declared here but assigned in onCreateView together with the other views.
     */
    private Button btn_confirm;
    private Button btn_cancel;
    private TextView tv_context;

    public void showDialog() {
        loadingDialog.show();
    }

    public void hideDialog() {
        // Hides without dismissing, so the same dialog can be shown again with showDialog.
        loadingDialog.hide();
    }

    /**
     * Sets whether the Back key cancels the dialog.
     */
    public void setCancelable(boolean isValid) {
        loadingDialog.setCancelable(isValid);
    }
}
