/*
 * Reflection helpers that read the type arguments a class passes to its generic superclass or its
 * first interface, build instances from those types, and load classes by name. Each method catches
 * the reflection exceptions it lists, prints the stack trace, and returns null (or nothing)
 * instead of throwing them, so callers must check results for null.
 */
package com.calsalio.bluetoothbase.utils;

import android.app.Activity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;

/**
 * 用来创建泛型类 或 具体类的实例的方法
 */
public class TUtil {
    /**
     * 方法描述：//直接获取某个具体实现类中的泛型 (须方法的参数类型为所有类的父类)
     *
     * @param mBean 对象
     */
    public static <T> Class<?> getGenericSuperclassArgumentClass(Object mBean) {
        Class<?> classz = null;
        try {
            // A non-parameterized superclass comes back as a plain Class, so this cast throws
            // ClassCastException and null is returned. Only argument 0 is read, and it must be a
            // concrete Class.
            ParameterizedType parameterizedType = (ParameterizedType) mBean.getClass().getGenericSuperclass();
            //泛型类型
            Class<?> clazz = (Class) parameterizedType.getActualTypeArguments()[0];
            //泛型名称
            String realClassName = clazz.getName();
            //泛型具体类
            classz = Class.forName(realClassName);
            System.out.println(classz);
        } catch (ClassCastException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return classz;
    }


    /**
     * 方法描述：//直接获取某个子类中的泛型 (须方法的参数类型为所有类的父类)
     *
     * @param mBean 对象
     */
    public static <T> Class<?> getGenericInterfaceArgumentClass(Object mBean) {
        Class<?> classz = null;
        try {
            // Only the first interface the object's own class declares is read; for class A
            // implements Callback<B> the result is B. A class declaring no interfaces throws
            // ArrayIndexOutOfBoundsException, which is not caught.
            ParameterizedType parameterizedType = (ParameterizedType) mBean.getClass().getGenericInterfaces()[0];
            //获取实现接口的泛型
            classz = (Class) parameterizedType.getActualTypeArguments()[0];
            System.out.println(classz);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return classz;
    }


    /**
     * 方法描述：
     * 通过父类的原始类型创建实例，并调用其自身声明的 setContext(Activity) 方法，
     * 参数为传入的对象。
     * getDeclaredMethod 只能获取自身声明的方法
     *
     * @param mBean Object
     */

    public static void invokeSetContext(Object mBean) {

        try {
            // Takes the raw superclass, e.g. Base for class Page extends Base<Model>, and loads it
            // by name.
            Class<?> clazz = Class.forName(((Class<?>) ((ParameterizedType)
                    mBean.getClass().getGenericSuperclass()).getRawType()).getName());

            // The parameter type must be exactly Activity.
            Method methodSuper = clazz.getDeclaredMethod("setContext",
                    Activity.class);

            // mBean is handed to a new no-argument instance of the superclass, not to itself. If
            // mBean is not an Activity, invoke throws IllegalArgumentException, which is not
            // caught.
            methodSuper.invoke(clazz.newInstance(), mBean);

            System.out.println("sssssss");
        } catch (ClassCastException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }


    /**
     * 通过反射, 创建Class定义中父类的第i个泛型类型的实例
     * 如public BookManager extends GenricManager<Book>
     */

    public static <T> T newGenericInstance(Object mBean, int index) {

        T instance = null;
        try {
            // An out-of-range index throws uncaught ArrayIndexOutOfBoundsException. The chosen
            // type needs an accessible no-argument constructor, otherwise null is returned. The
            // cast to T is unchecked, so a mismatch shows up only where the caller uses the
            // result.
            instance = (T) ((Class<?>) ((ParameterizedType) mBean.getClass()
                            .getGenericSuperclass()).getActualTypeArguments()[index]).newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return instance;
    }


    /**
     * 方法描述：根据类名加载类
     *
     * @param classz 类名
     */
    public static Class<?> loadClass(String classz) {
        Class<?> classResult = null;
        try {
            // Needs a fully qualified binary name; returns null when no such class is found.
            classResult = Class.forName(classz);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return classResult;
    }
}
