package com.ixtafen.nativead;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ew.sdk.SDKAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * One promotable app together with its display data; ordered by weight, highest first.
 */
public class NativeAd implements Comparable<NativeAd> {
    /**
     * listAd: 此应用是否可以用作插入ListView中的广告
     */
    public boolean listAd;
    /**
     * bannerAd: 此应用是否可以用作Banner广告
     */
    public boolean bannerAd;
    /**
     * link: 若不为空，则跳转到此URL，否则跳转Google Play
     */
    public String customLink;
    /**
     * name: 商店显示名
     */
    public String name;
    /**
     * pkg: 包名
     */
    public String pkg;
    /**
     * 应用的权重，按此排序
     */
    public int weight;
    // Drawn once, so equal weights order at random but the same way on every comparison.
    final int tie = Configs.RANDOM.nextInt();
    /**
     * imageUrl: 主图标
     */
    public String imageUrl;
    /**
     * 多个图片
     */
    public List<Image> images;
    /**
     * 应用适用的区域,如果为空则代表运用于所有区域,如果设置了区域,则只在该区域展示
     */
    public Set<String> zones = Collections.emptySet();

    /**
     * title: 标题
     * brief: 简介
     */
    public String title, brief;
    /**
     * bgColor: 区域背景
     * buttonColor: Try 按钮颜色
     * titleColor: 标题颜色
     * briefColor: 简介颜色
     */
    public int bgColor, buttonColor, titleColor, briefColor;

    /**
     * 原生广告默认的配置参数, 在 {@link #fetchAll(Context, boolean)} 中由在线参数更新
     */
    public final static Config config = new Config();

    @Override
    public int compareTo(NativeAd o) {
        // Equal weights compare by the random tie drawn for each ad.
        return o.weight == weight ?
                Integer.compare(o.tie, tie)
                : (o.weight - weight);
    }

    /**
     * 获取当前所有可以提示且未安装的app. 若条件不满足, 则返回一个空的List.
     *
     * @param context 上下文
     */
    public static List<NativeAd> fetchAll(Context context) {
        return fetchAll(context, false);
    }

    /**
     * 获取当前所有可以提示且未安装的app. 若条件不满足, 则返回一个空的List.
     *
     * @param context 上下文
     * @param force   是否跳过 AdManager.adAvailable() 的检查
     */
    public static List<NativeAd> fetchAll(Context context, boolean force) {
        String jsonStr = SDKAgent.getOnlineParam("native_ads");
        //获取版本号
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            AdManager.versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(jsonStr) || !(force || AdManager.adAvailable())) {
            return Collections.emptyList();
        }
        try {
            // Always parses with square images and the server weights.
            Configs configs = Configs.fromJsonString(null, jsonStr, false);
            config.copyFrom(configs.listAdConfig);

            List<NativeAd> result = new ArrayList<>();
            for (int i = 0; i < configs.apps.size(); i++) {
                NativeAd na = configs.apps.get(i);
                if (!Utils.queryInstalled(context, na.pkg)) {
                    result.add(na);
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Collections.emptyList();
    }

    public static class Image {
        public String url;
        public String lang;
        public boolean nonSquare;
    }

    /**
     * count: 最大显示数量
     * offset: 初始偏移
     * interval: 插入间隔
     * interval2: 插入间隔改变后的值
     * repeat: 若插入数量大于应用的数量，指定是否循环插入
     */
    public static class Config {
        public int count, offset, interval, interval2;
        public boolean repeat;

        public void copyFrom(Config config) {
            count = config.count;
            offset = config.offset;
            interval = config.interval;
            interval2 = config.interval2;
            repeat = config.repeat;
        }
    }
}
