/*
 * Shows a paged, pull-to-refresh list of agents for the user id passed in the fragment arguments,
 * and on a tap asks the server what the current user may do with that agent. Pull-down reloads
 * page 1, and pull-up loads the next page or repeats the last failed page while retryPending is
 * set. showAgents either replaces the list (page 1) or appends to it. A tap from a logged-in user
 * stores agentId and posts an info request, and handleAgentAction turns the returned status into
 * the detail screen, a toast or one of three dialogs. The charge dialog's callback uses the stored
 * agentId to post a charge and opens the detail screen on success. Every network callback switches
 * to the UI thread and returns early once the fragment has no activity.
 */
package com.ralrovel.spzs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralrovel.spzs.AppContext;
import com.ralrovel.spzs.R;
import com.ralrovel.spzs.activity.index.BaseFragment;
import com.ralrovel.spzs.adapter.AgentListAdapter;
import com.ralrovel.spzs.model.Agent;
import com.ralrovel.spzs.model.LoginManager;
import com.ralrovel.spzs.model.UserInfo;
import com.ralrovel.spzs.net.HttpClient;
import com.ralrovel.spzs.util.DeviceUtils;
import com.ralrovel.spzs.util.Logger;
import com.ralrovel.spzs.view.ChargeDialog;
import com.ralrovel.spzs.view.LoadingDialog2;
import com.ralrovel.spzs.view.PromptDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代理信息列表 Fragment
 */
