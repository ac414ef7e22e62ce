/*
 * Binds a checkbox to the SpUtils data-collection flag: it starts checked when the flag is
 * non-zero, and every change writes 1 or 0. Only the back button is wired to onNoDoubleClick,
 * which closes the screen.
 */
package com.netease.npsdk.sh.login.gdpr;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.netease.npsdk.sh.customview.BaseActivity;
import com.netease.npsdk.sh.tool.SpUtils;
import com.netease.npsdk.utils.ResourceUtils;

/**
 * Shows and changes the player's data-collection answer.
 */
public class GdprManagerActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "ne_sh_gdpr_manager"));
        findViewById(ResourceUtils.getResourceId(this, "back")).setOnClickListener(this);
        CheckBox collect = findViewById(ResourceUtils.getResourceId(this, "collect"));
        // The state is set before the listener is attached, so loading it does not write the flag
        // back.
        collect.setChecked(SpUtils.getCollectDeclareFlag(this) != 0);
        collect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Unchecking stores 0, so after a later login UserLoginCommon.goOn asks an EU
                // player for the declaration again.
                SpUtils.setCollectDeclareFlag(GdprManagerActivity.this, checked ? 1 : 0);
            }
        });
    }

    @Override
    public void onNoDoubleClick(View view) {
        // Back is the only view that uses this listener, so any such click closes the screen.
        finish();
    }
}
