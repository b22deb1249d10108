/*
 * Shows a horizontal strip of monitor items above a ViewFlipper that holds one NewsInboxPage for
 * the selected item. The static type decides the strip: every item after a leading "all" row, or
 * the items of one parent given by the upperId extra. In the parent case the strip starts on the
 * first item or on the one named by the id extra. onCreate runs settitle to read those extras,
 * creates the handler, and then init builds the strip and the first page, so this order matters. A
 * tap on another item calls changeUI, which updates the title bar, the highlighted tab and the
 * page, and only then records the new lastPosition.
 */
package com.renralor.newsmonitor.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.renralor.newsmonitor.Constants;
import com.renralor.newsmonitor.R;
import com.renralor.newsmonitor.entity.MonitorContentsObject;
import com.renralor.newsmonitor.entity.MonitorItemObject;
import com.renralor.newsmonitor.util.TitleSettingManager;
import com.renralor.newsmonitor.util.Utils;
import com.renralor.newsmonitor.view.ElasticHorizontialScrollView;
import com.renralor.newsmonitor.view.LinearListView;
import com.renralor.newsmonitor.view.SlidingMenu;
import com.renralor.newsmonitor.view.adapter.MonitorItemAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsInboxActivity extends Activity implements View.OnClickListener
{
    public static final int TYPE_ALL = 0;  // 全部的新闻情况
    public static final int TYPE_CONTENTS = 1; // 某项的新闻情况
    public static final int TYPE_ITEM = 2;  // 有此项的新闻情况
    /**
     * Static and set before launch; it is read in settitle, setListData, addListData,
     * initViewFlipper and the layout listener.
     */
    public static int type = TYPE_ALL;
    
    /**
     * When set together with TYPE_ITEM, the first page receives the search fields from the intent.
     * The flag is cleared on use, so later pages are built without them.
     */
    public static boolean isFirst = false;
    
    private MonitorItemAdapter mAdapter;

    private ViewFlipper viewFlipper;  // 用于切换视图
    private LinearListView monitorItemList; // 监控项列表

    private SlidingMenu mSlidingMenu;
    /**
     * ID of the item to preselect, read from the intent only for TYPE_ITEM.
     */
    private String id;
    /**
     * Parent ID from the intent for TYPE_CONTENTS and TYPE_ITEM; it stays null for TYPE_ALL.
     */
    private String upperId = null;
    
    private ElasticHorizontialScrollView scrollView;

    /**
     * Made in onCreate; the layout listener posts the strip's scroll offset to it.
     */
    private Handler handler;
    
    /**
     * Index in listData of the selected row, also used as the child index of the strip's views.
     * changeUI updates it only after using the old value.
     */
    private int lastPosition;  // 上一个item的位置
    
    /**
     * One map per strip row: TYPE is "all" or "item", CONTENT holds the MonitorItemObject for item
     * rows, and "isshow" is true on the row that starts selected.
     */
    ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
    
    // 初始化一些控件
    private void init()
    {
        monitorItemList = (LinearListView)findViewById(R.id.newsinbox_monitoritem_list);

        viewFlipper = (ViewFlipper)findViewById(R.id.newsinbox_viewflipper);

        scrollView = (ElasticHorizontialScrollView)findViewById(R.id.newsinbox_scrollview);
        // For a preselected item, scrolls the strip once, after its children have widths. Widths
        // are summed up to and including the selected item. For example, items of 200, 250 and 300
        // px with lastPosition 2 give 750, which exceeds a 720 px screen, so the strip scrolls by
        // 30 px and the item's right edge meets the screen's.
        scrollView.getViewTreeObserver()
            .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    // Only a preselected item can sit off-screen; in the other modes the selection
                    // starts at index 0.
                    if (type==TYPE_ITEM)
                    {
                        int totalWidth = 0;
                        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
                        // Guards getChildAt against an index past the adapter's rows. If the guard
                        // fails, totalWidth stays 0 and nothing scrolls.
                        if (mAdapter != null && lastPosition < mAdapter.getCount())
                        {
                            for (int i = 0; i <= lastPosition; i++)
                            {
                                totalWidth += monitorItemList.getChildAt(i).getWidth();
                            }
                        }
                        if (totalWidth > screenWidth)
                        {
                            // The offset goes through the handler, whose case 0 passes it to
                            // scrollTo.
                            Message msg = new Message();
                            msg.obj = totalWidth - screenWidth;
                            msg.what = 0;
                            handler.sendMessage(msg);
                        }
                    }
                    // Removed even when nothing scrolled, so the check runs only after the first
                    // layout.
                    scrollView.getViewTreeObserver()
                    .removeGlobalOnLayoutListener(this);
                }
            });
        // The listener registered above runs at a later layout pass, by which time these calls
        // have set mAdapter and lastPosition.
        initMonitorListView();
        initViewFlipper();
    }

    private void initMonitorListView()
    {
        setListData();
        mAdapter = new MonitorItemAdapter(this);
        mAdapter.setListData(listData);
        mAdapter.setOnClickListener(new MonitorItemAdapter.ClickItemListenr()
        {
            
            @Override
            public void onClick(View v, int position)
            {
                // Tapping the row that is already selected does nothing, so the page is not
                // rebuilt.
                if (position != lastPosition)
                {
                    changeUI(position);
                }
            }
        });
        monitorItemList.setAdapter(mAdapter);
    }

    private void changeUI(int newPosition)
    {
        if (listData != null && newPosition < listData.size())
        {
            // The "all" row gets the inbox title and the create button. An item row gets its
            // parent's description and the edit button; if the parent is not found, the title is
            // left as it was.
            if (listData.get(newPosition).get(Constants.TYPE).equals("all"))
            {
                setTitleBar(Utils.getResString(R.string.news_inbox), R.drawable.create_btn);
            }
            else
            {
                MonitorContentsObject contentsObject = Utils.getMonitorContentsObjcet(((MonitorItemObject)listData.get(newPosition)
                    .get(Constants.CONTENT)).getUpperID());
                if (contentsObject != null)
                {
                    setTitleBar(contentsObject.getDescription(), R.drawable.edit_btn);
                }
            }
            // Both calls read lastPosition as the old selection, to clear its highlight and to
            // pick the slide direction, so it is updated only after them.
            changeMonitorItemView(newPosition);
            changeViewFlipper(newPosition);
            lastPosition = newPosition;
        }
    }

    // 监控项列表item的改变
    private void changeMonitorItemView(int newPosition)
    {
        // Views are fetched by index, so lastPosition and newPosition must both be children of the
        // strip.
        View lastView = monitorItemList.getChildAt(lastPosition);
        View newView = monitorItemList.getChildAt(newPosition);
        TextView lastName = (TextView)lastView.findViewById(R.id.newsinbox_type_name);
        TextView newName = (TextView)newView.findViewById(R.id.newsinbox_type_name);
        TextView lastSelected = (TextView)lastView.findViewById(R.id.newsinbox_type_selected);
        TextView newSelected = (TextView)newView.findViewById(R.id.newsinbox_type_selected);
        lastSelected.setVisibility(View.INVISIBLE);
        newSelected.setVisibility(View.VISIBLE);
        lastName.setTextSize(18);
        // The old tab copies the new tab's paint flags before the new tab is set to bold, so the
        // two tabs swap styles. setFlags replaces all flags, leaving only FAKE_BOLD_TEXT_FLAG on
        // the new tab.
        lastName.getPaint().setFlags(newName.getPaintFlags());
        newName.setTextSize(20);
        newName.getPaint().setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
    }
    
    // 切换显示的新闻页面
    private void changeViewFlipper(int newPosition)
    {
        if (listData != null && newPosition < listData.size())
        {
            View v = null;
            if (listData.get(newPosition).get(Constants.TYPE).equals("all"))
            {
                // Each switch builds a fresh page: the "all" row uses the page with no item, and
                // an item row passes its ID and name.
                v = new NewsInboxPage(this).getView();
            }
            else
            {
                MonitorItemObject monitorItem = (MonitorItemObject)listData.get(newPosition).get(Constants.CONTENT);
                v = new NewsInboxPage(this, monitorItem.getID(), monitorItem.getName()).getView();
            }
            if (v != null)
            {

                // The direction only picks the slide animation. Both paths append the page and
                // advance to it; the pages before it are then removed.
                if (newPosition > lastPosition)
                {
                    toNextView(v);
                }
                else
                {
                    toPreviousView(v);
                }
                // After the new page is added, the flipper holds the old and the new page, so
                // removing index 0 leaves only the one shown.
                if (viewFlipper.getChildCount() > 1)
                {
                    viewFlipper.removeViewAt(0);
                }
            }
        }
    }

    private void initViewFlipper()
    {
        View v = null;
        // The first page follows the same type as the strip. If the item is not found, no page is
        // added and the flipper stays empty until a tab is tapped.
        switch (type)
        {
            case TYPE_ALL:
                v = new NewsInboxPage(this).getView();
                break;
                
            case TYPE_CONTENTS:
                MonitorItemObject monitorItem = Utils.getFromMointorContents(upperId);
                if (monitorItem != null)
                {
                    v = new NewsInboxPage(this, monitorItem.getID(), monitorItem.getName()).getView();
                }
                break;
                
            case TYPE_ITEM:
                monitorItem=Utils.getMonitorItemObject(id);
                if (monitorItem != null)
                {
                    NewsInboxPage page = new NewsInboxPage(this, monitorItem.getID(), monitorItem.getName());
                    // Passes the keywords, anywords, noContainKeyword and isAllMatching extras to
                    // this one page, and setFirst(true) marks it.
                    if (isFirst)
                    {
                        isFirst = false;
                        page.setMonitorItemData(getIntent().getExtras().getString("keywords"), getIntent()
                            .getExtras().getString("anywords"), getIntent().getExtras().getString(
                            "noContainKeyword"), getIntent().getExtras().getString("isAllMatching"));
                        page.setFirst(true);
                    }
                    v = page.getView();
                }
                break;

            default:
                break;
        }
        if (v != null)
        {
            viewFlipper.addView(v);
        }
    }

    private void setListData()
    {
        // TYPE_ALL lists every item. The other two types list the parent's items, so the strip for
        // TYPE_ITEM also holds the item's siblings.
        switch (type)
        {
            case TYPE_ALL:
                addListData(listData, Utils.getAllMonitorItemList());
                break;
                
            case TYPE_CONTENTS:
            case TYPE_ITEM:
                // The parent may be missing from the tree (not loaded yet, or gone): then no items.
                MonitorContentsObject contents = Utils.getMonitorContentsObjcet(upperId);
                addListData(listData, contents != null ? contents.getItem() : null);
                break;
                
            default:
                break;
        }
    }
    
    // 添加数据
    private void addListData(ArrayList<HashMap<String, Object>> list, ArrayList<MonitorItemObject> monitorItemList)
    {
        // In TYPE_ALL the "all" row comes first and starts selected, so each item row sits one
        // index after its position in the source list. For example, three items give rows 0 to 3,
        // with the items at 1, 2 and 3.
        if (type==TYPE_ALL)
        {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put(Constants.TYPE, "all");
            map.put("isshow", true);
            list.add(map);
            lastPosition = 0;
        }
        // A null or empty list adds no item rows; for TYPE_ALL the "all" row is still present.
        if (monitorItemList != null && monitorItemList.size() > 0)
        {
            for (int i = 0; i < monitorItemList.size(); i++)
            {
                HashMap<String, Object> map = new HashMap<String, Object>();
                MonitorItemObject object = monitorItemList.get(i);
                map.put(Constants.TYPE, "item");
                map.put(Constants.CONTENT, object);

                switch (type)
                {
                    case TYPE_ALL:
                        map.put("isshow", false);
                        break;

                    case TYPE_CONTENTS:
                        if (i == 0)
                        {
                            map.put("isshow", true);
                            lastPosition = 0;
                        }
                        else
                        {
                            map.put("isshow", false);
                        }
                        break;

                    case TYPE_ITEM:
                        // id comes from the intent in settitle and must be non-null here. If no
                        // item matches, no row is marked and lastPosition keeps its previous
                        // value. If several items match, all are marked and the last one sets
                        // lastPosition.
                        if (id.equals(object.getID()))
                        {
                            map.put("isshow", true);
                            lastPosition = i;
                        }
                        else
                        {
                            map.put("isshow", false);
                        }
                        break;

                    default:
                        break;
                }
                list.add(map);
            }
        }
    }

    private void settitle()
    {
        // Runs before init because it sets id and upperId, which setListData and initViewFlipper
        // read. For TYPE_ALL the title is set directly; for the other types it comes from the
        // parent found by upperId, with the edit button.
        switch (type)
        {
            case TYPE_ALL:
                setTitleBar(Utils.getResString(R.string.news_inbox), R.drawable.create_btn);
                break;
                
            case TYPE_CONTENTS:
                upperId = (String)getIntent().getExtras().get("upperId");
                break;

            case TYPE_ITEM:
                id = getIntent().getExtras().getString("id");
                upperId = getIntent().getExtras().getString("upperId");
                break;
        }
        if (upperId != null)
        {
            MonitorContentsObject contentsObject = Utils.getMonitorContentsObjcet(upperId);
            if (contentsObject != null)
            {
                setTitleBar(contentsObject.getDescription(), R.drawable.edit_btn);
            }
        }
    }

    /**
     * Both directions append the page and call showNext; only the slide animations differ, pushing
     * left here.
     */
    private void toNextView(View v)
    {
        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(NewsInboxActivity.this, R.anim.push_left_in));
        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(NewsInboxActivity.this, R.anim.push_left_out));
        viewFlipper.addView(v);
        viewFlipper.showNext();
    }
    
    private void toPreviousView(View v)
    {
        // Right-pushing animations, used when moving to an earlier tab.
        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(NewsInboxActivity.this, R.anim.push_right_in));
        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(NewsInboxActivity.this, R.anim.push_right_out));
        viewFlipper.addView(v);
        viewFlipper.showNext();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 0 is the editor started from onClick; when it reports RESULT_OK, this
        // screen closes too.
        if (resultCode == RESULT_OK && requestCode == 0)
        {
            finish();
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.menu_right_btn:
                Intent intent = new Intent();
                
                // The right button acts on the selected row. The "all" row opens the editor in new
                // mode with no ID, and an item row opens it in edit mode with the item's ID.
                if (listData != null && lastPosition < listData.size())
                {
                    if (listData.get(lastPosition).get(Constants.TYPE).equals("all"))
                    {
                        // 新建监控项
                        EditMonitorItemActivity.type = EditMonitorItemActivity.TYPE_NEW;
                    }
                    else
                    {
                        // 编辑监控项
                        EditMonitorItemActivity.type = EditMonitorItemActivity.TYPE_EDIT;
                        String id = ((MonitorItemObject)listData.get(lastPosition).get(Constants.CONTENT)).getID();
                        // A row whose item is no longer found by ID shows a toast and opens
                        // nothing.
                        if (Utils.getMonitorItemObject(id)==null)
                        {
                            Toast.makeText(this, Utils.getResString(R.string.monitor_item_unexist), Toast.LENGTH_LONG).show();
                            return;
                        }
                        // An item with a non-empty preID cannot be edited: a toast is shown and
                        // the editor is not started.
                        if (Utils.getMonitorItemObject(id).getPreID()!=null&&Utils.getMonitorItemObject(id).getPreID().length()>0)
                        {
                            Utils.Toast(Utils.getResString(R.string.couldnot_edit));
                            break;
                        }
                        intent.putExtra("monitorID", id);
                    }
                    intent.setClass(this, EditMonitorItemActivity.class);
                    startActivityForResult(intent, 0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_newsinbox);

        // Menu passed through the intent; the title bar's left button toggles it.
        mSlidingMenu = (SlidingMenu)getIntent().getSerializableExtra("slidingmenu");

        settitle();
        
        // Created before init, whose layout listener sends the scroll offset here. Message what 0
        // scrolls the strip horizontally to the given x.
        handler = new Handler(){

            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case 0:
                        int d = (Integer)msg.obj;
                        scrollView.scrollTo(d, 0);
                        break;

                    default:
                        break;
                }
            }
            
        };
        init();
    }

    /**
     * Used for the inbox and parent titles. The left button calls clickMenuBtn on mSlidingMenu,
     * and this activity is passed as the right button's listener, which onClick handles.
     */
    protected void setTitleBar(String title, int rightBtnId)
    {
        RelativeLayout topbar = (RelativeLayout)findViewById(R.id.main_menu_topbar);
        TitleSettingManager titleSettingManager = new TitleSettingManager(topbar);
        titleSettingManager.setTitleBar(title, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mSlidingMenu.clickMenuBtn();
            }
        }, rightBtnId, this);
    }
}