public class EnterpriseIntentFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private View rootView = null;
    private PullToRefreshListView listView = null;
    // data source
    private List<Agent> agents = null;
    private AgentListAdapter adapter = null;
    private LayoutInflater inflater = null;
    private int userId = -1;
    /**
     * Starts at -1 and becomes 1 only after a page-1 response is shown, or the failed page number
     * after a failure; pull-up pre-increments it.
     */
    private int page = -1;
    /**
     * Set in onCreateView before loadData runs, so loadData can call initData only after rootView
     * and listView exist.
     */
    private boolean isViewCreated;
    /**
     * Cleared by the first list response, success or failure, so later loadData calls no longer
     * rerun initData.
     */
    private boolean needsDataLoad = true;
    private LoadingDialog2 agentLoadingDialog = null;
    private ChargeDialog chargeDialog = null;
    private PromptDialog tipDialog = null;
    private UserInfo userInfo = null;
    private AppContext appContext = null;
    /**
     * Set after a failed load of a page above 1, or of any page while the list is still empty;
     * pull-up then requests page again instead of page + 1.
     */
    private boolean retryPending = false;
    /**
     * Id of the last tapped agent; chargeAgent and its success handler read it after the charge
     * dialog closes.
     */
    private int agentId;
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            loadAgents(userId, 1);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Example: page 2 fails, so page stays 2 and retryPending is true; the next pull-up
            // asks for page 2 again, and after that succeeds the following pull-up asks for 3.
            if (retryPending) {
                loadAgents(userId, page);
            } else {
                loadAgents(userId, ++page);
            }
        }
    };


    @Override
    protected void initView() {
        super.initView();
        // The dialogs are built here because handleAgentAction shows them for statuses 2 and 9.
        agentLoadingDialog = new LoadingDialog2(getActivity(), R.style.loading_dialog);
        tipDialog = new PromptDialog(getActivity(), R.style.loading_dialog);
        // rootView must already be inflated; onCreateView assigns it before calling initView.
        listView = (PullToRefreshListView) rootView.findViewById(R.id.pulltorefreshListView);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        initPullLabels(listView);
    }

    @Override
    protected void initListener() {
        super.initListener();
        listView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        // Reached through loadData, only when the view exists, the fragment is visible and no list
        // response has arrived yet.
        appContext = (AppContext) getActivity().getApplicationContext();
        userInfo = UserInfo.load(getActivity());
        userId = getArguments().getInt("UserId");
        agents = new ArrayList<>();
        // load
        showLoading();
        // Page 1 goes through the replace branch of showAgents, which creates the adapter.
        loadAgents(userId, 1);

        // 充值dialog
        chargeDialog = new ChargeDialog(getActivity(), R.style.loading_dialog, userInfo);
        // Selecting an amount closes the dialog first, then charges for the agent stored in
        // agentId by onItemClick.
        chargeDialog.setChargeListener(new ChargeDialog.ChargeListener() {
            @Override
            public void onChargeSelected(int goldNum) {
                chargeDialog.dismiss();
                chargeAgent(goldNum);
            }
        });
    }

    /**
     * 收费 打开代理信息
     *
     * @param goldNum 金额
     */
    private void chargeAgent(int goldNum) {
        // Same body shape as the other requests: a "Param" object plus "ClientInfo"; a
        // JSONException is only printed and the request is still sent.
        JSONObject object = new JSONObject();
        JSONObject param = new JSONObject();
        try {
            param.put("UserId", userInfo.getUserId());
            param.put("MsgID", agentId);
            param.put("GoldNum", goldNum);
            object.put("Param", param);
            object.put("ClientInfo", "Android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.getInstance().post("http://www.service.example/Ashx/IWebService.ashx?method=AgentCharging", object, new HttpClient.ResponseCallback() {
            @Override
            public void onFailure(final String msg) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // An empty or null server message falls back to the deduction_failed
                        // string.
                        if (TextUtils.isEmpty(msg)) {
                            showShortToast(
                                    getString(R.string.deduction_failed));
                        } else {
                            showShortToast(msg);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(JSONObject object) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // The success body is not read; the detail screen gets the agent id and
                        // current user id in the "AgentInfo" bundle, the same extras as status 1
                        // in handleAgentAction.
                        Intent intent = new Intent(getActivity(), AgentInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("Id", agentId);
                        bundle.putInt("UserId", userInfo.getUserId());
                        intent.putExtra("AgentInfo", bundle);
                        startActivity(intent);
                    }
                });
            }
        });
    }

    @Override
    protected void loadData() {
        super.loadData();
        // visible comes from BaseFragment; all three flags must hold before the first load starts.
        if (isViewCreated && visible && needsDataLoad) {
            initData();
        }
    }

    /**
     * 加载正式代理
     *
     * @param userId 用户id
     * @param page   页码
     */
    private void loadAgents(final int userId, final int page) {
        HttpClient.getInstance().post("http://www.service.example/Ashx/IWebService.ashx?method=AgentList", buildListParams(userId, page), new HttpClient.ResponseCallback() {
            @Override
            public void onFailure(final String msg) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showShortToast(msg);
                        // Stops the pull indicator even on failure so the user can pull again.
                        listView.onRefreshComplete();
                        needsDataLoad = false;
                        // Example: with agents already shown, a failed pull-down (page 1) leaves
                        // retryPending and page unchanged, so pull-up still moves on to the next
                        // page.
                        if (page > 1 || agents.isEmpty()) {
                            retryPending = true;
                            EnterpriseIntentFragment.this.page = page;
                        }
                        hideLoading();
                    }
                });
            }

            @Override
            public void onSuccess(final JSONObject object) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        needsDataLoad = false;
                        retryPending = false;
                        // Rendered before the loading dialog is hidden; page is the requested page
                        // captured by this call, not the field.
                        showAgents(page, object);
                        hideLoading();
                    }
                });
            }
        });
    }

    /**
     * 展示代理信息
     *
     * @param page   页码
     * @param object 接口返回JSON数据
     */
    private void showAgents(int page, JSONObject object) {
        // Page 1 replaces the contents and builds a fresh adapter, then resets page so the next
        // pull-up asks for 2.
        if (page == 1) {
            agents.clear();
            agents.addAll(Agent.parseList(object));
            adapter = new AgentListAdapter(inflater, agents);
            listView.setAdapter(adapter);
            listView.onRefreshComplete();
            EnterpriseIntentFragment.this.page = 1;
        } else {
            agents.addAll(Agent.parseList(object));
            // The adapter is null when an appended page arrives before any page-1 response has
            // built one.
            if (adapter == null) {
                adapter = new AgentListAdapter(inflater, agents);
                listView.setAdapter(adapter);
                listView.onRefreshComplete();
            } else {
                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, and the inflater is kept for the adapters built in
        // showAgents.
        rootView = inflater.inflate(R.layout.fragment_enterprise_intent, null);
        this.inflater = inflater;
        isViewCreated = true;
        initView();
        initListener();
        loadData();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The login screen opens only when both LoginManager and the stored UserInfo report no
        // login.
        if (!LoginManager.getInstance().isLogin() && !userInfo.isLogin()) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else {
            // UserInfo is reloaded so that a login made since initData is reflected in the
            // request.
            userInfo = UserInfo.load(getActivity());
            showLoading();
            // The list index is position minus one, skipping the pull-to-refresh list's leading
            // header row.
            agentId = agents.get(position - 1).getId();
            loadAgentInfo(agentId, userInfo.getUserId());
        }
    }


    /**
     * 根据服务器返回类型进行相应的操作
     *
     * @param agent 代理类
     * @param id    代理id
     */
    private void handleAgentAction(Agent agent, int id) {
        // Status 1 opens details, 2 shows the loading dialog, 3 to 7 show toasts, 8 the charge
        // dialog and 9 the prompt dialog; any other value does nothing.
        int type = agent.getStatus();
        Logger.log("=======++++++>", type + "");
        switch (type) {
            case 1:
                Intent intent = new Intent(getActivity(), AgentInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("Id", id);
                bundle.putInt("UserId", userInfo.getUserId());
                intent.putExtra("AgentInfo", bundle);
                startActivity(intent);
                break;
            case 2:
                agentLoadingDialog.show();
                break;
            case 3: // 没有登录
                showLongToast("您还没有登陆！");
                break;
            case 4: // 高级会员
                showLongToast("您正在查看高级会员的代理信息，七天后可看！");
                break;
            case 5:
                showLongToast("您没有权限查看该信息！");
                break;
            case 6: // 普通会员
                showLongToast("您正在查看普通会员的代理信息，三天后可看！");
                break;
            case 7: // 查询条数到最多
                showLongToast("您当天可查看信息的条数已达到上限！");
                break;
            case 8:
                // The charge dialog's listener, set in initData, then calls chargeAgent with the
                // selected amount.
                chargeDialog.show();
                break;
            case 9:
                tipDialog.show();
                break;
        }
    }

    /**
     * 构建代理列表请求参数
     *
     * @param userId 用户ID
     * @param page   页码
     * @return Json对象
     */
    private JSONObject buildListParams(int userId, final int page) {
        JSONObject object = new JSONObject();
        JSONObject param = new JSONObject();
        try {
            // The list filters are fixed: empty AgentType, TimeType 0 and 10 items per page.
            param.put("AgentType", "");
            param.put("TimeType", 0);
            param.put("UserId", userId);
            param.put("Page", page);
            param.put("Size", 10);
            object.put("Param", param);
            object.put("ClientInfo", "Android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * 加载代理信息
     *
     * @param agentId 代理ID
     * @param userId  用户ID
     */
    private void loadAgentInfo(final int agentId, int userId) {
        HttpClient.getInstance().post("https://www.service.example/Ashx/IWebService.ashx?method=AgentInfo", buildInfoParams(agentId, userId), new HttpClient.ResponseCallback() {
            @Override
            public void onFailure(final String msg) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        showShortToast(msg);
                    }
                });
            }

            @Override
            public void onSuccess(final JSONObject object) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // agentId here is the final parameter captured when the request was made,
                        // not the field.
                        Agent agent = Agent.parse(object);
                        handleAgentAction(agent, agentId);
                    }
                });
            }
        });
    }

    /**
     * 构建请求参数
     *
     * @param id     代理id
     * @param userId 用户id
     * @return Json对象
     */
    private JSONObject buildInfoParams(int id, int userId) {
        JSONObject object = new JSONObject();
        JSONObject param = new JSONObject();
        try {
            param.put("Id", id);
            param.put("UserId", userId);
            // The device IMEI is sent along with the agent and user ids.
            param.put("Imei", DeviceUtils.getImei(getContext()));
            object.put("Param", param);
            object.put("ClientInfo", "Android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.log("=====+++>", object.toString());
        return object;
    }
}
