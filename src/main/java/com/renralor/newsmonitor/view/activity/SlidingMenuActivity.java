/*
 * Hosts the sliding menu screen. The main pane runs DailyReportActivity embedded through a
 * LocalActivityManager, and the side pane shows a MenuPage built on the same manager and menu. The
 * back key either toggles the menu or asks before closing the app, and resume and pause are
 * forwarded to the embedded activities.
 */
package com.renralor.newsmonitor.view.activity;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.renralor.newsmonitor.BaseActivity;
import com.renralor.newsmonitor.R;
import com.renralor.newsmonitor.listener.SizeCallBackForMenu;
import com.renralor.newsmonitor.util.DialogUtils;
import com.renralor.newsmonitor.util.Utils;
import com.renralor.newsmonitor.view.SlidingMenu;
import com.umeng.update.UmengUpdateAgent;

public class SlidingMenuActivity extends BaseActivity {
    private SlidingMenu mSlidingMenu;
    private View menuView;
    private MenuPage menuPage;
    private RelativeLayout leftMenuLayout;
    /**
     * One-shot flag read in onCreate; when it is set, onCreate clears it and runs an update check.
     */
    public static boolean isBackLogin = false;

    /**
     * Converts dp to px with rounding; for example, 50 dp at density 1.5 gives 75.5, which is cast
     * to 75.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Shows the home screen, then ends the whole process with System.exit.
     */
    private void exitApp() {
        Intent backHome = new Intent(Intent.ACTION_MAIN);
        backHome.addCategory(Intent.CATEGORY_HOME);
        backHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(backHome);
        System.exit(0);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean flag = true;
        // The back key-down event is always consumed, even when DailyReportActivity.isLogoShow
        // blocks any action; every other event, including the back key-up, goes to the default
        // handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (DailyReportActivity.isLogoShow == false) {
                // While SlidingMenu.menuOut is false the press calls clickMenuBtn; otherwise it
                // asks for confirmation and exits only from the dialog's positive button.
                if (SlidingMenu.menuOut == false) {
                    mSlidingMenu.clickMenuBtn();
                } else {
                    DialogUtils.createDialog(this, Utils.getResString(R.string.sure_exit_app), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            exitApp();
                        }
                    }, null);
                }
            }
        } else {
            flag = super.dispatchKeyEvent(event);
        }

        return flag;
    }

    LocalActivityManager mLocalActivityManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_scroll_view);
        mSlidingMenu = (SlidingMenu) findViewById(R.id.mScrollView);
        leftMenuLayout = (RelativeLayout) findViewById(R.id.leftMenuView);
        mLocalActivityManager = getLocalActivityManager();
        // The manager must receive the create call before setMainView starts the embedded
        // activity.
        mLocalActivityManager.dispatchCreate(savedInstanceState);
        setMainView();

        if (isBackLogin) {
            isBackLogin = false;
            UmengUpdateAgent.update(this);
        }
    }

    private void setMainView() {
        ViewFlipper viewFlipper = new ViewFlipper(this);
        View shadowView = LayoutInflater.from(this).inflate(R.layout.layout_shadow, null);
        Intent dailyreport = new Intent(this, DailyReportActivity.class);
        // The menu is handed to the embedded report screen as an intent extra.
        dailyreport.putExtra("slidingmenu", mSlidingMenu);
        // Clears earlier embedded activities so the report screen starts fresh under its id.
        mLocalActivityManager.removeAllActivities();
        Window dailyreportactivity = mLocalActivityManager.startActivity("dailyreportactivity", dailyreport);

        viewFlipper.addView(dailyreportactivity != null ? dailyreportactivity.getDecorView() : null);

        shadowView.setBackgroundColor(0);

        View[] children = new View[] { shadowView, viewFlipper };

        // Must run before initViews, which takes menuView.
        setMenuView();

        mSlidingMenu.initViews(children, new SizeCallBackForMenu(this), menuView);
    }

    /**
     * @Description:设置菜单界面
     */
    private void setMenuView() {
        menuPage = new MenuPage(mLocalActivityManager, mSlidingMenu, this);
        menuView = menuPage.getView();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The menu fills the parent except for a 50 dp strip on the right.
        layoutParams.rightMargin = dip2px(this, 50);
        menuView.setLayoutParams(layoutParams);
        leftMenuLayout.addView(menuView);
    }

    @Override
    public void onResume() {
        super.onResume();
        mLocalActivityManager.dispatchResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mLocalActivityManager.dispatchPause(isFinishing());
    }
}
