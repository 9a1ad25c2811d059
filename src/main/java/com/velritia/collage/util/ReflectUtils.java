/*
 * Calls methods and reads or writes fields by name through reflection, and makes private members
 * of the object's own class accessible first. Each method catches its reflection exceptions and
 * prints them, so a failed call returns null or does nothing. Lookups use the getDeclared methods,
 * so members inherited from a superclass are not found.
 */
package com.velritia.collage.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

public class ReflectUtils {
    /**
     * 执行类的方法
     * @param methodName 方法名
     * @param agrs 参数的Object[]形式
     */
    public static Object invokeMethod(Object obj, String methodName, Object... agrs) {
        Object reInvokeMethod = null;
        try {
            // agrs and each of its elements must be non-null; getClass on a null element throws
            // NullPointerException, which none of the catches below handle.
            int args_length = agrs.length;

            Class c = obj.getClass();
            Class[] params = new Class[args_length];
            for(int i=0; i< args_length; i++) {
                params[i] = agrs[i].getClass();
                // Boxed arguments are mapped to primitives so that a method declared with int
                // matches an Integer argument; as a result, a parameter declared as Integer itself
                // does not match.
                if(params[i] == Integer.class){
                    params[i] = int.class;
                }
                if(params[i] == Float.class){
                    params[i] = float.class;
                }
                if(params[i] == Long.class){
                    params[i] = long.class;
                }
                if(params[i] == Byte.class){
                    params[i] = byte.class;
                }
                if(params[i] == Double.class){
                    params[i] = double.class;
                }
                if(params[i] == Boolean.class){
                    params[i] = boolean.class;
                }
            }
            Method method = null;
            if(args_length == 0) {
                method = c.getDeclaredMethod(methodName);
            } else {
                Method[] methods = c.getDeclaredMethods();

                // Parameter types must be identical, so a parameter declared as Object or
                // CharSequence does not accept a String; the first match in getDeclaredMethods
                // order is used.
                for (Method max : methods) {
                    Class[] paType = max.getParameterTypes();
                    if (!max.getName().equals(methodName) || paType.length != args_length) {
                        continue;
                    }
                    boolean isAdaptor = true;
                    for (int i = 0; i < args_length; ++i) {
                        if (params[i] != paType[i]) {
                            isAdaptor = false;
                        }

                    }
                    if (isAdaptor) {
                        method = max;
                        break;
                    }
                }
            }
            if(method != null){
                method.setAccessible(true);
                reInvokeMethod = method.invoke(obj, agrs);
            } else {
                // Sends the no-match case through the same print-and-return-null path; for
                // example, arguments 3 and 2f give "resize(int, float)".
                throw new NoSuchMethodException(methodName + Arrays.toString(params).replace("[","(").replace("]",")"));
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return reInvokeMethod;
    }


    /**
     * 查看类包含的字段和类型
     */
    public static void logDeclaredFields(Object obj) {
        Class c = null;
        try {
            c = obj.getClass();
            Field[] fields = c.getDeclaredFields();
            new StringBuilder().append(" field length = ").append(fields.length);
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                new StringBuilder().append("field name = ").append(field.getName())
                        .append(" field type = ").append(field.getType().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查找类的成员字段值
     */
    @SuppressWarnings("unchecked")
    public static <T> T getFieldValue(Object obj, String fieldName) {
        T gcoObject = null;
        try {
            Class c = obj.getClass();
            Field field = c.getDeclaredField(fieldName);
            field.setAccessible(true);
            // The cast is unchecked, so a type mismatch surfaces where the caller assigns the
            // result; a missing field and a field holding null both give null.
            gcoObject = (T) field.get(obj);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return gcoObject;
    }

    /**
     * 设定类的成员字段值
     */
    public static <T> void setFieldValue(Object obj, String fieldName, T value) {
        try {
            Class c = obj.getClass();
            Field field = c.getDeclaredField(fieldName);
            field.setAccessible(true);
            // Primitive fields receive the value unboxed; a value of the wrong type throws
            // IllegalArgumentException, which is not among these catches.
            field.set(obj, value);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
