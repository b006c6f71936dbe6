/*
 * Base for page objects that behave like Android fragments inside one SDK activity: each owns a
 * root view, a child YTSFragmentManager, a LifecycleRegistry and a ViewModelStore. The owning
 * manager drives the calls: attach reports created and started, onShow resumed, onHide paused, and
 * onFinish stopped and destroyed, then clears the ViewModelStore. Events go out only through the
 * ReportFragment callbacks set by setLifecycleCallbacks. Show, hide and finish reach the child
 * manager first, so nested pages follow their parent.
 */
package com.norrazo.plugin.libs.framework.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.norrazo.plugin.core.api.SDK007;
import com.norrazo.plugin.libs.framework.lifecycle.Lifecycle;
import com.norrazo.plugin.libs.framework.lifecycle.LifecycleCallbackOwner;
import com.norrazo.plugin.libs.framework.lifecycle.LifecycleOwner;
import com.norrazo.plugin.libs.framework.lifecycle.LifecycleRegistry;
import com.norrazo.plugin.libs.framework.lifecycle.ReportFragment;
import com.norrazo.plugin.libs.framework.viewmodel.ViewModelStore;
import com.norrazo.plugin.libs.framework.viewmodel.ViewModelStoreOwner;

/**
 * 事件分发和布局显示尽在Fragment处理
 */
public class YTSFragment implements View.OnTouchListener, LifecycleOwner, ViewModelStoreOwner, LifecycleCallbackOwner {

    /**
     * Set from SDK007's current activity in attach, and in setView when the view is non-null.
     */
    protected Context mContext;
    private View mView;
    /**
     * Manager holding this page; it is null until setFragmentLayoutManager runs, so show and both
     * finish overloads need it set first.
     */
    private YTSFragmentManager fragmentLayoutManager;
    /**
     * True from onShow until the next onHide or onFinish.
     */
    private boolean showing;
    private boolean added;

    private OnNextFocusViewListener onNextFocusViewListener;
    private String tag;//记录当前fragmentTag
    private ViewModelStore mViewModelStore;
    private final LifecycleRegistry mLifecycleRegistry;
    private ViewModelStoreOwner commonStoreOwner;
    private ReportFragment.LifecycleCallbacks lifecycleCallbacks;
    private YTSFragmentManager ytsFragmentManager;//每个fragment都有一个childFm

    /**
     * The child manager, registry and store are created here, so their getters don't return null;
     * ReportFragment then gets to hook this owner.
     */
    public YTSFragment() {
        ytsFragmentManager = new YTSFragmentManager();
        mLifecycleRegistry = new LifecycleRegistry(this);
        mViewModelStore = new ViewModelStore();
        ReportFragment.injectIfNeededIn(this);
    }

    /**
     * Reports created, then started; with no callbacks installed it does nothing, so an attach
     * before setLifecycleCallbacks reports no events.
     */
    private void initLifeCycle() {
        if (lifecycleCallbacks != null) {
            lifecycleCallbacks.onActivityCreated(this, null);
            lifecycleCallbacks.onActivityStarted(this);
        }
    }

    /**
     * 模仿fragment生命周期方法
     * <p>
     * onAttach
     */
    protected void attach(Context context) {
        mContext = SDK007.getInstance().getActivity();
        initLifeCycle();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /**
     * Registers this page as the root's touch listener so onTouch absorbs touches; an override
     * must call super to keep that.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.setOnTouchListener(this);
    }

    /**
     * 是否已经被加入到当前Activity
     */
    public boolean isAdded() {
        return added;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }

    public void setView(View view) {
        this.mView = view;
        if (mView != null) {
            mContext = SDK007.getInstance().getActivity();
        }
    }

    public View getView() {
        return mView;
    }

    public YTSFragmentManager getChildFragmentManager() {
        return ytsFragmentManager;
    }

    @Override
    public void setLifecycleCallbacks(ReportFragment.LifecycleCallbacks lifecycleCallbacks) {
        this.lifecycleCallbacks = lifecycleCallbacks;
    }

    public void show(YTSFragment fragment) {
        getFragmentLayoutManager().show(fragment);
    }

    public void setOnNextFocusViewListener(OnNextFocusViewListener onNextFocusViewListener) {
        this.onNextFocusViewListener = onNextFocusViewListener;
    }

    public OnNextFocusViewListener getOnNextFocusViewListener() {
        return onNextFocusViewListener;
    }

    public void finish() {
        getFragmentLayoutManager().finish(this);
    }

    public void finish(Class fragmentClass) {
        getFragmentLayoutManager().finish(fragmentClass);
    }

    /**
     * Children are told before this page reports resumed.
     */
    public void onShow() {
        showing = true;
        getChildFragmentManager().onShow();
        if (lifecycleCallbacks != null) {
            lifecycleCallbacks.onActivityResumed(this);
        }
    }

    public void onHide() {
        showing = false;
        getChildFragmentManager().onHide();
        if (lifecycleCallbacks != null) {
            lifecycleCallbacks.onActivityPaused(this);
        }
    }

    /**
     * Stopped always comes before destroyed, and the store is cleared last, after the destroyed
     * callback, whether or not callbacks are installed.
     */
    public void onFinish() {
        showing = false;
        getChildFragmentManager().onFinish();
        //销毁
        if (lifecycleCallbacks != null) {
            lifecycleCallbacks.onActivityStopped(this);
            lifecycleCallbacks.onActivityDestroyed(this);
        }
        mViewModelStore.clear();
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * 返回首个获取焦点的View，默认为根View
     */
    public View getFirstFocusView() {
        // The default is the root view, which is null until setView.
        return mView;
    }

    public YTSFragmentManager getFragmentLayoutManager() {
        return fragmentLayoutManager;
    }

    public void setFragmentLayoutManager(YTSFragmentManager fragmentLayoutManager) {
        this.fragmentLayoutManager = fragmentLayoutManager;
    }

    /**
     * 用于拦截BackPress
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Returning true keeps touches on the root from reaching views stacked below this page.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 消费所有触屏事件
        return true;
    }

    //Activity 响应分发键选择判断到是此页面是否处理此按钮的监听
    public boolean needNextFocusView(View view, int keyCode) {
        return false;
    }

    //Activity 进入到此Fragment是，寻找焦点view
    public boolean requestTargetFocus() {
        return false;
    }

    //    LifecycleOwner
    @Override
    public Lifecycle getLifecycle() {
        return mLifecycleRegistry;
    }

    //    ViewModelStoreOwner
    @Override
    public ViewModelStore getViewModelStore() {
        return mViewModelStore;
    }

    /**
     * Kept apart from this page's own store; it is only held here so callers can share a
     * ViewModelStoreOwner.
     */
    public void setCommonStoreOwner(ViewModelStoreOwner commonStoreOwner) {
        this.commonStoreOwner = commonStoreOwner;
    }

    public ViewModelStoreOwner getCommonStoreOwner() {
        return commonStoreOwner;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
