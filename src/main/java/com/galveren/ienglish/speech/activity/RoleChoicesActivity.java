/*
 * Role selection screen of a speech lesson. It reads lesson settings from the launching intent,
 * shows a loading dialog and starts RoleLoadTask on a background thread. The user can then open
 * SpeechActivity with the shown role or pick another learning item from a popup menu. Most lesson
 * extras pass unchanged to SpeechActivity. The helper objects (RoleLoadTask, RoleChoicesHandler
 * and the menu listeners) are each built with this activity.
 */
package com.galveren.ienglish.speech.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galveren.flippedjxb.dialog.LoadingDialog;
import com.galveren.flippedjxb.pop.ChoicePopupWindow;
import com.galveren.flippedjxb.sdk.Help.BitmapHelp;
import com.galveren.flippedjxb.utils.SDKAppManager;
import com.galveren.ienglish.speech.R;
import com.galveren.ienglish.speech.model.SpeechSession;
import com.jalrorix.commonlib.view.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RoleChoicesActivity extends Activity implements View.OnClickListener {

  public com.iss.access.BitmapUtils bitmapUtils;
  ArrayList<String> learnMenu;
  SpeechSession voiceEntity;
  String classFilePath;
  String averUrl, bookId, module, vmainUrl, dateUrl, moduleName, bookSn;
  int type;
  TextView roleNameView, topTitle;
  CircleImageView roleImage;
  String action;
  LoadingDialog loadingDialog;
  FrameLayout enterLayout;
  LinearLayout rootLayout;
  HorizontalScrollView roleScroll;
  /**
   * The handler is created with the activity instance when the object is constructed, before
   * onCreate runs.
   */
  Handler handler = new RoleChoicesHandler(this);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    SDKAppManager.getManager().addActivity(this);
    setContentView(R.layout.activity_ienglish_role_choices);

    roleScroll = (HorizontalScrollView) findViewById(R.id.role_choices);
    roleNameView = (TextView) findViewById(R.id.role_name);
    roleImage = (CircleImageView) findViewById(R.id.role_img);
    enterLayout = (FrameLayout) findViewById(R.id.role_enter);
    topTitle = (TextView) findViewById(R.id.activity_role_choices_top);

    findViewById(R.id.btn_leftTop_fyyl).setOnClickListener(this);
    findViewById(R.id.role_enter).setOnClickListener(this);
    findViewById(R.id.activity_role_choices_ll).setOnClickListener(this);
    // This runs last, once the views and click listeners are in place.
    loadIntentData();
  }

  private void loadIntentData() {
    loadingDialog = new LoadingDialog(this);
    loadingDialog.show();

    classFilePath = getIntent().getStringExtra("classFilePath");
    averUrl = getIntent().getStringExtra("averUrl");
    // type defaults to 1 when the extra is absent; the string extras and learnMenu stay null if
    // they are missing.
    type = getIntent().getIntExtra("type", 1);
    bookId = getIntent().getStringExtra("bookId");
    bookSn = getIntent().getStringExtra("bookSn");
    action = getIntent().getStringExtra("action");
    module = getIntent().getStringExtra("module");
    vmainUrl = getIntent().getStringExtra("vmainUrl");
    moduleName = getIntent().getStringExtra("moduleName");
    dateUrl = getIntent().getStringExtra("dateUrl");
    learnMenu = getIntent().getStringArrayListExtra("learnMenu");
    bitmapUtils = BitmapHelp.getBitmapUtils(this);

    // An empty horizontal row, sized to wrap its content, is prepared before the loading thread
    // starts.
    rootLayout = new LinearLayout(this);
    rootLayout.setOrientation(LinearLayout.HORIZONTAL);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    rootLayout.setLayoutParams(params);

    RoleLoadTask roleFromFile = new RoleLoadTask(this);
    // Each call starts one new plain Thread, so role loading runs off the main thread.
    new Thread(roleFromFile).start();
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.btn_leftTop_fyyl) {

      finish();

    } else if (id == R.id.role_enter) {
      Intent intent = new Intent(this, SpeechActivity.class);
      intent.putExtra("classFilePath", classFilePath);
      intent.putExtra("averUrl", averUrl);
      intent.putExtra("type", type);
      intent.putExtra("bookId", bookId);
      // The action extra is a fixed value rather than the action this screen received. The role
      // name is whatever roleNameView shows at click time.
      intent.putExtra("action", "对话");
      intent.putExtra("module", module);
      intent.putExtra("vmainUrl", vmainUrl);
      intent.putExtra("dateUrl", dateUrl);
      intent.putExtra("moduleName", moduleName);
      intent.putExtra("bookSn", bookSn);
      intent.putExtra("rolename", roleNameView.getText());
      // voiceEntity is sent as it stands, so a still-null field goes out as a null extra.
      intent.putExtra("voiceEntity", voiceEntity);
      intent.putStringArrayListExtra("learnMenu", learnMenu);
      startActivity(intent);

      // Finishing right after startActivity means going back from SpeechActivity does not return
      // to this screen.
      finish();

    } else if (id == R.id.activity_role_choices_ll) {
      topTitle.setBackgroundResource(R.drawable.ienglish_activity_gd_top_up);
      // This stays -1 when no menu entry equals the received action; with duplicate entries the
      // last match wins, so menu [A, B, A] with action A gives 2. learnMenu must be non-null,
      // because the loop reads its size.
      int positionItem = -1;

      ArrayList<Map<String, Object>> listMenu = new ArrayList<Map<String, Object>>();

      for (int i = 0; i < learnMenu.size(); i++) {
        Map<String, Object> mapItem = new HashMap<String, Object>();

        mapItem.put("header", "-1");
        mapItem.put("name", learnMenu.get(i));
        listMenu.add(mapItem);
        if (learnMenu.get(i).equals(action)) {
          positionItem = i;
        }
      }

      ChoicePopupWindow popupWindow = new ChoicePopupWindow(RoleChoicesActivity.this, listMenu, positionItem);
      popupWindow.setPopOnItemClickListener(new LearnMenuItemClickListener(this));
      popupWindow.showPopupWindow(v, 2);
      popupWindow.setOnDismissListener(new LearnMenuDismissListener(this));
    }
  }

}
