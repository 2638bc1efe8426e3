/*
 * Creates presenters and models from the generic arguments of an object's superclass, found by
 * typeArgument. getTM also keeps each model it creates, keyed weakly by its owner, so that
 * setActivity can later hand the activity to that model when it is a BaseRetrofit.
 */
package com.calsalio.basic.base.util;

import android.app.Activity;

import com.calsalio.basic.base.BaseRetrofit;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 按泛型参数创建presenter和model：取对象父类的第i个泛型参数，用无参构造创建
 */
public class TUtil {
    /**
     * getTM为每个对象创建的model，setActivity时交给它
     */
    private static final Map<Object, Object> models = new WeakHashMap<>();

    public static <T> T getT(Object o, int i) {
        Class<?> cls = typeArgument(o, i);
        if (cls == null) {
            return null;
        }
        try {
            // cls needs an accessible no-argument constructor. Any failure, including an abstract
            // class or interface, yields null instead of an exception.
            return (T) cls.newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T getTM(Object o, int i) {
        T model = getT(o, i);
        if (model != null) {
            synchronized (models) {
                // A WeakHashMap key lets the entry go once the owner is no longer reachable
                // elsewhere.
                models.put(o, model);
            }
        }
        return model;
    }

    /**
     * 把界面交给getTM为它创建的model(BaseRetrofit)，用于显示请求的加载框
     */
    public static void setActivity(Activity activity, int i) {
        Object model;
        synchronized (models) {
            model = models.get(activity);
        }
        // The class check makes sure the stored model is the one declared at index i, not a model
        // made for another argument.
        if (model instanceof BaseRetrofit && model.getClass().equals(typeArgument(activity, i))) {
            ((BaseRetrofit) model).setContext(activity);
        }
    }

    private static Class<?> typeArgument(Object o, int i) {
        Class<?> cls = o.getClass();
        // Walks up from the object's class: for class A extends Base<P, M>, i = 1 gives M. A
        // generic argument such as List<String> gives its raw class List. A type variable or an
        // index past the end moves on to the next superclass, and reaching Object gives null.
        while (cls != null && cls != Object.class) {
            Type type = cls.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                Type[] args = ((ParameterizedType) type).getActualTypeArguments();
                if (i < args.length && args[i] instanceof Class) {
                    return (Class<?>) args[i];
                }
                if (i < args.length && args[i] instanceof ParameterizedType) {
                    return (Class<?>) ((ParameterizedType) args[i]).getRawType();
                }
            }
            cls = cls.getSuperclass();
        }
        return null;
    }
}
