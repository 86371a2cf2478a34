/*
 * Builds a dialog in the given theme that shows the message beside an image playing
 * R.animator.loading_animation, which starts as soon as the dialog is constructed.
 */
package com.obrobex.bzjgt;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 页面加载中的等待对话框
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, int theme, String message) {
		super(context, theme);
		setContentView(R.layout.loading_dialog);
		((TextView) findViewById(R.id.loading_tip)).setText(message);
		ImageView img = findViewById(R.id.loading_img);
		img.startAnimation(AnimationUtils.loadAnimation(context, R.animator.loading_animation));
	}
}
