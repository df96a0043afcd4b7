/*
 * Shows a dialog that promotes one app described by an AdInfo and lets the user either open that
 * app's store link or leave. onCreateView picks a black or white layout from theme, looks up the
 * views and fills them from data. Taps on the promote area or the exit button go through onClick,
 * which tells the ExitListener and then closes the dialog. data must be set before the view is
 * created; if it is missing, the views stay partly filled rather than the dialog crashing.
 */
package com.obrobex.zjad.exit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrobex.baseadlib.settings.AdSettings;
import com.obrobex.zjad.R;

import java.io.File;

public class ExitDialog extends DialogFragment implements View.OnClickListener {
    private AdInfo data;
    private Context context;
    private ExitListener listener;
    private ImageView icon;
    private TextView appName;
    private TextView download;
    private TextView description;
    private LinearLayout promote_layout;
    private LinearLayout rate_layout;
    private TextView btn_exit;
    /**
     * A value of 1 selects the black layout; any other value, including the default 0, selects the
     * white one.
     */
    private int theme = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater mInflater = LayoutInflater.from(getActivity());
        View root = mInflater.inflate(theme==1?R.layout.exit_black:R.layout.exit_white,container);
        findViews(root);
        populateViews();
        // requestFeature has to run before the dialog's content is set, which happens after
        // onCreateView returns.
        getDialog().getWindow().setBackgroundDrawableResource(R.color.no_color);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return root;
	}

    private void findViews(View root) {
        icon = (ImageView) root.findViewById(R.id.app_icon);
        appName = (TextView) root.findViewById(R.id.app_name);
        download = (TextView) root.findViewById(R.id.download);
        description = (TextView) root.findViewById(R.id.description);
        btn_exit = (TextView) root.findViewById(R.id.btn_exit);
        promote_layout = (LinearLayout) root.findViewById(R.id.promote_layout);
        rate_layout = (LinearLayout) root.findViewById(R.id.rate_layout);
    }
    public void populateViews(){
        // A NullPointerException from missing data or a missing view is printed and ends filling
        // at that step, so the dialog still shows whatever was filled before it.
        try {
            promote_layout.setOnClickListener(this);
            btn_exit.setOnClickListener(this);
            appName.setText(data.appName);
            // The downloads text is shown as it is, followed by a space and the localized download
            // label.
            download.setText(data.downloads+" "+getString(R.string.download));
            description.setText(data.description);
            // iconPath is read as a local file path and turned into a file URI for the image view.
            icon.setImageURI(Uri.fromFile(new File(data.iconPath)));

            // rating counts half stars: rating/2 full stars, plus one half star when it is odd.
            // For example, 7 gives 3 full stars and 1 half star, and 0 adds nothing.
            int rating = data.rating;
            for(int i=0;i<rating/2;i++){
                ImageView tempImageView = new ImageView(getActivity());
                tempImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                tempImageView.setImageResource(R.drawable.icon_star);
                rate_layout.addView(tempImageView);
            }
            if(rating%2!=0){
                ImageView tempImageView = new ImageView(getActivity());
                tempImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                tempImageView.setImageResource(R.drawable.icon_halfstar);
                rate_layout.addView(tempImageView);
            }
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
    /**
     * Wraps dismiss so that any exception it throws is printed instead of leaving the click
     * handler.
     */
    private void dismissDialog(){
        try{
            dismiss();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
	@Override
	public void onClick(View view) {
        // Only the promote area and the exit button are wired to this listener in populateViews.
        int id = view.getId();
        if (id == R.id.promote_layout) {
            // With no data, a promote tap only closes the dialog and reports nothing to the
            // listener.
            if(data !=null){
                if(listener != null){
                    // The listener is told before any activity is started, so it hears about the
                    // tap even when no app can open the link.
                    listener.onPromote(data.packageName);
                }
                // Opens the link in the Play Store app first; if that throws, the same link goes
                // to any app that handles it, and if none does, the dialog just closes.
                try{
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(data.url));
                    intent.setPackage("com.android.vending");
                    startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                    // This second intent has no target package, so any app that handles the URL
                    // may open it.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(data.url));
                    try{
                        startActivity(intent);
                    }catch (Exception e2){
                        e2.printStackTrace();
                        dismissDialog();
                        return;
                    }
                }
                // This is reached only when one of the two startActivity calls succeeded; the
                // early return above skips it when both fail.
                AdSettings.savePackageState(context, data.packageName, 0);
            }
            dismissDialog();
        } else if (id == R.id.btn_exit) {
            if(listener != null){
                // The listener is notified before the dialog closes.
                listener.onExit();
            }
            dismissDialog();
        }
	}

    /**
     * The host implements this to react to the dialog: onExit for the exit button, and onPromote
     * with the promoted package name when the promote area is tapped and data is present.
     */
    public interface ExitListener{
        void onExit();
        void onPromote(String pkgName);
    }
}
