/*
 * Keeps one shared ServiceController registry for the mall, plus helpers that build SELECT
 * statements, send them to the server and turn the rows into IdName arrays. queryIdNamesOrdered
 * builds the SQL, queryIdNames runs it through queryVector and queryServer, and toIdNames converts
 * the rows. A controller named default_service is created the first time it is requested.
 */
package com.renvovan.mall;

import com.selsatec.android.ServerResultUtils;
import com.selsatec.android.ServiceController;
import com.selsatec.epc.common.dto.IdName;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.network.http.DataFromClient2;

import text.StringUtils;

import java.util.Vector;

/**
 * 通用HTTP请求服务封装类.
 */
public class MallHttpService extends ServerResultUtils
{
	private static MallHttpService instance;

	public static MallHttpService getInstance()
	{
		// Created lazily on the first call and reused afterwards.
		if (instance == null)
			instance = new MallHttpService();
		return instance;
	}

    /**
     * 获取指定名称的ServiceController；名称为"default_service"且尚未创建时，
     * 将新建一个使用MyController的实例并放入容器.
     */
	@Override
	public ServiceController getController(String name)
	{
		ServiceController r = null;
		r = getControllers().get(name);
		// Only the default_service name is created here; any other unknown name returns null.
		if (r == null && "default_service".equals(name))
		{
			r = new ServiceController(name, MallConfig.serviceName, "MyController");
			// 放入容器中以备重用
			putController(MallConfig.serviceName, r);
		}
		return r;
	}

	/**
	 * SQL查询相关的常用方法封装.
	 */
	public static class SqlQueryHelper
	{
		/**
		 * 构造SELECT字段 [FROM 表名] [ WHERE 查询条件] [排序语句] 这样的SQL语句.
		 * 
		 * @param tablename
		 *            查询的数据表的表名
		 * @param fieldName
		 *            要查询的表字段名
		 * @param where
		 *            WHERE 语句后的条件。
		 * @param orderBy
		 *            排序语句（原样追加在末尾）
		 * @return 构造出来的SQL语句
		 */
		public static String buildSelectQuery(String tablename, String fieldName,
				String where, String orderBy)
		{
			StringBuffer sbQuery = new StringBuffer("SELECT ");
			sbQuery.append(fieldName);
			// Each clause is added only when its part is non-empty. For example, ("t", "id,name",
			// "a=1", " ORDER BY id") gives "SELECT id,name FROM t WHERE a=1   ORDER BY id".
			// orderBy is appended as is, so it must carry its own ORDER BY and leading space.
			if (!StringUtils.isEmpty(tablename))
			{
				sbQuery.append(" FROM ").append(tablename);
			}
			if (!StringUtils.isEmpty(where, true))
			{
				sbQuery.append(" WHERE ").append(where).append("  ");
			}
			if (!StringUtils.isEmpty(orderBy, true))
			{
				sbQuery.append(orderBy);
			}
			return sbQuery.toString();
		}
		
		/**
		 * 将查询获取的Vector向量对象转换为IdName数组.
		 * 若每行只有一列，则id与name均取该列的值.
		 *
		 * @param v
		 * @return IdName对象转换数组
		 */
		public static IdName[] toIdNames(Vector<Vector> v)
		{
			if (v == null || v.size() == 0)
			{
				return new IdName[0];
			}
			IdName[] idNames = new IdName[v.size()];
			// The first row's column count sets the mode for every row: one column makes name
			// equal to id, otherwise the second column is the name, so [7, Red] gives id 7 and
			// name Red.
			boolean specialMode = v.get(0).size() == 1;
			for (int p = 0; p < v.size(); p++)
			{
				Vector x = v.get(p);
				Object id = x.get(0);
				Object name = specialMode ? id : x.get(1);
				idNames[p] = new IdName(id, name);
			}
			return idNames;
		}

		/**
		 * 发送SQL字符串到服务端查询，返回直接响应结果对象.
		 * 
		 * @param httpService
		 *            后台HTTP服务使用的ServiceController
		 * @param sql
		 *            要执行的select语句
		 * @return 服务端返回的结果对象
		 */
		public static DataFromServer queryServer(ServiceController httpService, String sql)
		{
			if (httpService == null)
			{
				// A null controller is rejected with a RuntimeException before anything is sent.
				throw new RuntimeException(
						"queryDataRoot中httpService不可为null，请确认！");
			}
			// The SQL text goes to the server as the request's new data; the processor and
			// dispatch ids are fixed for this query call.
			return httpService.sendRequest(DataFromClient2.createWithVersion()
					.setProcessorId(0)
					.setJobDispatchId(22)
					.setNewData(sql));
		}
		
		/**
		 * 发送SQL字符串到服务端查询，返回Vector矢量对象.
		 * 
		 * @param httpService
		 *            后台HTTP服务使用的ServiceController
		 * @param sql
		 *            要执行的select语句
		 * @return 查询结果，请求失败时返回null
		 */
		public static Vector<Vector> queryVector(
				ServiceController httpService, String sql)
		{
			DataFromServer dfs = queryServer(httpService, sql);
			if (isValidResult(dfs, null))
			{
				// A valid reply with no return value becomes an empty Vector, so a null from here
				// always means a failed request.
				return dfs.getReturnValue() == null ? new Vector<Vector>()
						: (Vector<Vector>) dfs.getReturnValue();
			}
			else
			{
				return null;
			}
		}

		/**
		 * 发送SQL字符串到服务端查询，返回可以代表查询结果的IdName对象数组.
		 * 
		 * @param httpService
		 *            后台HTTP服务使用的ServiceController
		 * @param sql
		 *            要执行的select语句
		 * @return IdName对象数组，请求失败时返回null
		 */
		public static IdName[] queryIdNames(
				ServiceController httpService, String sql)
		{
			Vector<Vector> vector = queryVector(httpService, sql);
			if (vector == null)
				return null;
			// A failed request and an empty result stay distinct: null for the first, a
			// zero-length array for the second.
			if (vector.size() == 0)
				return new IdName[0];

			IdName[] idNames = new IdName[vector.size()];
			// 数据转换方式：从查询获取的Vector向量对象来转换为IdName
			return toIdNames(vector);

		}

		/**
		 * 发送SQL字符串到服务端查询，返回可以代表查询结果的IdName对象数组.
		 * 未指定排序语句时，按fieldName中第一个逗号之前的字段排序.
		 * 
		 *@param httpService
		 *            后台HTTP服务使用的ServiceController
		 * @param tablename
		 *            查询的数据表的表名
		 * @param fieldName
		 *            要查询的表字段名
		 * @param where
		 *            WHERE 语句后的条件。
		 * @param orderBy
		 *            排序语句
		 * @return IdName对象数组
		 */
		public static IdName[] queryIdNamesOrdered(
				ServiceController httpService, String tablename,
				String fieldName, String where, String orderBy)
		{
			// Without orderBy, sorting uses the first field: "id,name" gives " ORDER BY id", and a
			// single field "id" also gives " ORDER BY id".
			return queryIdNames(
					httpService,
					buildSelectQuery(tablename, fieldName, where,
							StringUtils.isEmpty(orderBy, true) ? " ORDER BY "
									+ (fieldName.indexOf(",") < 0 ? fieldName
											: fieldName.substring(0, fieldName.indexOf(",")))
									: orderBy));
		}
	}
}
