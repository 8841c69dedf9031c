package android.taobao.apirequest;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** Reads a request bean's fields: its public API_NAME/VERSION/NEED_ECODE and its data keys. */
public class ReflectUtil {

	/**
	 * serialVersionUID is static, so convert would skip it anyway.
	 */
	static final String[] SYS_FIELDS = { "API_NAME", "VERSION", "NEED_ECODE", "serialVersionUID" };

	public static Object getPublicFieldValueByName(String name, Object obj) {
		if (obj == null) {
			return null;
		}
		try {
			// getField finds public fields only, inherited ones included. A missing or unreadable
			// field gives null.
			return obj.getClass().getField(name).get(obj);
		} catch (Exception e) {
			return null;
		}
	}

	public static Object getFieldValueByName(String name, Object obj) {
		if (obj == null) {
			return null;
		}
		// Walks up to Object so a superclass's private fields are found. A subclass field hides a
		// superclass field of the same name.
		for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(obj);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Puts every non-null, non-static field of the bean (its own and inherited ones) into the
	 * request's data; with excludeSys the API_NAME, VERSION and NEED_ECODE fields are left out.
	 */
	public static MTaoApiRequest convert(Object in, boolean excludeSys) {
		MTaoApiRequest request = new MTaoApiRequest();
		if (in == null) {
			return request;
		}
		for (Class<?> c = in.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				// Names containing '$' are synthetic fields, such as an inner class's reference to
				// its outer instance.
				if (Modifier.isStatic(f.getModifiers()) || f.getName().indexOf('$') >= 0
						|| (excludeSys && isSysField(f.getName()))) {
					continue;
				}
				try {
					f.setAccessible(true);
					Object value = f.get(in);
					if (value != null) {
						// Strings, numbers and booleans are sent as plain text. Any other value is
						// sent as fastjson JSON.
						request.addDataParam(f.getName(), value instanceof String || value instanceof Number
								|| value instanceof Boolean ? String.valueOf(value) : JSON.toJSONString(value));
					}
				} catch (Exception e) {
					// an unreadable field is not sent
				}
			}
		}
		return request;
	}

	private static boolean isSysField(String name) {
		for (String s : SYS_FIELDS) {
			if (s.equals(name)) {
				return true;
			}
		}
		return false;
	}
}
