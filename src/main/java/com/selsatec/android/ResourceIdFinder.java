/*
 * Looks up drawable resource ids by reflection on the nested class packageName.R$drawable;
 * setPackageName must be called before getResourceId.
 */
package com.selsatec.android;

/**
 * 通过反射按名称取得R类中的资源id（默认查drawable）。
 */
public class ResourceIdFinder
{
	private String packageName = null;

	/**
	 * 设置R类所在的包名（如 R.class.getPackage().getName()）。
	 */
	public void setPackageName(String packageName)
	{
		this.packageName = packageName;
	}

	/**
	 * 取得 packageName.R.drawable 中名为 name（不带扩展名）的资源id。
	 *
	 * @throws Exception 包名未设置、类或字段不存在时
	 */
	public int getResourceId(String name) throws Exception
	{
		if (packageName == null)
			throw new IllegalStateException("packageName未设置");
		// "$" is the binary name separator for the nested drawable class inside R.
		Class<?> c = Class.forName(packageName + ".R$drawable");
		// The id is a public static int field, so it is read with a null instance.
		return c.getField(name).getInt(null);
	}
}
