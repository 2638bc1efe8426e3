package com.calsalio.bluetoothbase.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 泛型相关的工具类
 */
public class GenericsUtils {

    /**
     * 判断对象是否实现了接口，并且接口指定的泛型是否是  该类的父类或者本身
     *
     * @param obj         对象
     * @param interceptor 要判断的类
     * @return true 是 false 否
     */
    public static boolean hasGenericInterfaceAssignableFrom(Object obj, Class interceptor) {
        // Only interfaces declared directly on obj's class are examined, not those inherited from
        // superclasses.
        Type[] interfaces = obj.getClass().getGenericInterfaces();
        try {
            for (Type type : interfaces) {
                // A raw interface or a non-Class type argument throws here, which ends the whole
                // search with false even if a later interface would match.
                Type[] interfaceTypes = ((ParameterizedType) type).getActualTypeArguments();
                for (Type t : interfaceTypes) {
                    // True when the type argument is interceptor itself or one of its supertypes.
                    if (((Class) t).isAssignableFrom(interceptor)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // ClassCastException
            return false;
        }
        return false;
    }


    /**
     * 通过反射, 获得Class定义中父类的的第index个泛型类型
     * 如public BookManager extends GenricManager<Book>
     *
     * @param clazz clazz
     * @param index index
     * @return return Class
     */
    public static Class getSuperclassTypeArgument(Class clazz, int index) {
        Type genType = clazz.getGenericSuperclass();
        if (!(genType instanceof ParameterizedType)) {
            // A raw or non-generic superclass gives Object.class rather than an error.
            return Object.class;
        }
        Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
        // The index is validated only when type arguments exist.
        if (index >= params.length || index < 0) {
            throw new RuntimeException("你输入的索引号"
                    + (index < 0 ? "不能小于0" : "超出了参数的总数"));
        }
        if (!(params[index] instanceof Class<?>)) {
            // A type variable or nested generic such as List<String> falls back to Object.class.
            return Object.class;
        }
        return (Class<?>) params[index];
    }

    /**
     * 通过反射, 获得Class定义中父类的第一的泛型类型
     * 如public BookManager extends GenricManager<Book>
     *
     * @param clazz clazz
     * @return return Class
     */
    public static Class getFirstSuperclassTypeArgument(Class clazz) {
        return getSuperclassTypeArgument(clazz, 0);
    }


    /**
     * 通过反射, 获得method返回类型中的第index个泛型类型
     *
     * @param method method
     * @param index  index
     * @return return Class
     */
    public static Class getReturnTypeArgument(Method method, int index) {
        Class classz = Object.class;
        Type returnType = method.getGenericReturnType();
        if (returnType instanceof ParameterizedType) {

            ParameterizedType rty = (ParameterizedType) returnType;
            Type[] paramTypes = rty.getActualTypeArguments();
            if (index >= paramTypes.length || index < 0) {
                throw new RuntimeException("你输入的索引"
                        + (index < 0 ? "不能小于0" : "超出了参数的总数"));
            }

            // Unlike the superclass variant, this cast is unguarded, so a wildcard or nested
            // generic argument throws ClassCastException.
            classz = (Class) paramTypes[index];
        }
        return classz;
    }

    /**
     * 通过反射, 获得method返回类型中的第一个泛型类型
     *
     * @param method method
     * @return return Class
     */
    public static Class getFirstReturnTypeArgument(Method method) {
        return getReturnTypeArgument(method, 0);
    }


    /**
     * 通过反射, 获得method定义中第index个参数类型的全部泛型类型
     *
     * @param method method
     * @param index  index
     * @return return List
     */
    public static List getParameterTypeArguments(Method method, int index) {
        List list = new ArrayList();
        Type[] types = method.getGenericParameterTypes();
        // The index is checked against the parameter count, even for parameters that turn out not
        // to be generic.
        if (index >= types.length || index < 0) {
            throw new RuntimeException("你输入的索引"
                    + (index < 0 ? "不能小于0" : "超出了参数的总数"));
        }
        Type argType = types[index];
        // A non-generic parameter yields an empty list.
        if (argType instanceof ParameterizedType) {
            Type[] argTypes = ((ParameterizedType) argType)
                    .getActualTypeArguments();
            for (Type t : argTypes) {
                // Each argument must be a plain class; anything else throws ClassCastException.
                list.add((Class) t);
            }
        }
        return list;
    }

    /**
     * 通过反射, 获得method定义中第一个参数类型的全部泛型类型
     *
     * @param method method
     * @return return List
     */
    public static List getFirstParameterTypeArguments(Method method) {
        return getParameterTypeArguments(method, 0);
    }


    /**
     * 通过反射, 获得field定义中的第index个泛型类型
     *
     * @param field field
     * @param index index
     * @return return Class
     */
    public static Class getFieldTypeArgument(Field field, int index) {
        Type fieldType = field.getGenericType();
        // A non-generic field returns Object.class without looking at index.
        if (fieldType instanceof ParameterizedType) {
            ParameterizedType pt = (ParameterizedType) fieldType;
            Type[] types = pt.getActualTypeArguments();
            if (index >= types.length || index < 0) {
                throw new RuntimeException("你输入的索引"
                        + (index < 0 ? "不能小于0" : "超出了参数的总数"));
            }
            return (Class) types[index];
        }
        return Object.class;
    }

    /**
     * 通过反射, 获得field定义中的第一个个泛型类型
     *
     * @param field field
     * @return return Class
     */
    public static Class getFirstFieldTypeArgument(Field field) {
        return getFieldTypeArgument(field, 0);
    }
}
