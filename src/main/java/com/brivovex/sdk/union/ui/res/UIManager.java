/*
 * Turns resource names into integer ids at run time for the package that the given Context
 * reports. Most getters call Resources.getIdentifier with a fixed type string and return 0 when
 * nothing matches. The two styleable getters go through getResourceId instead, which reflects over
 * the generated R class, because styleable entries are not a runtime resource type. dip2px and
 * px2dip convert between density-independent and physical pixels using the display density.
 */
package com.brivovex.sdk.union.ui.res;

import android.content.Context;

import java.lang.reflect.Field;

public class UIManager {

	/**
	 * Loads <package>.R and looks among its nested classes for one whose simple name equals
	 * typeCls. It returns the value of the first public static field named name, and prints that
	 * field's name to standard output on a match. It returns null when R is not under
	 * getPackageName, when no class or field matches, or when reflection throws.
	 */
	private static Object getResourceId(Context cxt, String typeCls,
			String name) {
		String packageName = cxt.getPackageName();
		String className = packageName + ".R";
		try {
			Class<?> cls = Class.forName(className);
			Class<?>[] clss = cls.getClasses();
			for (Class<?> c : clss) {
				String clsName = c.getSimpleName();
				if (clsName.equals(typeCls)) {
					Field[] fields = c.getFields();
					for (Field f : fields) {
						String fieldName = f.getName();
						if (fieldName.equals(name)) {
							System.out.println(fieldName);
							return f.get(null);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Unboxing means a missing entry, which comes back as null, throws NullPointerException here.
	 * A field that holds an int[] throws ClassCastException instead.
	 */
	public static int getStyleable(Context cxt, String name) {
		Object obj = getResourceId(cxt, "styleable", name);
		return (Integer) obj;
	}

	/**
	 * The cast lets null through, so a missing array reaches the caller as null.
	 */
	public static int[] getStyleableArray(Context cxt, String name) {
		Object obj = getResourceId(cxt, "styleable", name);
		return (int[]) obj;
	}

	/**
	 * getIdentifier returns 0 when no resource of this type and name exists, and 0 is never a
	 * valid id.
	 */
	public static int getID(Context cxt, String name) {
		return cxt.getResources().getIdentifier(name, "id",
				cxt.getPackageName());
	}

	public static int getLayout(Context cxt, String name) {
		return cxt.getResources().getIdentifier(name, "layout",
				cxt.getPackageName());
	}

	public static int getAttr(Context cxt, String name) {
		return cxt.getResources().getIdentifier(name, "attr",
				cxt.getPackageName());
	}

	public static int getColor(Context cxt, String name) {
		return cxt.getResources().getIdentifier(name, "color",
				cxt.getPackageName());
	}

	public static int getDimen(Context cxt, String name) {
		return cxt.getResources().getIdentifier(name, "dimen",
				cxt.getPackageName());
	}

	public static int getDrawable(Context cxt, String name) {
		return cxt.getResources().getIdentifier(name, "drawable",
				cxt.getPackageName());
	}

	public static int getMenu(Context cxt, String name) {
		return cxt.getResources().getIdentifier(name, "menu",
				cxt.getPackageName());
	}

	public static int getString(Context cxt, String name) {
		return cxt.getResources().getIdentifier(name, "string",
				cxt.getPackageName());
	}

	public static int getStyle(Context cxt, String name) {
		return cxt.getResources().getIdentifier(name, "style",
				cxt.getPackageName());
	}

	/** ===============分辨率转换=================== */
	/**
	 * 根据手机分辨率从 DP(虚拟像素) 的单位 转成为 PX(像素)
	 * 
	 * @param dpValue
	 *            DP值
	 */
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncating rounds to the nearest value for non-negative inputs. At
		// density 2.75, 10 dp gives 27.5 + 0.5 = 28 px.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 PX(像素) 的单位 转成为 DP(虚拟像素)
	 */
	public static int px2dip(Context context, float pxValue) {
		// Uses the same rounding in reverse. At density 2.75, 100 px gives 36.36 + 0.5 = 36.86,
		// which truncates to 36 dp.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
