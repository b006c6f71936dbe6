/*
 * Builds its card in code, then in setupViews routes the button to dismiss and the dismiss
 * listener to the callback, so every way of closing passes through one place. Because popupStyle
 * is false, the window fills the screen and the card is centred in it.
 */
package com.bradalin.pack;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 注册成功弹窗：显示新注册的账号和密码，关闭（不论点按钮还是返回键）后回调 FinishCallback 继续登录。
 */
public class ConfirmDialog extends BaseDialog<ConfirmDialog> {
    private String username;
    private String password;
    private FinishCallback callback;
    private Button confirmButton;

    public ConfirmDialog(Activity activity, String username, String password, FinishCallback callback) {
        super(activity, false);
        this.username = username;
        this.password = password;
        this.callback = callback;
    }

    @Override
    public View createView() {
        // Sizes scale with density; for example, density 3 gives 60px padding, an 840px minimum
        // width and a 24px corner radius.
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (20 * density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.setMinimumWidth((int) (280 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(8 * density);
        layout.setBackground(background);

        TextView titleView = new TextView(context);
        titleView.setText("注册成功");
        titleView.setTextSize(18);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        TextView messageView = new TextView(context);
        messageView.setText("账号：" + username + "\n密码：" + password + "\n请牢记您的账号和密码哟。");
        messageView.setTextColor(Color.DKGRAY);
        messageView.setPadding(0, padding / 2, 0, padding / 2);
        confirmButton = new Button(context);
        confirmButton.setText("进入游戏");

        layout.addView(titleView);
        layout.addView(messageView);
        layout.addView(confirmButton);
        return layout;
    }

    @Override
    public void setupViews() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss plays any exit animation first, and the callback runs only after the
                // real dismiss.
                dismiss();
            }
        });
        // Replaces any dismiss listener a caller set earlier and is set again on each show. The
        // constructor leaves outside taps enabled, so a tap beside the card also calls onFinish.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    public interface FinishCallback {
        void onFinish();
    }
}
