/*
 * Shows the image at a local file path in a full-screen Dialog built with mask_dialog, closable by
 * touching outside it. Tapping the image opens the given url with ACTION_VIEW, unless the url is
 * empty. Callers use showDialog and hidDialog, which act on the inner dialog field.
 */
package com.evriza.owlfun;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;

public class BannerDialog extends Dialog {
    private TextView textView;
    private Dialog dialog;
    private Context context;

    public BannerDialog(Context cont, String path, final String url) {
        super(cont);
        this.context = cont;
        // This inner dialog is what showDialog and hidDialog act on, not the Dialog created by
        // super(cont).
        dialog = new Dialog(context, R.style.mask_dialog);
        LinearLayout popView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.banner_dialog_layout, null);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(popView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);

        ImageView imageView = (ImageView) popView.findViewById(R.id.imageview);
        // Picasso loads the file asynchronously and shows the grid_back colour until it arrives.
        Picasso.with(context).load(new File(path)).placeholder(R.color.grid_back).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty url makes the tap do nothing.
                if (!"".equals(url)) {
                    Uri uri = Uri.parse(url);
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(it);
                }
            }
        });
    }

    public void showDialog() {
        dialog.show();
    }

    public void hidDialog() {
        dialog.dismiss();
    }
}
