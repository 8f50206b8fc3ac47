/*
 * Shows a registration role picker. onCreate inflates the layout, then calls initViews, initData
 * and initListeners in that order. Each of four buttons opens RegisterActivity with an integer
 * "roleId" extra, and the return icon closes the screen. Pause and resume are logged and reported
 * to Baidu StatService.
 */
package com.ralrovel.spzs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ralrovel.spzs.R;
import com.ralrovel.spzs.util.Logger;

public class RegSwitcherActivity extends BaseActivity
{
    private String TAG = "RegSwitcherActivity";
    private ImageView returnButton = null;
    private TextView titleView = null;

    private Button manufacturerButton = null;
    private Button yuanCaiLiaoButton = null;
    private Button agentButton = null;
    private Button serverButton = null;

    /**
     * A single listener serves every clickable view and dispatches on the view id, so a new button
     * needs a case here and a setOnClickListener call in initListeners.
     */
    private OnClickListener clickListener = new OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.ivReturn:
                    finish();
                    break;
                // Only this button plays the press-down animation; it starts immediately and
                // startRegister runs without waiting for it to end.
                case R.id.btnManufacturer:
                {
                    Animation anim = AnimationUtils.loadAnimation(RegSwitcherActivity.this, R.anim.anim_action_down);
                    manufacturerButton.setAnimation(anim);
                    anim.startNow();

                    // The role ids are fixed here: manufacturer 1, server 2, yuanCaiLiao 3, agent
                    // 4. Whatever reads "roleId" must use the same mapping.
                    startRegister("roleId", 1);
                }
                break;
                case R.id.btnAgent:
                    startRegister("roleId", 4);
                    break;
                case R.id.btnYuanCaiLiao:
                    startRegister("roleId", 3);
                    break;
                case R.id.btnServer:
                    startRegister("roleId", 2);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds an explicit intent carrying one int extra. It does not call finish, so this screen
     * itself is not closed.
     */
    private void startRegister(String key, int value)
    {
        Intent intent = new Intent(RegSwitcherActivity.this, RegisterActivity.class);
        intent.putExtra(key, value);
        startActivity(intent);
    }

    @Override
    protected void initViews()
    {
        super.initViews();
        returnButton = (ImageView) findViewById(R.id.ivReturn);
        titleView = (TextView) findViewById(R.id.tvTitle);

        manufacturerButton = (Button) findViewById(R.id.btnManufacturer);
        yuanCaiLiaoButton = (Button) findViewById(R.id.btnYuanCaiLiao);
        agentButton = (Button) findViewById(R.id.btnAgent);
        serverButton = (Button) findViewById(R.id.btnServer);
    }

    @Override
    protected void initListeners()
    {
        super.initListeners();
        returnButton.setOnClickListener(clickListener);
        manufacturerButton.setOnClickListener(clickListener);
        yuanCaiLiaoButton.setOnClickListener(clickListener);
        agentButton.setOnClickListener(clickListener);
        serverButton.setOnClickListener(clickListener);
    }

    @Override
    protected void initData()
    {
        super.initData();
        titleView.setText(R.string.title_register);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regswitcher);
        // initData and initListeners dereference the fields assigned by initViews, so calling
        // either of them first would throw a NullPointerException.
        initViews();
        initData();
        initListeners();
    }

    @Override
    public void onPause()
    {
        Logger.log(TAG, "RegSwitcherActivity.onPause()");
        super.onPause();
        // Paired with the StatService.onResume call below, so each visit to this page is reported
        // with a start and an end.
        StatService.onPause(this);
    }

    @Override
    public void onResume()
    {
        Logger.log(TAG, "RegSwitcherActivity.OnResume()");

        super.onResume();
        StatService.onResume(this);
    }
}
