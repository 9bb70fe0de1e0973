/*
 * Shows an update prompt with the given notes in a separate masked Dialog built from the
 * dialog_text layout; the Dialog this class extends is never shown here. The update button only
 * notifies the listener and leaves the prompt open, while cancel dismisses it.
 */
package com.evriza.owlfun.update;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evriza.owlfun.R;

public class UpdateConfirmDialog extends Dialog {


    private Dialog dialog;
    private UpdateListener dialogListener;
    private TextView textView;
    private Button btn_ok,btn_cancel;
    private Context context;

    public UpdateConfirmDialog(Context context,String notes) {
        super(context);
        this.context = context;
        LinearLayout popView;
        this.dialog = new Dialog(context, R.style.mask_dialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        popView = (LinearLayout) inflater.inflate(R.layout.dialog_text, null);
        // Touching outside the window cancels the prompt.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(popView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        // 设置外部窗体的透明度
        dialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
        textView = (TextView) popView.findViewById(R.id.info_txt);
        textView.setText(notes);

        btn_ok = (Button) popView.findViewById(R.id.nickname_ok);
        btn_cancel = (Button) popView.findViewById(R.id.nickname_cancel);
        btn_ok.setText("更新");
        btn_cancel.setText("取消");

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires setDialogListener first; without a listener this click throws a
                // NullPointerException.
                dialogListener.openUpdateDialog();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void setDialogListener(UpdateListener listener){
        this.dialogListener = listener;
    }

    /**
     * showDialog and hidDialog act on the inner dialog, not on this instance.
     */
    public  void showDialog(){
        dialog.show();
    }

    public void hidDialog(){
        dialog.dismiss();
    }


}
