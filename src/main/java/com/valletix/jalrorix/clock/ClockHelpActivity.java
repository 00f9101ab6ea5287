/*
 * Builds a help menu whose rows appear only when the launching intent sets the matching boolean
 * extra, and whose clicks open a detail screen. onCreate reads six flags, each defaulting to
 * false. For each of six rows it sets the row and its divider to VISIBLE or GONE together and
 * attaches a click listener. Each listener calls openHelpPage with a fixed asset name, page title,
 * menu label and package name, which travel as extras to ClockHelpDetailActivity. No state is kept
 * in fields; everything the detail screen needs goes in its intent.
 */
package com.valletix.jalrorix.clock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.base.ToolbarActivity;

public class ClockHelpActivity extends ToolbarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra counts as false, so an intent with no extras leaves every row and
        // divider hidden.
        Intent intent = getIntent();
        boolean miui = intent.getBooleanExtra("miui", false);
        boolean qihoo = intent.getBooleanExtra("qihoo", false);
        boolean baidu = intent.getBooleanExtra("baidu", false);
        boolean tencent = intent.getBooleanExtra("tencent", false);
        boolean lbe = intent.getBooleanExtra("lbe", false);
        boolean liebao = intent.getBooleanExtra("liebao", false);
        setTitle("闹钟帮助");
        setContentView(R.layout.activity_clock_help);
        View item1 = findViewById(R.id.item1);
        // Row and divider are switched by the same flag, so a hidden row leaves no stray separator
        // line behind.
        findViewById(R.id.divider1).setVisibility(miui?View.VISIBLE:View.GONE);
        item1.setVisibility(miui?View.VISIBLE:View.GONE);
        item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openHelpPage("help_miui", "MIUI系统帮助页", "打开安全中心", "com.miui.securitycenter");
            }
        });
        View item2 = findViewById(R.id.item2);
        findViewById(R.id.divider2).setVisibility(qihoo?View.VISIBLE:View.GONE);
        item2.setVisibility(qihoo?View.VISIBLE:View.GONE);
        item2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openHelpPage("help_360", "360帮助页", "打开360卫士", "com.qihoo360.mobilesafe");
            }
        });
        // Rows are not wired in the order the flags were read: item3 uses the fourth flag read
        // above and item5 uses the third.
        View item3 = findViewById(R.id.item3);
        findViewById(R.id.divider3).setVisibility(tencent?View.VISIBLE:View.GONE);
        item3.setVisibility(tencent?View.VISIBLE:View.GONE);
        item3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openHelpPage("help_tencent", "腾讯帮助页", "打开腾讯手机管家", "com.tencent.qqpimsecure");
            }
        });
        View item4 = findViewById(R.id.item4);
        findViewById(R.id.divider4).setVisibility(lbe?View.VISIBLE:View.GONE);
        item4.setVisibility(lbe?View.VISIBLE:View.GONE);
        item4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openHelpPage("help_leb", "LBE帮助页", "打开LBE安全大师", "com.lbe.security");
            }
        });
        View item5 = findViewById(R.id.item5);
        findViewById(R.id.divider5).setVisibility(baidu?View.VISIBLE:View.GONE);
        item5.setVisibility(baidu?View.VISIBLE:View.GONE);
        item5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openHelpPage("help_baidu", "百度帮助页", "打开百度卫士", "cn.opda.a.phonoalbumshoushou");
            }
        });
        View item6 = findViewById(R.id.item6);
        findViewById(R.id.divider6).setVisibility(liebao?View.VISIBLE:View.GONE);
        item6.setVisibility(liebao?View.VISIBLE:View.GONE);
        item6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openHelpPage("help_liebao", "猎豹帮助页", "打开猎豹清理大师", "com.cleanmaster.mguard_cn");
            }
        });
    }

    /**
     * Packs the four values under the keys ClockHelpDetailActivity reads back; renaming a key here
     * without changing it there leaves that value null. item is the base name of an HTML asset
     * file, and packageName is the app that the detail screen's menu text tries to launch.
     */
    private void openHelpPage(String item, String title, String menuTitle, String packageName) {
        Intent intent = new Intent(this, ClockHelpDetailActivity.class);
        intent.putExtra("item", item);
        intent.putExtra("title", title);
        intent.putExtra("menuTitle", menuTitle);
        intent.putExtra("packageName", packageName);
        startActivity(intent);
    }
}
