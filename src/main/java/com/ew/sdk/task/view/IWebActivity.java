package com.ew.sdk.task.view;

import com.ew.sdk.task.b.a;
import com.ew.sdk.task.b.b;

/**
 * Activity 内App页面控制接口
 */
interface IWebActivity {

    /**
     * 显示任务列表页面
     */
    void showTaskList();

    /**
     * 显示任务详情页面
     */
    void showDetailPage(a taskAction, b taskContent);

    /**
     * 初始化内容视图
     */
    void initContentView();
}
