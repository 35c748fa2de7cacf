/*
 * Lets the shared IdNameProvider fetch id and name pairs from the mall server by turning its query
 * into SQL through MallHttpService.
 */
package com.renvovan.mall;

import android.app.Activity;

import com.selsatec.android.widget.IdNameProvider;
import com.selsatec.epc.common.dto.IdName;

/**
 * 本工具类继承自{@link IdNameProvider},用于在整个APP中提供数据库字段的
 * &lt;id,displayName&gt;键值对列表.
 */
public class ShopIdNameProvider extends IdNameProvider
{
    /** 查询时用于获取配置的Activity引用 */
    private static Activity activity;

    /**
     * 获取单例对象实例，并记录传入的activity.
     *
     * @param activity
     * @return 单例对象
     */
    public static IdNameProvider getInstance(Activity activity)
    {
        // The activity is overwritten on every call, even when the instance already exists, so
        // queries use the most recent activity.
        ShopIdNameProvider.activity = activity;
        if (IdNameProvider.instance == null)
            IdNameProvider.instance = new ShopIdNameProvider();
        return IdNameProvider.instance;
    }

    @Override
    protected IdName[] queryIdNames(final String tablename, final String fieldName, final String where, final String orderBy)
    {
        return MallHttpService.SqlQueryHelper.queryIdNamesOrdered(MallConfig.getInstance(activity).getConfig().getHttpService(), tablename, fieldName, where, orderBy);
    }
}
