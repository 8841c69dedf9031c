/*
 * Copies between a bean and a string map by reflection, using only fields declared on the bean's
 * own class and public setters or getters named "set"/"get" plus the capitalised field name.
 * populateBean converts each non-empty string value to the field's type, and beanToMap turns
 * getter results into strings, with Date values formatted as "yyyy-MM-dd HH:mm:ss". An error on
 * one field is caught for that field alone, so the remaining fields are still processed.
 */
package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Bean 操作工具类
 */

public final class BeanUtil
{
	private static String formatDate(Date date)
	{
		String strDate = null;
		try
		{
			if (date != null)
			{
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
				strDate = format.format(date);
			}
		}
		catch (Exception e)
		{

		}

		return strDate;
	}

	/**
	 * Text containing a colon after its first character is parsed with time of day, other text as
	 * date only; null, empty or unparseable text gives null.
	 */
	private static Date parseDate(String date)
	{
		Date d = null;
		try
		{
			if (date != null && !"".equals(date))
			{
				String format = "yyyy-MM-dd";

				int idx = date.indexOf(':');
				if (idx > 0)
				{
					format = "yyyy-MM-dd HH:mm:ss";
				}

				SimpleDateFormat d_format = new SimpleDateFormat(format, Locale.UK);
				d = d_format.parse(date);
			}
		}
		catch (Exception e)
		{

		}

		return d;
	}

	public static void populateBean(Object bean, Map map)
	{
		Class cls = bean.getClass();
		Method[] methods = cls.getDeclaredMethods();

		Field[] fields = cls.getDeclaredFields();
		for (Field field : fields)
		{
			try
			{
				String fieldSetName = field.getName();
				String setter = null;
				if (fieldSetName != null && !"".equals(fieldSetName))
				{
					// For field "name" the setter looked up is "setName", taking the field's exact
					// type.
					setter = "set" + fieldSetName.substring(0, 1).toUpperCase() + fieldSetName.substring(1);
				}

				// hasSetterMethod matches by name only; getMethod then also needs the parameter
				// type to match and the method to be public, and a mismatch throws into the
				// per-field catch.
				if (!hasSetterMethod(methods, setter))
					continue;

				Method setMethod = cls.getMethod(setter, field.getType());
				// Map values must be Strings; another type throws ClassCastException, caught per
				// field. Null or empty values leave the field unchanged.
				String value = (String) map.get(field.getName());

				if (value == null || "".equals(value))
				{
					continue;
				}

				String typeName = field.getType().getSimpleName();

				if ("String".equals(typeName))
				{
					setMethod.invoke(bean, value);
				}
				else if ("Date".equals(typeName))
				{
					setMethod.invoke(bean, parseDate(value));
				}
				else if ("Integer".equals(typeName) || "int".equals(typeName))
				{
					setMethod.invoke(bean, Integer.parseInt(value));
				}
				else if ("Long".equalsIgnoreCase(typeName))
				{
					setMethod.invoke(bean, Long.parseLong(value));
				}
				else if ("Double".equalsIgnoreCase(typeName))
				{
					setMethod.invoke(bean, Double.parseDouble(value));
				}
				else if ("Boolean".equalsIgnoreCase(typeName))
				{
					setMethod.invoke(bean, Boolean.parseBoolean(value));
				}
				else
				{
					System.out.println("not supper type" + typeName);
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private static boolean hasSetterMethod(Method[] methods, String name)
	{
		boolean has = false;

		for (Method method : methods)
		{
			if (name.equals(method.getName()))
			{
				has = true;
				break;
			}
		}

		return has;
	}


	/**
	 * Names of all declared fields, private and static ones included, in the order reflection
	 * reports them; null if reflection throws.
	 */
	public static String[] getFieldNames(Object bean)
	{

		String[] fieldNames = null;

		try
		{
			Class cls = bean.getClass();
			Field[] fields = cls.getDeclaredFields();

			int len = fields.length;

			fieldNames = new String[len];
			for (int i = 0; i < len; i++)
			{
				fieldNames[i] = fields[i].getName();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return fieldNames;
	}

	public static Map beanToMap(Object bean)
	{
		Class cls = bean.getClass();
		Map map = new HashMap();

		Method[] methods = cls.getDeclaredMethods();

		Field[] fields = cls.getDeclaredFields();
		for (Field field : fields)
		{
			try
			{
				String fieldType = field.getType().getSimpleName();
				String fieldGetName = field.getName();
				String getter = null;
				if (fieldGetName != null && !"".equals(fieldGetName))
				{
					getter = "get" + fieldGetName.substring(0, 1).toUpperCase() + fieldGetName.substring(1);
				}

				if (!hasGetterMethod(methods, getter))
					continue;

				Method getMethod = cls.getMethod(getter);
				Object value = getMethod.invoke(bean);

				// Date fields are always put, as a formatted string or as null when the getter
				// returns null; other fields are skipped when null and otherwise stored as
				// String.valueOf.
				if ("Date".equals(fieldType))
				{
					value = formatDate((Date) value);
				}
				else
				{
					// 非 Date 字段值为 null 时，不把这个 field 放入 map 里
					if (value == null)
					{
						continue;
					}

					value = String.valueOf(value);
				}

				map.put(field.getName(), value);

			}
			catch (Exception e)
			{
			}
		}

		return map;
	}

	private static boolean hasGetterMethod(Method[] methods, String name)
	{
		boolean has = false;

		for (Method method : methods)
		{
			if (name.equals(method.getName()))
			{
				has = true;
				break;
			}
		}

		return has;
	}


}
