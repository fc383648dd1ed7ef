/*
 * Runs the main tabbed screen: a ViewFlipper shows one tab root at a time, and the four bottom
 * menu items switch tabs through setDialog. Tab views are built on first use and cached, and the
 * chosen tab's icon and text are highlighted. As the AppMainInterface held in Application.appMain,
 * it lets windows push and pop sub-windows on the same flipper with slide animations. The bottom
 * menu's visibility follows each window's isShowMainMenu flag. Activity results go to the front
 * window, and the back key asks for confirmation before the process exits.
 */
package com.valnenix.tp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valnenix.lulut.R;
import com.valnenix.utils.AnimationRes;
import com.valnenix.utils.ui.AppMainInterface;
import com.valnenix.utils.ui.Application;
import com.valnenix.utils.ui.FrameParent;
import com.valnenix.utils.ui.WindowsBase;

public class MainFrameActivity extends Activity implements AppMainInterface {

    /**
     * Set in onCreate so other code can reach this activity statically.
     */
    public static Activity mainActivity;
    private static String TAG = "MainFrameActivity";

    /**
     * Key of the tab on screen. It is null until the first setDialog, so that first call always
     * switches.
     */
    private String currentDlgKey = null;
    private MainView homeFrame = null;
    private CustomizedFrame equipmentFrame = null;
    private ColumFrame columFrame = null;
    private UserFrame userFrame = null;

