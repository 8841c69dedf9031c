/*
 * Calls into the com.taobao.securityjni library through reflection, so this code compiles and
 * loads without that library on the classpath. Each method looks up the classes, builds a new
 * helper object from the Context and invokes one method. If a class, method or field is missing or
 * the call throws, the method returns "". Nothing is cached, so every call repeats the lookups.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;

/**
 * 设备安全组件反射调用类
 */
public final class SecurityBridge {

    /**
     * Returns the key from StaticDataStore.getAppKey, or "" when the lookup or call fails; the
     * library's result is passed back as is, so a null from getAppKey comes back as null.
     */
    public static String readAppKey(Context context) {
        String appkey = "";
        try {
            Class c = Class.forName("com.taobao.securityjni.StaticDataStore");
            Constructor ct = c.getConstructor(ContextWrapper.class);
            Method getAppKey = c.getMethod("getAppKey");
            // The constructor is declared for ContextWrapper, so a Context that isn't a
            // ContextWrapper makes newInstance throw, and the method returns "".
            Object instance = ct.newInstance(context);
            appkey = (String) getAppKey.invoke(instance);
        } catch (Exception e) {
            return appkey;
        }
        return appkey;
    }

    /**
     * 计算加密数据产生的字符串
     */
    public static String putValue(String value, Context context) {
        // Passes value to UtilWX.Put with a DataContext built from (0, null) and returns its
        // String result, which is null if that call returns null; any failure gives "".
        String result = "";
        try {
            Class mUtilWX = Class.forName("com.taobao.securityjni.UtilWX");
            Class mDataContext = Class.forName("com.taobao.securityjni.tools.DataContext");
            Constructor con = mUtilWX.getConstructor(ContextWrapper.class);
            Constructor mConstructor = mDataContext.getConstructor(int.class, Object.class);
            Method putMethod = mUtilWX.getMethod("Put", String.class, mDataContext);
            Object obtainUtilWX = con.newInstance(context);
            Object cData = mConstructor.newInstance(0, null);
            result = (String) putMethod.invoke(obtainUtilWX, value, cData);
        } catch (Exception e) {
            return result;
        }
        return result;
    }

    public static String getValue(String key, Context context) {
        // Same steps as putValue, but through UtilWX.Get, looking up key.
        String result = "";
        try {
            Class mUtilWX = Class.forName("com.taobao.securityjni.UtilWX");
            Class mDataContext = Class.forName("com.taobao.securityjni.tools.DataContext");
            Constructor con = mUtilWX.getConstructor(ContextWrapper.class);
            Constructor mConstructor = mDataContext.getConstructor(int.class, Object.class);
            Method getMethod = mUtilWX.getMethod("Get", String.class, mDataContext);
            Object obtainUtilWX = con.newInstance(context);
            Object cData = mConstructor.newInstance(0, null);
            result = (String) getMethod.invoke(obtainUtilWX, key, cData);
        } catch (Exception e) {
            return result;
        }
        return result;
    }

    /**
     * 计算数据的签名结果
     *
     * @param data 需要获得签名的数据
     * @return 返回数据的签名字符串
     */
    public static String getExternalSign(String data, Context context) {
        String result = "";
        try {
            LinkedHashMap map = new LinkedHashMap();
            // The data is sent as the single key of an ordered map, with a null value.
            map.put(data, null);
            Class mSecretUtil = Class.forName("com.taobao.securityjni.SecretUtil");
            Class mDataContext = Class.forName("com.taobao.securityjni.tools.DataContext");

            Constructor con = mSecretUtil.getConstructor(ContextWrapper.class);
            Constructor mConstructor = mDataContext.getConstructor(int.class, Object.class);

            Method mSign = mSecretUtil.getMethod("getExternalSign", LinkedHashMap.class, mDataContext);
            // getField finds only public fields, so these must be public on DataContext; the three
            // values set below are passed to the library as given.
            Field field_index = mDataContext.getField("index");
            Field field_category = mDataContext.getField("category");
            Field field_type = mDataContext.getField("type");

            Object obtainSecretUtil = con.newInstance(context);
            Object cData = mConstructor.newInstance(0, null);
            field_index.setInt(cData, 0);
            field_category.setInt(cData, 2);
            field_type.setInt(cData, 0);
            result = (String) mSign.invoke(obtainSecretUtil, map, cData);
        } catch (Exception e) {
            return result;
        }
        return result;
    }
}
