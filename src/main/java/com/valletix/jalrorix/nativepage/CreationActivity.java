/*
 * Hosts a CreationFragment inside a web-bridge activity with a back button and a title bar. The
 * page URL comes from the "url" intent extra and is passed to the fragment before it is added to
 * the container.
 */
package com.valletix.jalrorix.nativepage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.web.WebJsBridgeActivity;

public class CreationActivity extends WebJsBridgeActivity{
    private CreationFragment creationFragment;
    private TextView titleView;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setDarkStatusIcon(true);
        setContentView(R.layout.activity_creation);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.title);
        creationFragment = new CreationFragment();
        url = getIntent().getStringExtra("url");
        // A missing or empty url ends the activity, and the fragment then gets no URL.
        if (TextUtils.isEmpty(url)) {
            finish();
        } else {
            creationFragment.setUrl(url);
        }
        // commitAllowingStateLoss commits even after the activity state has been saved.
        getSupportFragmentManager().beginTransaction().add(R.id.container, creationFragment).commitAllowingStateLoss();

    }

    /**
     * titleView exists only after onCreate, so this works only once onCreate has run.
     */
    public void setTitleText(String title) {
        titleView.setText(title);
    }
}
