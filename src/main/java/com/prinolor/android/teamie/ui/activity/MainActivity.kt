/*
 * Runs the main calendar screen: a horizontally paged list of month views, a title showing the
 * settled month, and a side drawer with the user's profile, group list and shortcuts to other
 * screens. initData builds both adapters and initView wires views to them, so initView relies on
 * initData having run first. A scroll listener updates the title when paging comes to rest on a
 * new month, and a title tap jumps back to the month of currentDate. The drawer snapshots the
 * user's current group ids on open and refreshes the month list on close if they changed, and
 * EventBus messages trigger targeted refreshes.
 */
package com.prinolor.android.teamie.ui.activity

import android.content.Intent
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.core.view.children
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.google.android.material.internal.NavigationMenuView
import com.google.android.material.navigation.NavigationView
import com.jaldedex.libmodule.event.MessageEvent
import com.jaldedex.libmodule.image.GlideImageUtil
import com.jaldedex.uimodule.image.CircleImgView
import com.prinolor.android.teamie.R
import com.prinolor.android.teamie.data.entity.CalendarMonth
import com.prinolor.android.teamie.data.entity.Group
import com.prinolor.android.teamie.interfaces.OnItemClickListener
import com.prinolor.android.teamie.ui.adapter.GroupListAdapter
import com.prinolor.android.teamie.ui.adapter.MonthListAdapter
import com.prinolor.android.teamie.ui.base.TeamieBaseActivity
import com.prinolor.android.teamie.ui.views.CMonthView
import com.prinolor.android.teamie.utils.AppManager
import com.prinolor.android.teamie.utils.CalendarUtils
import com.prinolor.android.teamie.utils.EventMessageType
import com.prinolor.android.teamie.utils.RecyclerViewUtils
import java.util.Calendar
import java.util.Date
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : TeamieBaseActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * Adapter position of the month page the list last settled on. The scroll listener compares
     * against it so that coming to rest on the same page does no work. It starts at 0 even though
     * the list opens at Int.MAX_VALUE / 2, so the first swipe always counts as a change.
     */
    private var currentIndex = 0 // 默认的位置

    private var monthListAdapter: MonthListAdapter? = null
    /**
     * True while the title shows the month of currentDateString. It starts false, so the first
     * title tap always re-scrolls, even when the current month is already showing.
     */
    private var currentMonth: Boolean = false
    /**
     * Snaps each swipe to exactly one month page, which lets the scroll listener read the page
     * from the first visible position.
     */
    private val pagerSnapHelper = PagerSnapHelper()
    /**
     * Read once when the activity is constructed, so the "current month" stays fixed for the
     * activity's lifetime.
     */
    private val currentDate: Date = CalendarUtils.currentDate
    /**
     * Year-month label of currentDate, filled in initView and compared with each settled page's
     * label in setCurSelectedDate.
     */
    private var currentDateString: String = ""

    // 上次的群id集合
    private var previousCurrentGroupIdSet: MutableSet<Int> = mutableSetOf()

    override fun addToolBar(): Boolean {
        return true;
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_main
    }

    /**
     * monthListAdapter must exist before initView attaches it, and the group adapter before
     * refreshDrawerGroup casts it.
     */
    override fun initData() {
        initGroupListData()
        monthListAdapter = MonthListAdapter(mContext, currentDate)
    }

    private fun initGroupListData() {
        // Starts with an empty list; refreshDrawerGroup fills it with the user's group ids. A
        // tapped group is passed to GroupInfoActivity under the "group" extra.
        val groupListAdapter =
            GroupListAdapter(mContext, emptyList(), 3, object : OnItemClickListener<Group> {
                override fun onItemClick(itemIndex: Int, item: Group) {
                    val intent = Intent(mContext, GroupInfoActivity::class.java)
                    intent.putExtra("group", item)
                    startActivity(intent)
                }
            })
        // Header index 0 is the drawer's first header; every header lookup in this class uses the
        // same index.
        val headView =
            findViewById<NavigationView>(R.id.navigationView).getHeaderView(0)
        val groupRecyclerView: RecyclerView = headView.findViewById(R.id.groupRecyclerView)
        groupRecyclerView.adapter = groupListAdapter
    }

    /**
     * Steps run in this order: drawer, click handlers, week bar, list setup, then data-dependent
     * parts (title, profile, groups), which need the adapters from initData.
     */
    override fun initView() {
        //初始化navigationView
        initNavigationView()
        //侧栏点击事件
        initClickListener()
        //初始化星期栏
        reloadWeekBar()
        //设置RecyclerView
        initRecyclerView()
        //设置状态栏颜色
        BarUtils.setStatusBarColor(this, getColor(R.color.color_2ab7c9))
        //设置抽屉里群列表的布局
        val headView =
            findViewById<NavigationView>(R.id.navigationView).getHeaderView(0)
        // Only the layout manager is set here; the adapter was attached in initGroupListData.
        headView.findViewById<RecyclerView>(R.id.groupRecyclerView).layoutManager =
            RecyclerViewUtils.getLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL)
        //设置月视图适配器
        findViewById<RecyclerView>(R.id.dateRecyclerView).adapter =
            monthListAdapter
        // Position Int.MAX_VALUE / 2 (1073741823) is treated as the month of currentDate, both
        // here and in the title tap handler, leaving room to page in both directions.
        RecyclerViewUtils.scrollToPosition(
            findViewById<RecyclerView>(R.id.dateRecyclerView),
            Int.MAX_VALUE / 2
        ) //跳转到相应的位置

        //更新当前月视图结果（矫正）
        val calendarMonth = CalendarUtils.getMonthData(mContext, currentDate)
        // The title is set directly rather than through setCurSelectedDate, so currentMonth stays
        // false and the title keeps its initial styling.
        currentDateString = calendarMonth.yearMonthDescStr
        findViewById<TextView>(R.id.txtTitleCurrentDate).text =
            calendarMonth.yearMonthDescStr

        // Hides the menu list's scrollbar and overscroll glow.
        findViewById<NavigationView>(R.id.navigationView).let { disableNavigationViewScrollbars(it) }

        //更新用户信息（profile）
        refreshUserInfo()
        //更新群抽屉
        refreshDrawerGroup()

        //标题栏点击事件（回到本月）
        findViewById<TextView>(R.id.txtTitleCurrentDate).setOnClickListener {
            // Jumps back without animation and sets currentIndex to the same position, so a later
            // idle state on that page is not treated as a page change. No month refresh is
            // requested here.
            if (!currentMonth) {
                RecyclerViewUtils.scrollToPosition(
                    findViewById<RecyclerView>(R.id.dateRecyclerView),
                    Int.MAX_VALUE / 2
                ) //跳转到相应的位置
                currentIndex = Int.MAX_VALUE / 2
                findViewById<TextView>(R.id.txtTitleCurrentDate).text = currentDateString
                currentMonth = true
                findViewById<TextView>(R.id.txtTitleCurrentDate).setBackgroundResource(0)
                findViewById<TextView>(R.id.txtTitleCurrentDate).setTextColor(getColor(R.color.color_white))
            }
        }
    }

    /**
     * Builds Monday–Saturday, then places Sunday first or last. With firstDayOfWeek == SUNDAY the
     * bar reads Sun, Mon … Sat; any other value, such as MONDAY, gives Mon … Sat, Sun.
     */
    private fun reloadWeekBar() {
        // 星期栏（根据每周第一天的不同）
        var weekArray = mutableListOf(
            this.getString(R.string.monday_short),
            this.getString(R.string.tuesday_short),
            this.getString(R.string.wednesday_short),
            this.getString(R.string.thursday_short),
            this.getString(R.string.friday_short),
            this.getString(R.string.saturday_short)
        )
        if (CalendarUtils.mCalendar.firstDayOfWeek == Calendar.SUNDAY) {
            weekArray.add(0, this.getString(R.string.sunday_short))
        } else {
            weekArray.add(this.getString(R.string.sunday_short))
        }
        // The seven header cells are filled by index, so weekArray must hold exactly seven
        // entries, which both branches above ensure.
        findViewById<TextView>(R.id.txtWeekDay1).text = weekArray[0]
        findViewById<TextView>(R.id.txtWeekDay2).text = weekArray[1]
        findViewById<TextView>(R.id.txtWeekDay3).text = weekArray[2]
        findViewById<TextView>(R.id.txtWeekDay4).text = weekArray[3]
        findViewById<TextView>(R.id.txtWeekDay5).text = weekArray[4]
        findViewById<TextView>(R.id.txtWeekDay6).text = weekArray[5]
        findViewById<TextView>(R.id.txtWeekDay7).text = weekArray[6]
    }

    /**
     * The NavigationView's menu is drawn by a child NavigationMenuView; only that child is
     * changed.
     */
    private fun disableNavigationViewScrollbars(navigationView: NavigationView) {
        navigationView.children.forEach { view ->
            if (view is NavigationMenuView) {
                view.isVerticalScrollBarEnabled = false
                view.overScrollMode = View.OVER_SCROLL_NEVER
            }
        }
    }

    /**
     * Back closes an open drawer first; the activity only finishes when the drawer is already
     * closed.
     */
    override fun onBackPressed() {
        if (findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        return true
    }

    /**
     * Several views share a destination: the five profile header views open UserInfoActivity, both
     * settings views open SettingsActivity, and both message views open MessageActivity.
     */
    private fun initClickListener() {

        //点击发布事件
        findViewById<ImageView>(R.id.imgAddEvent).setOnClickListener {
            val intent = Intent(mContext, CreateEventActivity::class.java)
            startActivity(intent)
        }

        findViewById<ImageView>(R.id.imgFindFriends).setOnClickListener {
            startActivity(Intent(mContext, SearchUserActivity::class.java))
        }

        //CircleImgView
        val circleImgView = findViewById<CircleImgView>(R.id.imgOpenView)
        circleImgView.setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(Gravity.LEFT)
        }

        // One listener shared by all five profile header views, so they behave identically.
        val onUserInfoClickListener =
            View.OnClickListener { startActivity(Intent(mContext, UserInfoActivity::class.java)) }

        // 个人信息栏
        findViewById<NavigationView>(R.id.navigationView).getHeaderView(0)
            .findViewById<LinearLayout>(R.id.headLinearLayout)
            .setOnClickListener(onUserInfoClickListener)
        findViewById<NavigationView>(R.id.navigationView).getHeaderView(0)
            .findViewById<CircleImgView>(R.id.imgLoginUserHead)
            .setOnClickListener(onUserInfoClickListener)
        findViewById<NavigationView>(R.id.navigationView).getHeaderView(0)
            .findViewById<TextView>(R.id.txtLoginUserId).setOnClickListener(onUserInfoClickListener)
        findViewById<NavigationView>(R.id.navigationView).getHeaderView(0)
            .findViewById<TextView>(R.id.txtLoginUserName)
            .setOnClickListener(onUserInfoClickListener)
        findViewById<NavigationView>(R.id.navigationView).getHeaderView(0)
            .findViewById<Button>(R.id.btnLogin).setOnClickListener(onUserInfoClickListener)

        // 添加群组
        findViewById<NavigationView>(R.id.navigationView).getHeaderView(0)
            .findViewById<LinearLayout>(R.id.imgAddGroup).setOnClickListener {
            // Opens GroupInfoActivity without a "group" extra, unlike a tap on an existing group
            // in the list.
            startActivity(
                Intent(
                    mContext,
                    GroupInfoActivity::class.java
                )
            )
        }

        // 设置栏
        findViewById<ImageView>(R.id.imgSet).setOnClickListener {
            startActivity(
                Intent(mContext, SettingsActivity::class.java)
            )
        }
        findViewById<TextView>(R.id.txtSet).setOnClickListener {
            startActivity(Intent(mContext, SettingsActivity::class.java))
        }

        // 消息nav
        findViewById<ImageView>(R.id.imgMessage).setOnClickListener {
            startActivity(
                Intent(mContext, MessageActivity::class.java)
            )
        }
        findViewById<TextView>(R.id.txtMessage).setOnClickListener {
            startActivity(Intent(mContext, MessageActivity::class.java))
        }
    }

    private fun initRecyclerView() {
        // Month pages keep a fixed size, so content changes do not make the list re-measure
        // itself.
        findViewById<RecyclerView>(R.id.dateRecyclerView).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.dateRecyclerView).layoutManager =
            RecyclerViewUtils.getLinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL)
        //绑定PagerSnapHelper
        pagerSnapHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.dateRecyclerView))
        //监听RecyclerView的滚动事件
        findViewById<RecyclerView>(R.id.dateRecyclerView).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            // Acts only on SCROLL_STATE_IDLE, after the snap has finished, so the first visible
            // position is the settled page. Each month item view must be a CMonthView for the cast
            // below to succeed.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                if (newState == RecyclerView.SCROLL_STATE_IDLE) { //当前为静止状态
                    val layoutManager =
                        findViewById<RecyclerView>(R.id.dateRecyclerView).layoutManager as LinearLayoutManager
                    val position =
                        layoutManager.findFirstVisibleItemPosition() // 找到当前页面位置
                    if (currentIndex != position) {
                        currentIndex = position
                        val view = layoutManager
                            .findViewByPosition(position) as CMonthView
                        view.currentPosition = position
                        //更新日期
                        setCurSelectedDate(view.month)

                        refreshMonthEventData()
                    }
                }
            }
        })
    }

    /**
     * Does nothing if called before initData has created the adapter.
     */
    private fun refreshMonthEventData() {
        monthListAdapter?.refreshMonthData()
    }

    private fun initNavigationView() {
        //初始化抽屉栏（侧栏）
        val toggle = object : ActionBarDrawerToggle(
            this,
            findViewById<DrawerLayout>(R.id.drawerLayout),
            findViewById<Toolbar>(R.id.homeToolBar),
            0,
            0
        ) {
            // Clears and then copies the user's group ids, so later changes to the user's set show
            // up as a difference. With no user, the snapshot stays empty.
            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                // 抽屉打开的时候，记录初值
                previousCurrentGroupIdSet.clear()
                if (AppManager.user != null) {
                    previousCurrentGroupIdSet.addAll(AppManager.user!!.currentGroupIdSet)
                }
            }

            // Kotlin's set != compares contents. Opening with {1, 2} and closing with {1}
            // refreshes; toggling back to {1, 2} before closing does not.
            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)
                //抽屉关闭，对比发现值有变就刷新

                if (AppManager.user != null) {
                    if (previousCurrentGroupIdSet != AppManager.user!!.currentGroupIdSet) {
                        // 刷新RecycleView
                        refreshMonthEventData()
                    }
                }
            }
        }
        // The toggle is used as a drawer listener so that the open and close callbacks above run.
        findViewById<DrawerLayout>(R.id.drawerLayout).addDrawerListener(toggle)
        val navigationView = findViewById<NavigationView>(R.id.navigationView)
        val layoutParams = navigationView.layoutParams
        // Drawer width is the screen width minus 50dp; for example, 1080px at density 3 gives 1080
        // − 150 = 930px.
        layoutParams.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(50f)
        findViewById<NavigationView>(R.id.navigationView).layoutParams = layoutParams
    }

    /**
     * month must be non-null. Matching is by label string, so a page counts as the current month
     * when its yearMonthDescStr equals currentDateString. The current month gets plain white text;
     * any other month gets the blue rounded background and dark text.
     */
    private fun setCurSelectedDate(month: CalendarMonth?) {
        findViewById<TextView>(R.id.txtTitleCurrentDate).text = month!!.yearMonthDescStr
        if (StringUtils.equals(currentDateString, month.yearMonthDescStr)) {
            currentMonth = true
            findViewById<TextView>(R.id.txtTitleCurrentDate).setBackgroundResource(0)
            findViewById<TextView>(R.id.txtTitleCurrentDate).setTextColor(getColor(R.color.color_white))
        } else {
            currentMonth = false
            findViewById<TextView>(R.id.txtTitleCurrentDate).setBackgroundResource(R.drawable.corner_3_blue_bg)
            findViewById<TextView>(R.id.txtTitleCurrentDate).setTextColor(getColor(R.color.color_2e2e2e))
        }
    }

    private fun closeNavigationView() {
        findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(Gravity.LEFT)
    }

    /**
     * Requires a logged-in user, since AppManager.user is force-unwrapped throughout.
     */
    private fun refreshUserInfo() {
        // 个人信息更新
        findViewById<NavigationView>(R.id.navigationView).getHeaderView(0)
            .findViewById<TextView>(R.id.txtLoginUserId).text = AppManager.user!!.idStr()
        // Set before the two loads below so that they use this placeholder. When head is empty, no
        // load happens and both image views keep whatever they already show.
        GlideImageUtil.setPlaceholderResId(R.mipmap.icon_user_head_default)
        if (!AppManager.user!!.head.isNullOrEmpty()) {
            GlideImageUtil.getInstance().loadImage(
                mContext, findViewById<NavigationView>(R.id.navigationView)
                    .getHeaderView(0)
                    .findViewById<CircleImgView>(R.id.imgLoginUserHead),
                AppManager.user?.head
            )
            //侧边栏更新
            GlideImageUtil.getInstance().loadImage(
                mContext,
                findViewById<CircleImgView>(R.id.imgOpenView), AppManager.user?.head
            )
        }
        // 依次检查邮箱、账号、昵称，缺哪项就提示设置哪项；都有则显示名称
        val btnLogin =
            findViewById<NavigationView>(R.id.navigationView).getHeaderView(0)
                .findViewById<Button>(R.id.btnLogin)
        val txtLoginUserName =
            findViewById<NavigationView>(R.id.navigationView).getHeaderView(0)
                .findViewById<TextView>(R.id.txtLoginUserName)
        // Each branch that shows the button also clears and hides the name, so a name from an
        // earlier refresh does not linger after a field is cleared.
        if (StringUtils.isEmpty(AppManager.user!!.email)) {
            btnLogin.visibility = View.VISIBLE
            btnLogin.text = getString(R.string.profile_connect_email)
            txtLoginUserName.text = ""
            txtLoginUserName.visibility = View.GONE
        } else if (StringUtils.isEmpty(AppManager.user!!.account)) {
            btnLogin.visibility = View.VISIBLE
            btnLogin.text = getString(R.string.profile_connect_account)
            txtLoginUserName.text = ""
            txtLoginUserName.visibility = View.GONE
        } else if (StringUtils.isEmpty(AppManager.user!!.name)) {
            btnLogin.visibility = View.VISIBLE
            btnLogin.text = getString(R.string.profile_set_nickname)
            txtLoginUserName.text = ""
            txtLoginUserName.visibility = View.GONE
        } else {
            btnLogin.visibility = View.GONE
            txtLoginUserName.text = AppManager.user!!.displayName()
            txtLoginUserName.visibility = View.VISIBLE
        }
    }

    /**
     * Needs the GroupListAdapter attached in initGroupListData; before that, the cast fails.
     */
    private fun refreshDrawerGroup() {
        // 更新抽屉里的群列表数据
        val rv: RecyclerView =
            findViewById<NavigationView>(R.id.navigationView).getHeaderView(0)
                .findViewById<RecyclerView>(R.id.groupRecyclerView)
        (rv.adapter as GroupListAdapter).setDataList(AppManager.user!!.groupIdList)
    }

    /**
     * Delivered on the main thread, so each branch may update views directly. Codes not listed
     * fall through to the empty else and are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(msg: MessageEvent<Int>) {
        when (msg.code) {
            EventMessageType.TYPE_REFRESH_USER_INFO -> {
                LogUtils.d("收到消息,需要刷新用户信息")
                // 需要刷新用户信息
                refreshUserInfo()
            }
            EventMessageType.TYPE_REFRESH_EVENT -> {
                LogUtils.d("收到消息,需要刷新月视图")
                refreshMonthEventData()
            }
            // The week bar is rebuilt from the new first weekday, and
            // CalendarUtils.calendarMonthMap is emptied before the month refresh, so the refresh
            // runs with that map empty.
            EventMessageType.TYPE_FIRST_OF_WEEKDAY_CHANGED -> {
                LogUtils.d("周首日改变了，需要刷新weekBar和月视图")
                // 重新初始化组件
                reloadWeekBar()
                CalendarUtils.calendarMonthMap.clear()
                refreshMonthEventData()
            }
            // Reloads the drawer's group list from the user's current groupIdList.
            EventMessageType.TYPE_REFRESH_DRAWER_GROUP -> {
                LogUtils.d("收到消息,需要刷新抽屉")
                refreshDrawerGroup()
            }
            else -> {
            }
        }
    }
}
