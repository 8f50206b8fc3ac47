/*
 * Base class for the app's fragments, supplying a typed view lookup, toast and loading-dialog
 * helpers, pull-to-refresh footer labels and empty hooks for subclasses. Visibility hints set the
 * visible flag and call onVisible or onInvisible, and onVisible runs loadData each time the
 * fragment becomes visible.
 */
package com.ralrovel.spzs.activity.index;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ralrovel.spzs.R;
import com.ralrovel.spzs.view.LoadingDialog2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BaseFragment extends Fragment {
    /**
     * Holds the last value passed to setUserVisibleHint so subclasses can check it.
     */
    protected boolean visible;
    private LoadingDialog2 loadingDialog = null;
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
        }
    };

    /**
     * The cast is unchecked and erased, so a wrong type argument throws ClassCastException in the
     * caller where the result is stored, not here; an id not found returns null.
     */
    protected <T extends View> T findView(View root, int id) {
        @SuppressWarnings("unchecked")
        T view = (T) root.findViewById(id);
        return view;
    }

    protected void initData() {
    }

    protected void initView() {
    }

    protected void initListener() {
    }

    protected void loadData() {
    }

    /**
     * Only the end (pull-up) loading layout gets these labels, because the proxy is requested with
     * start false and end true; the pull-down header keeps its own text.
     */
    protected void initPullLabels(PullToRefreshListView refresh) {
        refresh.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载…");
        refresh.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载…");
        refresh.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入…");
    }

    protected void showShortToast(String text) {
        // Skips the toast when the fragment has no host activity, such as before attach or after
        // detach.
        if(getActivity() != null){
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        }
    }

    protected void showLongToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
    }

    protected void showLoading() {
        // A new dialog is built on every call, replacing the one made in onCreate; hideLoading
        // dismisses whichever was created last.
        loadingDialog = new LoadingDialog2(getActivity(), R.style.loading_dialog);
        loadingDialog.setMessage("正在努力加载，请稍等……");
        loadingDialog.show();
    }

    protected void hideLoading() {
        loadingDialog.dismiss();
    }

    /**
     * Calls loadData on every transition to visible, so switching back to a tab reloads it;
     * subclasses override this to change that.
     */
    protected void onVisible(){
        loadData();
    }

    protected void onInvisible(){}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new LoadingDialog2(getActivity(), R.style.loading_dialog);
        loadingDialog.setOnDismissListener(dismissListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the process-wide ImageLoader memory cache, which drops images cached for every
        // screen, not just this fragment.
        ImageLoader.getInstance().clearMemoryCache();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            visible = true;
            onVisible();
        }else{
            visible = false;
            onInvisible();
        }
    }
}
