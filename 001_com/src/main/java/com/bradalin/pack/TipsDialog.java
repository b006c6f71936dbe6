/*
 * Shows a tip dialog with a shaking image, a "no longer remind" checkbox and two buttons, and
 * reports the user's choice to a DialogListener. createView inflates the layout by resource name,
 * keeps the child views in fields and routes back-key cancels to onCancel. setupViews then sizes
 * the dialog, starts the animation and wires the buttons, and callers read isNoLongerRemindChecked
 * for the checkbox state.
 */
package com.bradalin.pack;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class TipsDialog extends BaseDialog<TipsDialog> {

	private LinearLayout contentLayout;
	private CheckBox noLongerRemindBox;
	private LinearLayout noLongerRemindLayout;

	private Button cancelButton;
	private Button hideButton;
	private ImageView shakeImage;

	/**
	 * May be null, which is why every callback checks it before calling.
	 */
	private DialogListener listener;

	public TipsDialog(Context context, DialogListener listener) {
		super(context, false);
		this.listener = listener;
	}

	@Override
	public View createView() {
		/** 1 创建view **/
		View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("wd_float_tips_dialog", context), null);

		contentLayout = view.findViewById(ResourceUtil.getViewId("content_ly", context));

		cancelButton = view.findViewById(ResourceUtil.getViewId("cancel_btn", context));
		hideButton = view.findViewById(ResourceUtil.getViewId("hide_btn", context));

		shakeImage = view.findViewById(ResourceUtil.getViewId("iv_shake", context));

		noLongerRemindBox = view.findViewById(ResourceUtil.getViewId("cb_no_longer_remind", context));
		noLongerRemindLayout = view.findViewById(ResourceUtil.getViewId("ll_no_longer_remind", context));

		// The back key cancels the dialog and fires onCancel through the listener below, but a
		// touch outside the dialog does not.
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (listener != null) {
					listener.onCancel();
				}
			}
		});

		return view;
	}

	@Override
	public void setupViews() {
		// cancelButton, hideButton and shakeImage are used without null checks, so createView must
		// have run first and the layout must contain those ids.
		DialogUtils.fitDialogToScreen(this, context);

		if (noLongerRemindLayout != null && noLongerRemindBox != null) {
			// A click anywhere in the row flips the checkbox; the listener is skipped if the
			// layout lacks either view.
			noLongerRemindLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					noLongerRemindBox.setChecked(!noLongerRemindBox.isChecked());
				}
			});
		}

		Animation shakeAnim = AnimationUtils.loadAnimation(context, ResourceUtil.getAnimId("wd_shake_horizontal", context));
		shakeImage.startAnimation(shakeAnim);

		// Cancel reports onCancel itself and then calls dismiss, which does not fire the
		// OnCancelListener, so the listener gets onCancel only once.
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCancel();
				}
				if (shakeImage != null) {
					shakeImage.clearAnimation();
				}
				dismiss();
			}
		});

		// The hide button is the confirming choice: it reports onConfirm, stops the shake and
		// closes the dialog.
		hideButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onConfirm();
				}
				if (shakeImage != null) {
					shakeImage.clearAnimation();
				}
				dismiss();
			}
		});
	}

	public boolean isNoLongerRemindChecked() {
		// Returns false when the checkbox view was not found.
		return noLongerRemindBox != null && noLongerRemindBox.isChecked();
	}

	public interface DialogListener {
		void onCancel();

		void onConfirm();
	}

}