    private ViewFlipper vfMain = null;
    private LinearLayout layoutMainmenu;
    /**
     * Kept so that tabs created later still receive the bundle passed to onCreate.
     */
    private Bundle savedInstanceState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainframe);
        this.savedInstanceState = savedInstanceState;

        Intent intent = getIntent();
        String TYPE = intent.getStringExtra("TYPE");

        mainActivity = this;
        // Registers this activity so windows can call showWindow, closeWindow and showMainMenu
        // through Application.appMain.
        Application.appMain = this;

        vfMain = (ViewFlipper) findViewById(R.id.vf_main);
        layoutMainmenu = (LinearLayout) findViewById(R.id.layoutMainmenu);

        View layoutMain_home = findViewById(R.id.layoutMain_home);
        layoutMain_home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setDialog("HomeFrame");
            }
        });

        View layoutMain_found = findViewById(R.id.layoutMain_found);
        layoutMain_found.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setDialog("EquipmentFrame");
            }
        });

        View layoutMain_news = findViewById(R.id.layoutMain_news);
        layoutMain_news.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setDialog("ColumFrame");
            }
        });

        View layoutMain_user = findViewById(R.id.layoutMain_user);
        layoutMain_user.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setDialog("UserFrame");
            }
        });

        // 显示主界面
        setDialog("HomeFrame");

    }

    /**
     * Views are looked up on every call. The matching item gets its "_2" drawable and green
     * rgb(139,195,74); the rest get "_1" and #666666. For example, "ColumFrame" highlights only
     * the news item, and an unknown key leaves all four plain.
     */
    private void setMenuBg(String menu) {
        ImageView ivMain_home = (ImageView) findViewById(R.id.ivMain_home);
        ImageView ivMain_found = (ImageView) findViewById(R.id.ivMain_found);
        ImageView ivMain_news = (ImageView) findViewById(R.id.ivMain_news);
        ImageView ivMain_user = (ImageView) findViewById(R.id.ivMain_user);

        TextView tvMain_home = (TextView) findViewById(R.id.tvMain_home);
        TextView tvMain_found = (TextView) findViewById(R.id.tvMain_found);
        TextView tvMain_news = (TextView) findViewById(R.id.tvMain_news);
        TextView tv_Main_user = (TextView) findViewById(R.id.tv_Main_user);

        if (menu.equals("HomeFrame")) {
            ivMain_home.setImageResource(R.drawable.gongxiang_2);
            tvMain_home.setTextColor(Color.rgb(139, 195, 74));
        } else {
            ivMain_home.setImageResource(R.drawable.gongxiang_1);
            tvMain_home.setTextColor(Color.parseColor("#666666"));
        }

        if (menu.equals("EquipmentFrame")) {
            ivMain_found.setImageResource(R.drawable.dingzhi_2);
            tvMain_found.setTextColor(Color.rgb(139, 195, 74));
        } else {
            ivMain_found.setImageResource(R.drawable.dingzhi_1);
            tvMain_found.setTextColor(Color.parseColor("#666666"));
        }

        if (menu.equals("ColumFrame")) {
            ivMain_news.setImageResource(R.drawable.wangluo_2);
            tvMain_news.setTextColor(Color.rgb(139, 195, 74));
        } else {
            ivMain_news.setImageResource(R.drawable.wangluo_1);
            tvMain_news.setTextColor(Color.parseColor("#666666"));
        }

        if (menu.equals("UserFrame")) {
            ivMain_user.setImageResource(R.drawable.wode_2);
            tv_Main_user.setTextColor(Color.rgb(139, 195, 74));
        } else {
            ivMain_user.setImageResource(R.drawable.wode_1);
            tv_Main_user.setTextColor(Color.parseColor("#666666"));
        }

    }

    // ----------------------------------------------------------------------------------------------------------------
    // AppMainInterface
    // ----------------------------------------------------------------------------------------------------------------

    public void setSubDialog(String key, boolean isFastRefresh) {
    }

    /**
     * Choosing the tab already shown does nothing.
     */
    public void setDialog(String key) {

        if (!key.equals(currentDlgKey)) {
            // The front view is paused before removeAllViews. That call also drops any windows
            // pushed over the tab by showWindow, and those are not cached.
            WindowsBase currentWindows = (WindowsBase) vfMain.getCurrentView();
            if (currentWindows != null) {
                currentWindows.onPause();
            }
            vfMain.removeAllViews();
            if ("HomeFrame".equals(key)) {
                // Each tab is created once and then reused, so its state survives tab switches.
                if (homeFrame == null) {
                    homeFrame = new MainView(this, savedInstanceState);
                }
                vfMain.addView(homeFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                homeFrame.onResume();
            }
            if ("EquipmentFrame".equals(key)) {
                if (equipmentFrame == null) {
                    equipmentFrame = new CustomizedFrame(this, savedInstanceState);
                }
                vfMain.addView(equipmentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                equipmentFrame.onResume();
            }
            if ("ColumFrame".equals(key)) {
                if (columFrame == null) {
                    columFrame = new ColumFrame(this, savedInstanceState);
                }
                vfMain.addView(columFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                columFrame.onResume();
            }
            if ("UserFrame".equals(key)) {
                if (userFrame == null) {
                    userFrame = new UserFrame(this);
                }
                vfMain.addView(userFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            }
            // The key is stored even if it matches none of the four tabs, which leaves the flipper
            // empty.
            setMenuBg(key);
            currentDlgKey = key;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void showWindow(WindowsBase win) {
        // The window being covered is paused first. The flipper must already show a view, or this
        // cast result is null and onPause throws.
        WindowsBase currentWin = (WindowsBase) vfMain.getCurrentView();
        currentWin.onPause();
        vfMain.addView(win, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        vfMain.setInAnimation(AnimationRes.inFromRightAnimation());
        vfMain.setOutAnimation(AnimationRes.outToLeftAnimation());
        // The new window is added after the current one, so showNext brings it in from the right.
        vfMain.showNext();

        Application.appMain.showMainMenu(win.isShowMainMenu);

        // onResume runs only after the window is on screen and the menu state is set.
        win.onResume();

    }

    @Override
    public void closeWindow(WindowsBase win) {
        win.onPause();
        vfMain.setInAnimation(AnimationRes.inFromLeftAnimation());
        vfMain.setOutAnimation(AnimationRes.outToRightAnimation());

        // Assumes win is the displayed window, so showPrevious reveals the one beneath. For
        // example, with home, A, B showing B, closeWindow(B) shows A, removes B and applies A's
        // menu flag.
        vfMain.showPrevious();
        vfMain.removeView(win);

        // 恢复底下的窗口显示菜单
        WindowsBase currentWin = (WindowsBase) vfMain.getCurrentView();
        Application.appMain.showMainMenu(currentWin.isShowMainMenu);

        currentWin.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result goes to whichever window is in front, which is the top of the pushed stack.
        WindowsBase currentWin = (WindowsBase) vfMain.getCurrentView();
        currentWin.onActivityResult(requestCode, resultCode, data);
    }

    public void showMainMenu(boolean visable) {
        if (visable) {
            layoutMainmenu.setVisibility(View.VISIBLE);
        } else {
            layoutMainmenu.setVisibility(View.GONE);
        }
    }

    @Override
    public WindowsBase getCurrentWindow() {

        // A root window is cast to FrameParent and answers with its inner current dialog; any
        // other window is returned as is.
        WindowsBase currentWindows = (WindowsBase) vfMain.getCurrentView();

        if (currentWindows.isRootWindow) {
            FrameParent frameParent = (FrameParent) currentWindows;
            return frameParent.getCurrentDialog();
        } else {
            return currentWindows;
        }
    }

    @Override
    public Context getAppContext() {
        return this;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;

        // Checking for a repeat count of 0 means that holding back opens only one dialog.
        // Returning true consumes the key, so back never pops windows here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            ExitDialog(this).show();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private Dialog ExitDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("系统信息");
        builder.setMessage("确定要退出程序吗?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                finish();
                // After finish, System.exit ends the whole process, including any background
                // threads.
                System.exit(0);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only homeFrame is destroyed. onCreate always opens "HomeFrame" first, so it is not null
        // here.
        homeFrame.onDestroy();
    }

}
