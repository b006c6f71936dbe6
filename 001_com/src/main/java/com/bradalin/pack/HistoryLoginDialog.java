/*
 * Shows a dialog for picking a past login account from LoginHistoryManager, or for switching to
 * another login method, and reports the result through HistoryCallback. setupViews loads the
 * history and picks the last selected account, or else the first one. It binds that account to the
 * header row, sizes the dialog card to the screen and wires the buttons. A post to the header
 * container then builds, without showing, a drop-down PopupWindow that lists every account, where
 * a row can be selected or deleted. The flags otherLoginPending and accountChosen let each
 * callback fire at most once, and dismiss() tears down the popup and its tree-observer listeners
 * before closing.
 */
package com.bradalin.pack;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bradalin.gamesdk.framework.xbus.Bus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class HistoryLoginDialog extends BaseDialog<HistoryLoginDialog> {

	/**
	 * Margin in dp kept between the bottom of the popup and the bottom of the screen by
	 * computeMaxPopupHeight.
	 */
	private static final int GAP_DP = 20;

	/**
	 * Receives the outcome: either the account the user chose to enter with, or a request to use
	 * another login method.
	 */
	public interface HistoryCallback {
		void onAccountSelected(UserAccount account);

		void onOtherLogin();
	}

	private ScrollView popupScroll;
	private LinearLayout popupList;
	private TextView popupOtherLogin;

	/**
	 * Created lazily by createOrRefreshPopup and nulled by releasePopup, so it is null both before
	 * the first post in setupViews runs and after dismiss.
	 */
	private PopupWindow popupWindow;
	/**
	 * Kept as fields so the exact instances registered on selectedContainer's ViewTreeObserver can
	 * be removed again later.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
	private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;

	private RelativeLayout dialogRoot;
	private LinearLayout selectedContainer;
	private RelativeLayout selectedRow;
	private ImageView selectedIcon;
	private TextView selectedAccount;
	private TextView selectedTime;
	private ImageView selectedArrow;
	private TextView enterButton;
	private TextView otherLoginButton;

	/**
	 * Local copy of the manager's history; deletions are applied to both this list and the manager
	 * so that the rows and the stored history agree.
	 */
	private final List<UserAccount> accountList = new ArrayList<UserAccount>();
	private Activity activity;
	private UserAccount currentAccount;
	private HistoryCallback callback;
	/**
	 * Mirrors whether the drop-down is meant to be open; updatePopupState toggles on this, not on
	 * popupWindow.isShowing().
	 */
	private boolean expanded = false;
	/**
	 * Set before onOtherLogin is invoked, so that the empty-history path, the two other-login
	 * buttons and deleting the final account together trigger it at most once.
	 */
	private boolean otherLoginPending = false;
	/**
	 * Guards onAccountSelected against repeated taps on the enter button.
	 */
	private boolean accountChosen = false;

	public HistoryLoginDialog(Activity activity, HistoryCallback callback) {
		super(activity, false, false);
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public View createView() {
		// context comes from BaseDialog; every view is looked up by resource name through
		// ResourceUtil, not through generated R ids.
		LayoutInflater inflater = LayoutInflater.from(context);
		View mainView = inflater.inflate(
				ResourceUtil.getLayoutId("wd_history_login_dialog", context), null);

		dialogRoot = mainView
				.findViewById(ResourceUtil.getViewId("hl_dialog_root", context));
		selectedContainer = mainView
				.findViewById(ResourceUtil.getViewId("hl_selected_ll", context));
		selectedRow = mainView
				.findViewById(ResourceUtil.getViewId("hl_selected_rl", context));
		selectedIcon = mainView
				.findViewById(ResourceUtil.getViewId("hl_selected_icon", context));
		selectedAccount = mainView
				.findViewById(ResourceUtil.getViewId("hl_selected_account", context));
		selectedTime = mainView
				.findViewById(ResourceUtil.getViewId("hl_selected_time", context));
		selectedArrow = mainView
				.findViewById(ResourceUtil.getViewId("hl_selected_arrow_iv", context));
		enterButton = mainView
				.findViewById(ResourceUtil.getViewId("hl_enter_btn", context));
		otherLoginButton = mainView
				.findViewById(ResourceUtil.getViewId("hl_other_login_tv", context));

		// Notify listeners that the history account view is being shown
		HashMap<String, Object> map = new HashMap<String, Object>();
		Bus.getDefault().post(NamedParams.of("show_history_account_view", map));

		return mainView;
	}

	@Override
	public void setupViews() {
		// The window is then forced to match the parent with a dim, so the visible card size is
		// set separately on dialogRoot by sizeDialogRoot.
		DialogUtils.fitDialogToScreen(this, activity);
		Window window = getWindow();
		if (window != null) {
			window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.gravity = Gravity.CENTER;
			lp.x = 0;
			lp.y = 0;
			lp.dimAmount = 0.5f;
			// On API 28 and above the window is kept out of the display cutout area.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
			}
			window.setAttributes(lp);
		}

		// With back and outside touches disabled, the dialog closes only through the enter or
		// other-login paths or through the code's own dismiss calls.
		setCanceledOnTouchOutside(false);
		setCancelable(false);

		// With no history there is nothing to show, so control falls straight through to the
		// other-login callback and the dialog closes before any listener is wired.
		loadAccounts();
		if (accountList.isEmpty()) {
			if (callback != null && !otherLoginPending) {
				otherLoginPending = true;
				callback.onOtherLogin();
			}
			dismiss();
			return;
		}

		// When the manager has no last selection, the first history entry becomes current and is
		// written back so that the next open starts on it.
		if (currentAccount == null) {
			currentAccount = accountList.get(0);
			LoginHistoryManager.getInstance().setLastSelectedAccount(currentAccount);
		}
		bindCurrentAccount();
		onStateChanged();

		// The row and the arrow share one toggle, so tapping either opens or closes the list.
		selectedRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updatePopupState();
			}
		});
		selectedArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updatePopupState();
			}
		});

		enterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks that ClickGuard rejects are ignored before any flag is checked.
				if (!ClickGuard.isAllowed(v)) {
					return;
				}
				if (accountChosen) {
					return;
				}
				accountChosen = true;
				if (callback != null && currentAccount != null) {
					callback.onAccountSelected(currentAccount);
				}
				HistoryLoginDialog.this.dismiss();
			}
		});
		otherLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ClickGuard.isAllowed(v)) {
					return;
				}
				if (otherLoginPending) {
					return;
				}
				otherLoginPending = true;
				if (callback != null) {
					callback.onOtherLogin();
				}
				HistoryLoginDialog.this.dismiss();
			}
		});

		// Runs before the first layout, so sizeDialogRoot normally takes its measure() branch and
		// not the already-laid-out branch.
		sizeDialogRoot();

		// Deferred until after layout so that selectedContainer has a real width for the popup;
		// passing false builds the popup without showing it or refilling its rows.
		selectedContainer.post(new Runnable() {
			@Override
			public void run() {
				createOrRefreshPopup(false);
				onStateChanged();
			}
		});
	}

	/**
	 * The popup and its observer listeners are released first, because they are tied to views of
	 * this dialog that go away with it.
	 */
	@Override
	public void dismiss() {
		releasePopup();
		super.dismiss();
	}

	/**
	 * Picks a dp size from a share of the screen, capped by fixed maxima and margins, then
	 * converts it to px. Example in portrait at 1080x2340 px and density 3 (360x780 dp): width is
	 * min(int(360*0.86)=309, min(420, 360-48)=312) = 309 dp, which is 927 px. The height cap is
	 * int(780*0.45)=351 dp, which is 1053 px, and it becomes the AT_MOST bound for measuring the
	 * content.
	 */
	private void sizeDialogRoot() {
		if (dialogRoot == null || activity == null) {
			return;
		}
		Window window = getWindow();
		if (window == null) {
			return;
		}

		WindowManager wm = window.getWindowManager();
		Point size = new Point();
		wm.getDefaultDisplay().getSize(size);
		int screenWidthPx = size.x;
		int screenHeightPx = size.y;

		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		int screenWidthDp = (int) (screenWidthPx / density);
		int screenHeightDp = (int) (screenHeightPx / density);

		boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		int maxWidthDpPortrait = Math.min(420, screenWidthDp - 48);
		int maxWidthDpLandscape = Math.min(360, screenWidthDp - 80);
		int maxHeightDpPortrait = Math.min(460, screenHeightDp - 40);
		int maxHeightDpLandscape = Math.min(440, screenHeightDp - 8);
		// A cap goes negative only when the screen is smaller than the margin, e.g. 40 dp wide
		// minus 48; the full screen dimension is then used instead.
		if (maxWidthDpPortrait < 0) {
			maxWidthDpPortrait = screenWidthDp;
		}
		if (maxWidthDpLandscape < 0) {
			maxWidthDpLandscape = screenWidthDp;
		}
		if (maxHeightDpPortrait < 0) {
			maxHeightDpPortrait = screenHeightDp;
		}
		if (maxHeightDpLandscape < 0) {
			maxHeightDpLandscape = screenHeightDp;
		}

		int targetDialogWidthDp = landscape
				? clamp((int) (screenWidthDp * 0.42f), 0, maxWidthDpLandscape)
				: clamp((int) (screenWidthDp * 0.86f), 0, maxWidthDpPortrait);
		int targetDialogHeightDp = landscape
				? clamp((int) (screenHeightDp * 0.96f), 0, maxHeightDpLandscape)
				: clamp((int) (screenHeightDp * 0.45f), 0, maxHeightDpPortrait);

		int finalDialogWidthPx = (int) (targetDialogWidthDp * density + 0.5f);
		int finalDialogHeightPx = (int) (targetDialogHeightDp * density + 0.5f);

		int measuredHeightPx = 0;
		// If dialogRoot has already been laid out, its real height is used; otherwise it is
		// measured with the exact target width and at most the target height.
		if (dialogRoot.getWidth() > 0 && dialogRoot.getHeight() > 0) {
			measuredHeightPx = dialogRoot.getHeight();
		} else {
			int widthSpec = View.MeasureSpec.makeMeasureSpec(finalDialogWidthPx, View.MeasureSpec.EXACTLY);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(finalDialogHeightPx, View.MeasureSpec.AT_MOST);
			dialogRoot.measure(widthSpec, heightSpec);
			measuredHeightPx = dialogRoot.getMeasuredHeight();
		}

		// This is the same margin the height maxima use (8 dp in landscape, 40 dp in portrait),
		// applied to the measured height; with the example above it is (780-40)*3+0.5, which gives
		// 2220 px.
		int screenLimitHeightPx = (int) ((landscape ? (screenHeightDp - 8) : (screenHeightDp - 40)) * density + 0.5f);
		int finalHeightPx = Math.min(measuredHeightPx > 0 ? measuredHeightPx : finalDialogHeightPx,
				screenLimitHeightPx);
		// Only a negative screen limit, on a screen shorter than the margin, can make this
		// negative; the dp target, capped the same way, is then used.
		if (finalHeightPx < 0) {
			finalHeightPx = Math.min(finalDialogHeightPx, screenLimitHeightPx);
		}

		ViewGroup.LayoutParams lpObj = dialogRoot.getLayoutParams();
		RelativeLayout.LayoutParams lp;
		if (lpObj == null) {
			lp = new RelativeLayout.LayoutParams(finalDialogWidthPx, finalHeightPx);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		} else {
			// An existing LayoutParams is cast to RelativeLayout.LayoutParams, so dialogRoot's
			// parent in the layout must be a RelativeLayout.
			lp = (RelativeLayout.LayoutParams) lpObj;
			lp.width = finalDialogWidthPx;
			lp.height = finalHeightPx;
			try {
				lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			} catch (Throwable e) {
			}
		}
		dialogRoot.setLayoutParams(lp);
	}

	/**
	 * Returns min if value is below it, max if above it, and value otherwise; min is checked
	 * first.
	 */
	private static int clamp(int value, int min, int max) {
		if (value < min) {
			return min;
		}
		if (value > max) {
			return max;
		}
		return value;
	}

	/**
	 * Replaces the local list on each call; currentAccount changes only when the manager reports a
	 * last-selected account and otherwise keeps its previous value.
	 */
	private void loadAccounts() {
		accountList.clear();
		List<UserAccount> list = LoginHistoryManager.getInstance().getAccounts();
		if (list != null && !list.isEmpty()) {
			accountList.addAll(list);
		}
		UserAccount last = LoginHistoryManager.getInstance().getLastSelectedAccount();
		if (last != null) {
			currentAccount = last;
		}
	}

	/**
	 * With no current account the header views are left unchanged.
	 */
	private void bindCurrentAccount() {
		if (currentAccount == null) {
			return;
		}
		selectedAccount.setText(formatAccountName(
				currentAccount.getChannelType(),
				currentAccount.getUserName(),
				currentAccount.getUserId()));
		selectedTime.setText(formatLastLogin(currentAccount.getLoginTime()));
		selectedIcon.setImageResource(getIconResource(currentAccount.getChannelType()));
	}

	/**
	 * A list of fewer than two accounts never opens, since the header already shows the only
	 * entry; an open popup is collapsed in that case.
	 */
	private void updatePopupState() {
		int count = accountList == null ? 0 : accountList.size();
		if (count < 2) {
			if (expanded) {
				hidePopup();
			}
			return;
		}
		if (expanded) {
			hidePopup();
		} else {
			tryShowPopup();
		}
	}

	/**
	 * expanded is set before the checks, so the intent to open is recorded even when showing has
	 * to wait. A row that is not yet attached is skipped, and a row with zero height defers
	 * showPopup until after its next layout.
	 */
	private void tryShowPopup() {
		expanded = true;
		if (selectedRow != null && !selectedRow.isAttachedToWindow()) {
			onStateChanged();
			return;
		}
		if (selectedRow != null && selectedRow.getHeight() <= 0) {
			selectedRow.post(new Runnable() {
				@Override
				public void run() {
					showPopup();
				}
			});
			onStateChanged();
			return;
		}
		showPopup();
		onStateChanged();
	}

	/**
	 * Refreshes the rows and then sizes the popup to the content height measured at the header
	 * width, capped to the space left below the row. showAsDropDown places the popup below the
	 * anchor, and the negative y offset lifts it by the container height so that it covers the
	 * header.
	 */
	private void showPopup() {
		createOrRefreshPopup(true);
		if (popupWindow == null || selectedContainer == null || !selectedContainer.isAttachedToWindow()) {
			return;
		}
		try {
			int width = getPopupWidth();
			View popupContentView = popupWindow.getContentView();
			int maxContentHeight = 0;
			if (width > 0 && popupContentView != null) {
				maxContentHeight = measureHeight(popupContentView, width);
			}
			int popupHeight = computeMaxPopupHeight(maxContentHeight);
			int y = getPopupYOffset();
			if (popupWindow.isShowing()) {
				popupWindow.update(selectedContainer, 0, y, width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT,
						popupHeight > 0 ? popupHeight : ViewGroup.LayoutParams.WRAP_CONTENT);
			} else {
				popupWindow.setWidth(width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT);
				popupWindow.setHeight(popupHeight > 0 ? popupHeight : ViewGroup.LayoutParams.WRAP_CONTENT);
				popupWindow.showAsDropDown(selectedContainer, 0, y);
			}
		} catch (Throwable ignored) {
		}
	}

	/**
	 * expanded is cleared before dismissing, so the popup's OnDismissListener finds it false and
	 * does not repeat the state change.
	 */
	private void hidePopup() {
		expanded = false;
		if (popupWindow != null && popupWindow.isShowing()) {
			try {
				popupWindow.dismiss();
			} catch (Throwable ignored) {
			}
		}
		onStateChanged();
	}

	/**
	 * Mirrors the listener cleanup in createOrRefreshPopup and also drops the popup views, so a
	 * later createOrRefreshPopup inflates a fresh popup.
	 */
	private void releasePopup() {
		if (globalLayoutListener != null && selectedContainer != null) {
			try {
				selectedContainer.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
			} catch (Throwable ignored) {
			}
			globalLayoutListener = null;
		}
		if (scrollChangedListener != null && selectedContainer != null) {
			try {
				selectedContainer.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
			} catch (Throwable ignored) {
			}
			scrollChangedListener = null;
		}
		if (popupWindow != null) {
			try {
				popupWindow.dismiss();
			} catch (Throwable ignored) {
			}
			popupWindow = null;
		}
		popupScroll = null;
		popupList = null;
		popupOtherLogin = null;
	}

	/**
	 * Returns {0, 0} when the row is missing or its location lookup throws.
	 */
	private int[] getScreenLocation() {
		int[] loc = new int[]{0, 0};
		if (selectedRow == null) {
			return loc;
		}
		try {
			selectedRow.getLocationOnScreen(loc);
		} catch (Throwable ignored) {
		}
		return loc;
	}

	/**
	 * If a popup already exists, it only repopulates rows, and only when refreshList is true.
	 * Otherwise a new popup is inflated, sized and wired, but not shown.
	 */
	private void createOrRefreshPopup(boolean refreshList) {
		if (popupWindow != null && popupList != null) {
			if (refreshList) {
				populateList();
			}
			return;
		}
		// No popup yet, so one is inflated, filled with rows and measured at the header width.
		LayoutInflater inflater = LayoutInflater.from(context);
		View popupView = inflater.inflate(ResourceUtil.getLayoutId("wd_history_login_popup", context), null);
		popupScroll = popupView.findViewById(ResourceUtil.getViewId("hl_popup_scroll", context));
		popupList = popupView.findViewById(ResourceUtil.getViewId("hl_popup_list_ll", context));
		popupOtherLogin = popupView.findViewById(ResourceUtil.getViewId("hl_popup_other_login_tv", context));
		if (popupOtherLogin != null) {
			popupOtherLogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same single-shot guard as the other-login button in the dialog body, so both
					// buttons share otherLoginPending.
					if (!ClickGuard.isAllowed(v)) {
						return;
					}
					if (otherLoginPending) {
						return;
					}
					otherLoginPending = true;
					if (callback != null) {
						callback.onOtherLogin();
					}
					HistoryLoginDialog.this.dismiss();
				}
			});
		}
		populateList();

		int width = getPopupWidth();
		int maxContentHeight = 0;
		if (width > 0) {
			maxContentHeight = measureHeight(popupView, width);
		}
		int height = computeMaxPopupHeight(maxContentHeight);
		popupWindow = new PopupWindow(context);
		popupWindow.setContentView(popupView);
		popupWindow.setWidth(width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that touches outside the popup dismiss it; the popup is
		// not focusable, so the dialog keeps input focus.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(false);
		popupWindow.setTouchable(true);
		// Clipping is off so that the upward offset and the height cap can place the popup without
		// the system pulling it back inside the screen.
		popupWindow.setClippingEnabled(false);
		// Catches dismissals the code did not request, such as outside touches, and brings
		// expanded back in line with reality.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (expanded) {
					expanded = false;
					onStateChanged();
				}
			}
		});

		// Any earlier listener pair is removed first so that only one pair is ever registered on
		// the observer.
		if (globalLayoutListener != null && selectedContainer != null) {
			try {
				selectedContainer.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
			} catch (Throwable ignored) {
			}
			globalLayoutListener = null;
		}
		if (scrollChangedListener != null && selectedContainer != null) {
			try {
				selectedContainer.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
			} catch (Throwable ignored) {
			}
			scrollChangedListener = null;
		}

		// On each layout pass of the tree, a showing popup is re-measured and re-anchored so that
		// it follows size or position changes of the header.
		globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (popupWindow == null || !popupWindow.isShowing()) {
					return;
				}
				try {
					int w = getPopupWidth();
					int contentHeight = 0;
					if (w > 0) {
						contentHeight = measureHeight(popupView, w);
					}
					int h = computeMaxPopupHeight(contentHeight);
					int y = getPopupYOffset();
					popupWindow.update(selectedContainer, 0, y, w > 0 ? w
							: ViewGroup.LayoutParams.WRAP_CONTENT,
							h > 0 ? h : ViewGroup.LayoutParams.WRAP_CONTENT);
				} catch (Throwable ignored) {
				}
			}
		};
		scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				if (popupWindow == null || !popupWindow.isShowing()) {
					return;
				}
				if (selectedContainer != null) {
					Rect out = new Rect();
					// Once the header is scrolled fully out of view, the popup is closed rather
					// than left floating.
					if (!selectedContainer.getGlobalVisibleRect(out) || out.height() <= 0) {
						hidePopup();
						return;
					}
				}
				try {
					int w = getPopupWidth();
					int contentHeight = 0;
					if (w > 0) {
						contentHeight = measureHeight(popupView, w);
					}
					int h = computeMaxPopupHeight(contentHeight);
					int y = getPopupYOffset();
					popupWindow.update(selectedContainer, 0, y, w > 0 ? w
							: ViewGroup.LayoutParams.WRAP_CONTENT,
							h > 0 ? h : ViewGroup.LayoutParams.WRAP_CONTENT);
				} catch (Throwable ignored) {
				}
			}
		};
		try {
			selectedContainer.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
			selectedContainer.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
		} catch (Throwable ignored) {
		}
	}

	/**
	 * Rebuilds every row from accountList and skips null entries; isLast compares the index with
	 * the list size, so the divider is hidden only at the final list position.
	 */
	private void populateList() {
		if (popupList == null) {
			return;
		}
		popupList.removeAllViews();
		int size = accountList == null ? 0 : accountList.size();
		for (int i = 0; i < size; i++) {
			final UserAccount account = accountList.get(i);
			if (account == null) {
				continue;
			}
			View item = createItemView(account, i == size - 1);
			popupList.addView(item);
		}
		if (popupScroll != null) {
			// Posted so that the scroll reset runs after the new rows have been laid out.
			popupScroll.post(new Runnable() {
				@Override
				public void run() {
					popupScroll.scrollTo(0, 0);
				}
			});
		}
	}

	private View createItemView(final UserAccount account, boolean isLast) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Each row is inflated from its own layout; tapping its info area selects the account and
		// tapping its delete area removes it.
		View v = inflater.inflate(ResourceUtil.getLayoutId("wd_history_login_item", context), null);
		ImageView icon = v.findViewById(ResourceUtil.getViewId("hl_item_icon", context));
		TextView name = v.findViewById(ResourceUtil.getViewId("hl_item_account", context));
		TextView time = v.findViewById(ResourceUtil.getViewId("hl_item_time", context));
		RelativeLayout info = v.findViewById(ResourceUtil.getViewId("hl_item_root_rl", context));
		RelativeLayout delete = v.findViewById(ResourceUtil.getViewId("hl_item_delete_rl", context));
		View divider = v.findViewById(ResourceUtil.getViewId("hl_item_divider", context));

		icon.setImageResource(getIconResource(account.getChannelType()));
		name.setText(formatAccountName(account.getChannelType(),
				account.getUserName(),
				account.getUserId()));
		time.setText(formatLastLogin(account.getLoginTime()));
		if (isLast && divider != null) {
			divider.setVisibility(View.GONE);
		} else if (divider != null) {
			divider.setVisibility(View.VISIBLE);
		}

		if (info != null) {
			info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Selecting a row makes it current, persists it as the last selection,
					// refreshes the header and closes the list.
					currentAccount = account;
					LoginHistoryManager.getInstance().setLastSelectedAccount(currentAccount);
					bindCurrentAccount();
					hidePopup();
				}
			});
		}
		if (delete != null) {
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The match is found with isSameAccount and not by reference, so an equal but
					// separate instance in the local list is still removed.
					LoginHistoryManager.getInstance().removeAccount(account);
					int idx = -1;
					for (int i = 0; i < accountList.size(); i++) {
						if (accountList.get(i).isSameAccount(account)) {
							idx = i;
							break;
						}
					}
					if (idx >= 0) {
						accountList.remove(idx);
					}
					// If the deleted account was current, the first remaining account takes over,
					// or null when none are left, and the change is persisted.
					if (currentAccount != null && currentAccount.isSameAccount(account)) {
						currentAccount = accountList.isEmpty() ? null : accountList.get(0);
						LoginHistoryManager.getInstance().setLastSelectedAccount(currentAccount);
						bindCurrentAccount();
					}
					// Deleting the final account leaves nothing to choose, so the flow moves on to
					// the other-login callback, guarded by otherLoginPending like the buttons.
					if (accountList.isEmpty()) {
						if (callback != null && !otherLoginPending) {
							otherLoginPending = true;
							callback.onOtherLogin();
						}
						HistoryLoginDialog.this.dismiss();
						return;
					}
					// With one account left the list no longer opens, so it is collapsed before
					// the rows are rebuilt.
					if (accountList.size() < 2 && expanded) {
						hidePopup();
					}
					populateList();
				}
			});
		}

		ViewGroup.LayoutParams lp = v.getLayoutParams();
		// Rows take the header row's height so that list entries line up with it, falling back to
		// 76 dp before the header has been laid out.
		int rowHeight = getRowHeight();
		if (rowHeight <= 0) {
			rowHeight = DensityUtil.dp2px(context, 76.0f);
		}
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight);
		} else {
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = rowHeight;
		}
		v.setLayoutParams(lp);
		return v;
	}

	/**
	 * Returns 0 unless the header row is attached and has a positive height.
	 */
	private int getRowHeight() {
		if (selectedRow != null && selectedRow.isAttachedToWindow() && selectedRow.getHeight() > 0) {
			return selectedRow.getHeight();
		}
		return 0;
	}

	private int getIconForType(int channelType) {
		return getIconResource(UserAccount.resolveChannelType(channelType, null));
	}

	/**
	 * context is preferred and activity is the fallback; 0 is returned when neither is available.
	 * Channel types other than phone and third party get the account icon.
	 */
	private int getIconResource(int channelType) {
		Context resContext = context;
		if (resContext == null) {
			resContext = activity;
		}
		if (resContext == null) {
			return 0;
		}
		switch (channelType) {
			case UserAccount.TYPE_PHONE:
				return ResourceUtil.getDrawableId("wd_ic_history_phone_placeholder", resContext);
			case UserAccount.TYPE_THIRD_PARTY:
				return ResourceUtil.getDrawableId("wd_ic_history_tap_placeholder", resContext);
			case UserAccount.TYPE_ACCOUNT:
			default:
				return ResourceUtil.getDrawableId("wd_ic_history_account_placeholder", resContext);
		}
	}

	/**
	 * Masking depends on the trimmed length: up to 4 characters are returned as they are, 5 to 7
	 * keep the first character and the last two ("12345" becomes "1****45"), and longer values
	 * keep the first three and the last four ("12345678901" becomes "123****8901").
	 */
	private String maskPhone(String phone) {
		if (TextUtils.isEmpty(phone)) {
			return "";
		}
		String p = phone.trim();
		if (p.length() <= 4) {
			return p;
		}
		if (p.length() <= 7) {
			return p.substring(0, 1) + "****" + p.substring(p.length() - 2);
		}
		return p.substring(0, 3) + "****" + p.substring(p.length() - 4);
	}

	/**
	 * Non-positive times and any formatting or resource failure give an empty string; otherwise
	 * the day, in the default locale, is inserted into the hl_last_login string.
	 */
	private String formatLastLogin(long millis) {
		if (millis <= 0) {
			return "";
		}
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			String date = sdf.format(new Date(millis));
			return context.getString(ResourceUtil.getStringId("hl_last_login", context), date);
		} catch (Throwable e) {
			return "";
		}
	}

	/**
	 * Falls back from the container width to the row width; WRAP_CONTENT is negative, so callers
	 * that test for width > 0 treat it as "no width known".
	 */
	private int getPopupWidth() {
		if (selectedContainer != null && selectedContainer.getWidth() > 0) {
			return selectedContainer.getWidth();
		}
		if (selectedRow != null && selectedRow.getWidth() > 0) {
			return selectedRow.getWidth();
		}
		return ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	private int getPopupYOffset() {
		if (selectedContainer == null) {
			return 0;
		}
		int overlap = selectedContainer.getHeight();
		return -overlap;
	}

	/**
	 * A height of UNSPECIFIED yields the full natural height of the content at the given width; 0
	 * is returned on failure.
	 */
	private int measureHeight(View view, int width) {
		if (view == null) {
			return 0;
		}
		try {
			int mw = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
			int mh = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			view.measure(mw, mh);
			return view.getMeasuredHeight();
		} catch (Throwable e) {
			return 0;
		}
	}

	/**
	 * The cap is the screen height minus the row's top on screen minus GAP_DP. Example: a screen
	 * 2340 px tall, the row top at 900 and density 3 give 2340-900-60 = 1380, so content 1500 px
	 * tall is cut to 1380 and scrolls. Without a usable cap the content height is returned, or
	 * WRAP_CONTENT when that is not positive.
	 */
	private int computeMaxPopupHeight(int contentHeight) {
		if (activity == null) {
			return contentHeight > 0 ? contentHeight : ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		try {
			int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
			int topY = getScreenLocation()[1];
			int maxHeight = screenHeight - topY - DensityUtil.dp2px(activity, GAP_DP);
			if (maxHeight <= 0) {
				return contentHeight > 0 ? contentHeight : ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			if (contentHeight <= 0) {
				return maxHeight;
			}
			return Math.min(contentHeight, maxHeight);
		} catch (Throwable e) {
			return contentHeight > 0 ? contentHeight : ViewGroup.LayoutParams.WRAP_CONTENT;
		}
	}

	/**
	 * Matches a trimmed string of exactly 11 digits that starts with 1.
	 */
	private boolean isPhoneNumber(String text) {
		if (TextUtils.isEmpty(text)) {
			return false;
		}
		return text.trim().matches("^1\\d{10}$");
	}

	/**
	 * The checks run in order: a phone-like user name is masked, a missing id falls back to the
	 * user name or an empty string, and otherwise the id is shown behind a fixed prefix chosen by
	 * channel type.
	 */
	private String formatAccountName(int channelType, String apiUserName, String apiUserId) {
		if (isPhoneNumber(apiUserName)) {
			return maskPhone(apiUserName);
		}
		if (TextUtils.isEmpty(apiUserId)) {
			return TextUtils.isEmpty(apiUserName) ? "" : apiUserName;
		}
		if (channelType == UserAccount.TYPE_THIRD_PARTY) {
			return "TAP-" + apiUserId;
		}
		return "ACME-" + apiUserId;
	}

	private void onStateChanged() {
	}
}
