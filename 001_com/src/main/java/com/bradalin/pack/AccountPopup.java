/*
 * Shows saved login accounts in a drop-down list anchored to a view, reports the chosen account to
 * a Listener, and lets each row delete its own account. The constructor builds the ListView, its
 * PopupWindow and an inner adapter once. All three read the same accounts list through the held
 * reference, so deleting a row edits that list directly. show toggles the window and release tears
 * everything down, after which show only posts its event.
 */
package com.bradalin.pack;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradalin.gamesdk.framework.xbus.Bus;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class AccountPopup {
    private Context context = null;
    private int width = 0;
    private PopupWindow popupWindow;
    private AccountAdapter adapter;
    private ListView listView;
    private Listener listener;
    /**
     * Shared by the click handlers and the adapter. Deleted rows are removed from it in place.
     */
    private LinkedList<LoginAccount> accounts;

    public AccountPopup(Context context, int width, LinkedList<LoginAccount> accounts, Listener listener) {
        this.context = context;
        this.accounts = accounts;
        initPopup(width, listener);
    }

    private void initPopup(int width, Listener listener) {
        this.width = width;
        this.listener = listener;
        this.listView = new ListView(this.context);
        this.listView.setVerticalScrollBarEnabled(false);
        this.listView.setCacheColorHint(Color.WHITE);
        this.listView.setFocusable(false);
        // The transparent selector hides the pressed-row highlight, and rows are split by a
        // one-pixel divider.
        this.listView.setDivider(new ColorDrawable(Color.parseColor("#CCCCCC")));
        this.listView.setDividerHeight(1);
        this.listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        this.listView.setBackgroundResource(ResourceUtil.getDrawableId("wd_pop_bg", this.context));
        // A tap passes the list entry itself at that position to the listener, then closes the
        // popup, which also fires the dismiss listener set below.
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (AccountPopup.this.listener != null) {
                    AccountPopup.this.listener.onAccountSelected(accounts.get(position));
                }
                if (AccountPopup.this.popupWindow != null) {
                    AccountPopup.this.popupWindow.dismiss();
                }
            }
        });

        // A long press acts exactly like a tap and returns true, so the event is consumed.
        this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (AccountPopup.this.listener != null) {
                    AccountPopup.this.listener.onAccountSelected(accounts.get(position));
                }
                if (AccountPopup.this.popupWindow != null) {
                    AccountPopup.this.popupWindow.dismiss();
                }
                return true;
            }
        });

        // Height wraps the rows and width is the caller's value. With the empty background
        // drawable, outside touches can close the window.
        this.popupWindow = new PopupWindow(this.listView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.popupWindow.setBackgroundDrawable(new ColorDrawable());
        this.popupWindow.setFocusable(true);
        this.popupWindow.setTouchable(true);
        this.popupWindow.setOutsideTouchable(true);
        this.adapter = new AccountAdapter();
        this.listView.setAdapter(this.adapter);
        this.adapter.notifyDataSetChanged();
        // Every close, whether from a selection, an outside touch, show or release, is forwarded
        // to the listener's onDismiss.
        this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                if (AccountPopup.this.listener != null) {
                    AccountPopup.this.listener.onDismiss();
                }
            }
        });
    }

    /**
     * Posts the account_list_auth event on every call, even after release. If there is at least
     * one account and the window is hidden, it drops down below v. Otherwise, when the window is
     * already showing or the list is null or empty, it dismisses.
     */
    public void show(View v) {
        Map<String, Object> params = new HashMap<>();
        Bus.getDefault().post(NamedParams.of("account_list_auth", params));
        if (this.popupWindow == null) {
            return;
        }
        if (null != this.accounts && this.accounts.size() != 0 && !this.popupWindow.isShowing()) {
            this.popupWindow.showAsDropDown(v);
        } else {
            this.popupWindow.dismiss();
        }
    }

    /**
     * Dismisses a visible window and drops every reference. It is also called by the adapter when
     * the last account is deleted.
     */
    public void release() {
        if (this.popupWindow != null) {
            if (this.popupWindow.isShowing()) {
                this.popupWindow.dismiss();
            }
            this.popupWindow = null;
        }
        this.context = null;
        this.listView = null;
        this.adapter = null;
        this.listener = null;
        this.accounts = null;
    }

    public interface Listener {
        void onAccountSelected(LoginAccount loginAccount);
        void onDismiss();
    }

    /**
     * Reads the outer accounts list directly, and each row's id is simply its position.
     */
    public class AccountAdapter extends BaseAdapter {

        public class ViewHolder {
            private TextView nameView;
            private ImageView delView;

            private ViewHolder() {
            }
        }

        private AccountAdapter() {
        }

        public int getCount() {
            return accounts.size();
        }

        public Object getItem(int position) {
            return accounts.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled with a ViewHolder kept in the view's tag, so the name and delete views
         * are looked up only when a row is first inflated.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (null == convertView) {
                convertView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("wd_pop_item_view", context),
                        null);

                holder = new ViewHolder();
                holder.nameView = convertView.findViewById(ResourceUtil.getViewId("name_tv", context));
                holder.delView = convertView.findViewById(ResourceUtil.getViewId("del_img", context));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.nameView.setText(accounts.get(position).getUserName());
            // Deleting removes the account from storage and clears the last-login value when it
            // belongs to the current user. It then removes the row from the list and refreshes,
            // and deleting the final entry releases the whole popup.
            holder.delView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserAccountHelper.removeUser(accounts.get(position));
                    LoginAccount info = UserAccountHelper.getCurrentUser();
                    if (info != null && !accounts.isEmpty()) {
                        String id = info.getUserId();
                        if (id.equals(accounts.get(position).getUserId())) {
                            SdkConfig.setLastLogin("");
                        }
                    }

                    accounts.remove(position);
                    AccountAdapter.this.notifyDataSetChanged();

                    if (accounts.isEmpty()) {
                        AccountPopup.this.release();
                    }
                }
            });
            return convertView;
        }
    }
}
