/*
 * Base for activities. onCreate runs a fixed sequence: the prepareOnCreate hook, then
 * super.onCreate, then a portrait lock, then the subclass layout, then initView. On every
 * ACTION_DOWN, dispatchTouchEvent walks the view tree to see whether an enabled EditText or
 * special view was hit. If none was, it hides the keyboard and notifies the listener. View models
 * from registerViewModel are tagged with the class name, and onDestroy cancels requests under that
 * same tag. Toasts are shown on the UI thread, and each new one replaces the last.
 */
package com.calvimex.appbase;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.calvimex.appbase.callback.CommonCallback;
import com.calvimex.appbase.network.BaseViewModel;
import com.calvimex.appbase.network.RequestManager;

import java.util.List;

/**
 * 所有Activity的基类，
 * 主要实现：
 *  1.管理软键盘
 *  2.注册ViewModel，并在销毁时取消请求
 *
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * When false, dispatchTouchEvent skips all keyboard handling and only forwards the event.
     */
    public boolean isNeedManageSoftInput = true;
    /**
     * These views count as keyboard-keeping targets, like EditText. A null list means there are
     * none.
     */
    public List<View> specialViews;
    /**
     * Reset on each ACTION_DOWN and set by the tree walk, so it is only meaningful right after
     * that walk.
     */
    public boolean isEditTextTouch = false;
    public CommonCallback<Boolean> touchNotSpecialViewListener;
    public Toast mToast;

    public abstract int getLayoutId();

    public abstract void initView(Bundle savedInstanceState);

    public void prepareOnCreate() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The hook runs before super.onCreate and before any layout exists.
        prepareOnCreate();

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // initView runs after the layout is set, so it can find the inflated views.
        setContentView(getLayoutId());
        initView(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same class-name tag that registerViewModel assigns, so requests from those view
        // models are cancelled here.
        RequestManager.INSTANCE.cancelAllRequest(getClass().getName());
    }

    public <T extends BaseViewModel> T registerViewModel(Class<T> modelClass) {
        T viewModel = ViewModelProviders.of(this).get(modelClass);
        viewModel.setRequestCancelTag(getClass().getName());
        return viewModel;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 根据EditText所在坐标来隐藏软键盘
        if (isNeedManageSoftInput) {
            if (MotionEvent.ACTION_DOWN == ev.getAction()) {
                getCurrentFocus();
                ViewGroup viewGroup = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
                // The walk starts at the layout root, which must be a ViewGroup or this cast
                // throws.
                viewGroup = (ViewGroup)viewGroup.getChildAt(0);
                isEditTextTouch = false;
                isEditTextOrSpecialViewTouch(viewGroup, ev);
                if (!isEditTextTouch) {
                    hideSoftKeyboard();
                    if (touchNotSpecialViewListener != null) {
                        touchNotSpecialViewListener.onNext(true);
                    }
                }
            }
        }

        // The event is always passed on, so the touched view still receives it even after the
        // keyboard is hidden.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with request code 1280 only restores visible system UI and never reaches super.
        if (requestCode == 1280) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 判断ViewGroup下touch位置处是EditText
     * @param viewgroup 最大的ViewGroup
     */
    public final void isEditTextOrSpecialViewTouch(ViewGroup viewgroup, MotionEvent ev){

        for (int i=0 ;i<viewgroup.getChildCount();i++){
            View childView = viewgroup.getChildAt(i);

            if(childView instanceof ViewGroup){ //判断是否有子视图
                // The recursive call's return ends only that level, but the flag stays true, so
                // the caller just keeps scanning siblings.
                isEditTextOrSpecialViewTouch((ViewGroup)childView, ev);
            }else {

                //判断是否在指定的view内
                if (!(childView instanceof EditText) && (specialViews == null || !specialViews.contains(childView))) {
                    continue;
                }

                int[] leftTop = { 0, 0 };
                //获取输入框当前的location位置
                childView.getLocationOnScreen(leftTop);
                int left = leftTop[0];
                int top = leftTop[1];
                int bottom = top + childView.getHeight();
                int right = left + childView.getWidth();
                // Bounds are strict: for a view with left 100 and width 50, x 120 counts, but x
                // 100 or 150 does not.
                if (ev.getRawX() > left && ev.getRawX() < right && ev.getRawY() > top && ev.getRawY() < bottom
                        && childView.isEnabled()) {
                    // 点击的是输入框区域，保留点击EditText的事件
                    isEditTextTouch = true;
                    return;
                }
            }
        }
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftKeyboard(){
        InputMethodManager manager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                0);
    }

    /**
     * 切换软键盘的显示/隐藏
     */
    public void showOrHideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }
    public void showToast(final String message) {
        // Posting to the UI thread lets either overload be called from background threads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mToast == null) {
                    mToast = Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT);
                    mToast.show();
                } else {
                    // Cancelling the previous toast makes the new message appear at once instead
                    // of queueing behind it.
                    mToast.cancel();
                    mToast = Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT);
                    mToast.show();
                }
            }
        });



    }
}
