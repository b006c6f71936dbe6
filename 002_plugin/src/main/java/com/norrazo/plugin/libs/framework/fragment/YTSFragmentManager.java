/*
 * Keeps a stack of YTSFragment pages in a LinkedList whose last element is the top, and drives
 * each page's view and callbacks. show attaches a new page's view to the current activity's
 * content container, or moves an already added page to the top. It then hides the old top and
 * calls onShow on the new one. finish removes a page and, if that page was on top, shows the page
 * beneath again. onShow and onHide pass the host's visibility on to the top page, and onFinish
 * tears every page down from the top.
 */
package com.norrazo.plugin.libs.framework.fragment;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrazo.plugin.core.api.SDK007;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 伪 Fragment 栈：页面的 View 加到当前 Activity 的 content 中，只有栈顶页面可见
 */
public class YTSFragmentManager {
    private final LinkedList<YTSFragment> fragments = new LinkedList<>();

    public void show(YTSFragment fragment) {
        if (!fragment.isAdded()) {
            Activity activity = SDK007.getInstance().getActivity();
            ViewGroup container = activity.findViewById(android.R.id.content);
            fragment.setFragmentLayoutManager(this);
            fragment.attach(activity);
            View view = fragment.onCreateView(LayoutInflater.from(activity), container, null);
            fragment.setView(view);
            // A page without a view still joins the stack; setVisible skips null views.
            if (view != null) {
                container.addView(view);
                fragment.onViewCreated(view, null);
            }
            fragment.setAdded(true);
        } else {
            // An added page keeps its view in the container and is only taken out here, so the add
            // below puts it on top once instead of listing it twice.
            fragments.remove(fragment);
        }
        if (!fragments.isEmpty()) {
            setVisible(fragments.getLast(), false);
            fragments.getLast().onHide();
        }
        fragments.add(fragment);
        setVisible(fragment, true);
        fragment.onShow();
    }

    public void finish(YTSFragment fragment) {
        // Read before the removal, because afterwards getLast already returns the page beneath.
        boolean top = !fragments.isEmpty() && fragments.getLast() == fragment;
        // A page that is not in the stack is ignored, so a second finish of the same page does
        // nothing.
        if (!fragments.remove(fragment)) {
            return;
        }
        remove(fragment);
        if (top && !fragments.isEmpty()) {
            setVisible(fragments.getLast(), true);
            fragments.getLast().onShow();
        }
    }

    public void finish(Class fragmentClass) {
        // Walks a copy because finish changes fragments; only pages of exactly this class match,
        // not subclasses.
        for (YTSFragment fragment : new ArrayList<>(fragments)) {
            if (fragment.getClass() == fragmentClass) {
                finish(fragment);
            }
        }
    }

    public void onShow() {
        if (!fragments.isEmpty()) {
            fragments.getLast().onShow();
        }
    }

    public void onHide() {
        if (!fragments.isEmpty()) {
            fragments.getLast().onHide();
        }
    }

    public void onFinish() {
        while (!fragments.isEmpty()) {
            // Pages are removed from the top down, and no page beneath is shown again along the
            // way.
            remove(fragments.removeLast());
        }
    }

    private void remove(YTSFragment fragment) {
        fragment.onFinish();
        View view = fragment.getView();
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        fragment.setAdded(false);
    }

    private void setVisible(YTSFragment fragment, boolean visible) {
        if (fragment.getView() != null) {
            fragment.getView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
