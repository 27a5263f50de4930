/*
 * Answers whether an app with a given package name is installed, using the activity that init
 * stores.
 */
package com.cocos.game;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用包管理
 */
public class PackageManage {
    private static PackageManage ins = null;

    //游戏活动activity
    private AppActivity mActivity = null;
    //上下文
    private Context mContext = null;

    //实例单例
    public static PackageManage GetInstance(){
        if(ins == null) {
            ins = new PackageManage();
        }
        return ins;
    }

    /**
     * 初始化
     * @param activity
     * @param context
     */
    public void init(AppActivity activity, Context context) {
        mActivity = activity;
        mContext = context;

    }


    /**
     * 检测应用是否安装
     * @param packagename: 包名
     * @return 已安装返回 true
     */
    public boolean isPackageInstalled(String packagename) {
        try {
            // Uses mActivity, so init must have been called first. A NameNotFoundException means
            // the package is not installed and returns false, while any other exception reaches
            // the caller.
            mActivity.getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
