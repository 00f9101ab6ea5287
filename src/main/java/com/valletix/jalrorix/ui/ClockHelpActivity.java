/*
 * Shows a help menu of up to six entries, each visible only when the launching intent sets its
 * boolean extra to true. Tapping an entry calls openHelpItem, which sends that entry's page name,
 * title, button label and target package to ClockHelpDetailActivity. Each entry has a divider that
 * is shown or hidden along with it.
 */
package com.valletix.jalrorix.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.common.app.AbsActivity;

public class ClockHelpActivity extends AbsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every flag defaults to false, so an intent without extras leaves all entries and
        // dividers hidden.
        Intent intent = getIntent();
        boolean showMiui = intent.getBooleanExtra("miui", false);
        boolean showQiHoo = intent.getBooleanExtra("qihoo", false);
        boolean showBaidu = intent.getBooleanExtra("baidu", false);
        boolean showTencent = intent.getBooleanExtra("tencent", false);
        boolean showLBE = intent.getBooleanExtra("lbe", false);
        boolean showLieBao = intent.getBooleanExtra("liebao", false);
        setTitle("闹钟帮助");
        // themeColor comes from AbsActivity and becomes the solid background of the action bar.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(themeColor));
        setContentView(R.layout.activity_clock_help);
        View item1 = findViewById(R.id.item1);
        View divider1 = findViewById(R.id.divider1);
        // The divider and the entry share one flag, so a hidden entry leaves no stray separator
        // behind.
        divider1.setVisibility(showMiui ? View.VISIBLE : View.GONE);
        item1.setVisibility(showMiui ? View.VISIBLE : View.GONE);
        // A listener is attached even to hidden entries; a GONE view receives no taps, so it only
        // fires when the flag was true.
        item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHelpItem("help_miui", "MIUI系统帮助页", "打开安全中心", "com.miui.securitycenter");
            }
        });

        View item2 = findViewById(R.id.item2);
        View divider2 = findViewById(R.id.divider2);
        divider2.setVisibility(showQiHoo ? View.VISIBLE : View.GONE);
        item2.setVisibility(showQiHoo ? View.VISIBLE : View.GONE);
        item2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHelpItem("help_360", "360帮助页", "打开360卫士", "com.qihoo360.mobilesafe");
            }
        });

        View item3 = findViewById(R.id.item3);
        View divider3 = findViewById(R.id.divider3);
        // The layout slots do not follow the order in which the extras are read: slot three uses
        // the "tencent" flag and slot five the "baidu" flag.
        divider3.setVisibility(showTencent ? View.VISIBLE : View.GONE);
        item3.setVisibility(showTencent ? View.VISIBLE : View.GONE);
        item3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHelpItem("help_tencent", "腾讯帮助页", "打开腾讯手机管家", "com.tencent.qqpimsecure");
            }
        });

        View item4 = findViewById(R.id.item4);
        View divider4 = findViewById(R.id.divider4);
        divider4.setVisibility(showLBE ? View.VISIBLE : View.GONE);
        item4.setVisibility(showLBE ? View.VISIBLE : View.GONE);
        item4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHelpItem("help_leb", "LBE帮助页", "打开LBE安全大师", "com.lbe.security");
            }
        });

        View item5 = findViewById(R.id.item5);
        View divider5 = findViewById(R.id.divider5);
        divider5.setVisibility(showBaidu ? View.VISIBLE : View.GONE);
        item5.setVisibility(showBaidu ? View.VISIBLE : View.GONE);
        item5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHelpItem("help_baidu", "百度帮助页", "打开百度卫士", "cn.opda.a.phonoalbumshoushou");
            }
        });

        View item6 = findViewById(R.id.item6);
        View divider6 = findViewById(R.id.divider6);
        divider6.setVisibility(showLieBao ? View.VISIBLE : View.GONE);
        item6.setVisibility(showLieBao ? View.VISIBLE : View.GONE);
        item6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHelpItem("help_liebao", "猎豹帮助页", "打开猎豹清理大师", "com.cleanmaster.mguard_cn");
            }
        });
    }

    /**
     * item becomes the asset file name the detail page loads, title its screen title, menuTitle
     * the text of its action-bar button, and packageName the app that button launches.
     */
    private void openHelpItem(String item, String title, String menuTitle, String packageName) {
        Intent intent = new Intent(this, ClockHelpDetailActivity.class);
        intent.putExtra("item", item);
        intent.putExtra("title", title);
        intent.putExtra("menuTitle", menuTitle);
        intent.putExtra("packageName", packageName);
        startActivity(intent);
    }
}
