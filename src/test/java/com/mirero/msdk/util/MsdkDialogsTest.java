/*
 * Robolectric tests that show the SDK's dialogs over a real Activity and check what the user would
 * see and what the callback hears. Each test finds views by tag in the shown dialog's decor view,
 * then clicks them, presses back or reads layout values. Every onConfirm and onCancel is appended
 * to the shared calls list, so the order of button presses is checked as list order. setUp builds
 * a fresh resumed Activity before each test, and idle drains the main looper so layout work that
 * runs after show has finished before sizes are read.
 */
package com.mirero.msdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirero.msdk.interfaces.ICommonTipDialogCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MsdkDialogsTest {
    private Activity activity;
    /**
     * JUnit creates a new test instance for each test method, so this list starts empty in every
     * test.
     */
    private final List<String> calls = new ArrayList<>();
    private final ICommonTipDialogCallback callback = new ICommonTipDialogCallback() {
        @Override
        public void onConfirm() {
            calls.add("confirm");
        }

        @Override
        public void onCancel() {
            calls.add("cancel");
        }
    };

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it is live enough to
        // host a dialog; spinnerNeedsALiveActivity finishes it to check the opposite case.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static View tagged(Dialog dialog, String tag) {
        // Looks the view up by tag under the dialog window's decor view; it returns null when no
        // view carries the tag, so a cast or click on the result would then fail with a
        // NullPointerException.
        return dialog.getWindow().getDecorView().findViewWithTag(tag);
    }

    private static void idle() {
        // Runs every task queued on the paused main looper, so work that runs after show, such as
        // measuring content, is done before the test reads layout params.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // J1
    @Test
    public void tipDialogButtonsCallBackAndDismissAsWritten() {
        // The second argument decides the back key: with false, back leaves the dialog open, and
        // tipDialogBackKeyClosesOnlyWhenAllowedAndCancelCanBeHidden checks the true case closing
        // it.
        MSDKTipDialog tip = new MSDKTipDialog(activity, false, callback);
        tip.setTitle("标题");
        tip.setConfirmBtnTxt("好的");
        tip.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("标题", ((TextView) tagged(dialog, "tip_dialog_title_tv")).getText().toString());
        assertEquals("好的", ((TextView) tagged(dialog, "tip_dialog_content_confirm_btn")).getText().toString());
        // Before setAutoDismissDialog, confirm only reports to the callback and the dialog stays
        // up.
        tagged(dialog, "tip_dialog_content_confirm_btn").performClick();
        assertTrue(dialog.isShowing());
        // Cancel both reports and dismisses, even without auto-dismiss.
        tagged(dialog, "tip_dialog_content_cancel_btn").performClick();
        assertFalse(dialog.isShowing());
        tip.setAutoDismissDialog();
        tip.show();
        // Showing again reuses the same Dialog object rather than building a new one, so the
        // earlier tag lookups still hit live views.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        tagged(dialog, "tip_dialog_content_confirm_btn").performClick();
        assertFalse(dialog.isShowing());
        // Trace: confirm (stays open), cancel (closes), confirm after auto-dismiss (closes).
        assertEquals(Arrays.asList("confirm", "cancel", "confirm"), calls);
    }

    @Test
    public void tipDialogFitsShortContentAndKeepsLongContent() {
        MSDKTipDialog tip = new MSDKTipDialog(activity, false, callback);
        tip.setContent("一行内容");
        tip.show();
        idle();
        // A single short line gives the narrow 320dp width, a zero weight on the text area and
        // centred text.
        assertEquals(DimensionHelper.dip.toPx(320f), tip.contentLayout.getLayoutParams().width);
        assertEquals(0f, ((LinearLayout.LayoutParams) tip.textLayout.getLayoutParams()).weight, 0f);
        assertEquals(Gravity.CENTER, tip.contentView.getGravity());

        MSDKTipDialog longTip = new MSDKTipDialog(activity, false, callback);
        // Six lines push the dialog into the long-content layout: 340dp wide, and the text area
        // takes weight 1 so it fills the spare height.
        longTip.setContent("1\n2\n3\n4\n5\n6");
        longTip.show();
        idle();
        assertEquals(DimensionHelper.dip.toPx(340f), longTip.contentLayout.getLayoutParams().width);
        assertEquals(1f, ((LinearLayout.LayoutParams) longTip.textLayout.getLayoutParams()).weight, 0f);
    }

    @Test
    public void tipDialogBackKeyClosesOnlyWhenAllowedAndCancelCanBeHidden() {
        MSDKTipDialog fixed = new MSDKTipDialog(activity, false, callback);
        fixed.setOnlyShowConfirm();
        fixed.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // setOnlyShowConfirm hides the cancel button with GONE, so it takes no space in the row.
        assertEquals(View.GONE, tagged(dialog, "tip_dialog_content_cancel_btn").getVisibility());
        // Built with false, the dialog ignores back and stays open.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        new MSDKTipDialog(activity, true, callback).show();
        Dialog loose = ShadowDialog.getLatestDialog();
        loose.onBackPressed();
        assertFalse(loose.isShowing());
        // Neither back press reaches the callback, whether or not it closed the dialog.
        assertTrue(calls.isEmpty());
    }

    // J2
    @Test
    public void policyDialogDismissesOnlyWhenAskedAndIsSingleUse() {
        PolicyTipDialog policy = new PolicyTipDialog(activity, callback);
        policy.setConfirmText("同意并继续");
        policy.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = (TextView) tagged(dialog, "tip_dialog_content_tv");
        // The content view uses LinkMovementMethod so links inside the text can be tapped.
        assertTrue(content.getMovementMethod() instanceof LinkMovementMethod);
        dialog.onBackPressed();
        tagged(dialog, "tip_dialog_content_cancel_btn").performClick();
        // Back and cancel both leave the policy dialog open; cancel still reports once.
        assertTrue(dialog.isShowing());
        // Only after setDismissOnConfirm does confirm close the dialog.
        policy.setDismissOnConfirm();
        tagged(dialog, "tip_dialog_content_confirm_btn").performClick();
        assertFalse(dialog.isShowing());
        policy.show();
        // A second show after dismissal does not bring it back, so a PolicyTipDialog is used only
        // once.
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("cancel", "confirm"), calls);
    }

    // J3
    @Test
    public void privacyDialogBackWalksHistoryThenConfirmsAndCloseCancels() {
        PrivacyTipDialog privacy = new PrivacyTipDialog(activity, callback);
        privacy.setTitle("隐私政策");
        privacy.loadUrl("http://127.0.0.1/a");
        // Two entries in the shadow WebView's history give the first back click a page to return
        // to.
        shadowOf(privacy.webView).pushEntryToHistory("http://127.0.0.1/a");
        shadowOf(privacy.webView).pushEntryToHistory("http://127.0.0.1/b");
        privacy.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The window is stretched to the full screen width.
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, dialog.getWindow().getAttributes().width);
        tagged(dialog, "tip_dialog_back").performClick();
        // The first back click steps back in the web history without closing or calling back.
        assertTrue(dialog.isShowing());
        assertTrue(calls.isEmpty());
        tagged(dialog, "tip_dialog_back").performClick();
        // With no history left, back closes the dialog and counts as confirm, as the final list
        // shows.
        assertFalse(dialog.isShowing());

        PrivacyTipDialog second = new PrivacyTipDialog(activity, callback);
        second.show();
        // The close button dismisses and reports cancel.
        tagged(ShadowDialog.getLatestDialog(), "tip_dialog_close").performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("confirm", "cancel"), calls);
    }

    // J4
    @Test
    @Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
    public void webDialogPortraitSizeAndCloseThenShowAgain() {
        WebTipDialog web = new WebTipDialog(activity, callback);
        web.setTitle("公告");
        web.loadUrl("http://127.0.0.1/notice");
        web.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // At xxhdpi a dp is 3 px, so the portrait screen is 1080 by 1920 px and the dialog is
        // expected at 939 by 1248 px.
        assertEquals(939, params.width);
        assertEquals(1248, params.height);
        // The dim behind the dialog is set to half strength.
        assertEquals(0.5f, params.dimAmount, 0f);
        tagged(dialog, "tip_dialog_content_cancel_btn").performClick();
        assertFalse(web.isShowing());
        // Unlike the policy dialog, a closed web dialog can be shown again.
        web.show();
        assertTrue(web.isShowing());
        assertEquals(Arrays.asList("cancel"), calls);
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xxhdpi")
    public void webDialogLandscapeSizeIsCapped() {
        new WebTipDialog(activity, callback).show();
        WindowManager.LayoutParams params = ShadowDialog.getLatestDialog().getWindow().getAttributes();
        // The landscape screen is 1920 by 1080 px at xxhdpi; the dialog is expected at 1497 by 984
        // px.
        assertEquals(1497, params.width);
        assertEquals(984, params.height);
    }

    // J5
    @Test
    public void spinnerShowsReplacesAndGoes() {
        // getInstance hands back one shared spinner holder, so each call below acts on the same
        // current dialog.
        LoadingProgressDialog loading = LoadingProgressDialog.getInstance();
        loading.showProgressDialog(activity, "加载中");
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        // A second call with no text replaces the spinner: a new Dialog opens and the first is
        // dismissed.
        loading.showProgressDialog(activity);
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        // Empty text closes the current spinner without opening another one.
        loading.showProgressDialog(activity, "");
        assertFalse(second.isShowing());
        assertSame(second, ShadowDialog.getLatestDialog());
        loading.showProgressDialog(activity, "加载中");
        // disProgressDialog dismisses whatever spinner is showing.
        loading.disProgressDialog();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void spinnerNeedsALiveActivity() {
        activity.finish();
        LoadingProgressDialog.getInstance().showProgressDialog(activity, "加载中");
        // With the activity finished no dialog is created at all, so there is no latest dialog.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
