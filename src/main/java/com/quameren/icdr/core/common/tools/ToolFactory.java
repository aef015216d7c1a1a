/*
 * Lazily built singleton that creates tools by reflection and caches one instance per tool class.
 * init stores the application Context, which getTool hands to each new tool's Context constructor,
 * so init must run before the first getTool. destroy only empties the cache, so later lookups
 * build fresh instances.
 */
package com.quameren.icdr.core.common.tools;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/**
 * 工具类工厂接口，该工厂类获取工具类，主要要传入具体的工具类名对象（如：QuamerenAMapUtils.class）,返回与之对应的工具类。
 */
public class ToolFactory {
    /**
     * Cache keyed by the tool class's simple name.
     */
    private HashMap<String, AbsTool> tools = new HashMap<String, AbsTool>();
    private Context mContext;

    private ToolFactory() {
    }

    /**
     * The holder class is loaded on the first getInstance call, so the instance is created lazily
     * and once, through JVM class initialisation.
     */
    private static class ToolFactoryHolder {
        static ToolFactory instance = new ToolFactory();
    }

    /**
     * 获取该工具类工程的单例实例
     *
     * @return
     */
    public static ToolFactory getInstance() {
        return ToolFactoryHolder.instance;
    }

    /**
     * 使用该方法需要手动注册到需要添加到的activity或者fragement的声明周期内
     *
     * @param context
     */
    public void init(Context context) {
        // Keeps the application Context, so the singleton does not hold on to a passed Activity or
        // other short-lived Context.
        mContext = context.getApplicationContext();
    }

    /**
     * 销毁工具类
     *
     */
    public void destroy() {
        tools.clear();
    }

    /**
     * 获取对应的工具类
     *
     * @param clazz 具体的工具类对象（如：QuamerenAMapUtils.class）
     * @param <T> 工具类生成的实例对象
     *
     * @return
     */
    public synchronized <T extends AbsTool> AbsTool getTool(Class<T> clazz) {
        AbsTool tool = null;
        try {
            // A cached instance is returned as is, keeping the Context it was built with even if
            // init is called again.
            if (tools.containsKey(clazz.getSimpleName())) {
                tool = tools.get(clazz.getSimpleName());
            } else {
                // The class must declare a constructor taking exactly one Context; setAccessible
                // lets that constructor be private.
                Constructor<T> c = clazz.getDeclaredConstructor(Context.class);
                c.setAccessible(true);
                tool = c.newInstance(mContext);
                tools.put(clazz.getSimpleName(), tool);
            }

        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Null when reflection failed; nothing is cached then, so the next call tries again.
        return tool;
    }
}
