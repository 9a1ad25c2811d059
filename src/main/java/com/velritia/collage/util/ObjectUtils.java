/*
 * Gathers reflection and serialization helpers that mostly turn failures into null, 0 or a silent
 * no-op; requireTrue and requireNotNull are the ones that throw on purpose. serialize writes an
 * object with Java serialization and encodes the bytes as Base64 text, and deserialize reverses
 * that while the classes are still loadable. Field and method lookups here see only public
 * members, and their results feed getFieldValueSafely, invokeMethod and setFieldValue.
 */
package com.velritia.collage.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ObjectUtils {
    /**
     * Array.newInstance builds the array at run time, so the result really is elementType[]:
     * newArray(String.class, 3) gives a String[3] of nulls. A null type or a negative length gives
     * null instead of an exception.
     */
    public static <T> T[] newArray(Class<?> elementType, int length) {
        if(elementType == null || length < 0) {
            return null;
        }
        try {
            return (T[]) Array.newInstance(elementType, length);
        } catch(Exception e) {
            return null;
        }
    }
    public static void requireTrue(boolean result, String tag) {
        if(!result) {
            throw new AssertionError(tag);
        }
    }

    public static <T> T newInstance(Class<?> clazz) {
        if(clazz == null) {
            return null;
        }
        try {
            // Needs an accessible no-argument constructor; if there is none, or it is not
            // accessible, the catch returns null.
            return (T) clazz.newInstance();
        } catch(InstantiationException ie) {
            return null;
        } catch(IllegalAccessException iae) {
            return null;
        }
    }

    public static <T> T newInstanceByName(String clazz) {
        return newInstance(loadClass(clazz));
    }

    public static <T> T deserialize(String path) {
        if(path == null) {
            return null;
        }
        // The argument is Base64 text as produced by serialize, whatever its parameter name says.
        byte[] base64Bytes = Base64.decode(path, Base64.DEFAULT);
        ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
        Object result = null;
        // A stream error or an unknown class leaves result null, so the caller sees null instead
        // of an exception.
        try {
            ObjectInputStream ois = new ObjectInputStream(bais);
            result = ois.readObject();
        } catch(IOException ioe) {
        } catch(ClassNotFoundException cnfe) {
        }

        return (T)result;
    }



    public static Class<?> getFirstTypeArgument(Type type) {
        List<Class<?>> typeArguments = getTypeArguments(type);
        // For List<String> this gives String.class; for a plain Class, or a parameterized type
        // with no arguments, it gives null.
        return typeArguments != null && !typeArguments.isEmpty() ? typeArguments.get(0) : null;
    }

    public static List<Class<?>> getTypeArguments(Type type) {
        List<Class<?>> typeArguments = null;
        if(type != null && type instanceof ParameterizedType) {
            Type[] oringinal = ((ParameterizedType)type).getActualTypeArguments();
            if(oringinal != null && oringinal.length >= 1) {
                typeArguments = new ArrayList<Class<?>>(oringinal.length);
                for(Type arg: oringinal) {
                    // Each argument is cast to Class, so a nested or wildcard argument such as
                    // List<List<String>> or List<?> throws ClassCastException here.
                    typeArguments.add((Class<?>)arg);
                }
            }
        }
        return typeArguments;
    }

    public static Field findFieldIgnoreCase(Class<?> clazz, String name) {
        if(clazz == null || name == null) {
            return null;
        }

        // getFields lists public fields, inherited ones included, so non-public fields never
        // match; if two names differ only in case, the first in the array wins.
        Field[] fields = clazz.getFields();
        if(fields == null) return null;

        for(Field field: fields) {
            if(field.getName().equalsIgnoreCase(name)) {
                return field;
            }
        }

        return null;
    }

    public static Object getFieldValueSafely(Field field, Object execObject) {
        try {
            return field.get(execObject);
        } catch(IllegalArgumentException iae) {
            return null;
        } catch(IllegalAccessException iae) {
            return null;
        }
    }

    public static Method findMethod(Class<?> clazz, String methodName, Class... paramTypes) {
        Method method = null;
        if(clazz != null && methodName != null) {
            try {
                method = clazz.getMethod(methodName, paramTypes);
            } catch(NoSuchMethodException me) {
            }
        }

        return method;
    }

    public static int getStaticIntField(Class<?> clazz, String name) {
        Field field = findFieldIgnoreCase(clazz, name);
        if(field == null) {
            return 0;
        }
        try {
            // For a static field the object passed to get is ignored. A non-Integer value or an
            // instance field fails and is caught as 0, so 0 does not show whether a field exists.
            return (Integer) field.get(clazz);
        } catch(Exception e) {
            return 0;
        }
    }

    public static <T> T requireNotNull(T reference, String tag) {
        if(reference == null) {
            throw new IllegalArgumentException(tag + " should not be null!");
        }
        return reference;
    }

    public static Class<?> loadClass(String clazz) {
        if(clazz == null) {
            return null;
        }
        try {
            return Class.forName(clazz);
        } catch(ClassNotFoundException cne) {
            return null;
        }
    }

    public static Field getPublicField(Class<?> clazz, String name) {
        if(clazz == null || name == null) {
            return null;
        }
        Field field = null;
        try {
            field = clazz.getField(name);
        } catch(NoSuchFieldException ex) {
        }
        return field;
    }

    public static Object invokeMethod(Method method, Object exec, Object...params) {
        // A null receiver returns null even for a static method, and an exception thrown inside
        // the method also ends as null.
        if(method == null || exec == null) {
            return null;
        }
        try {
            return method.invoke(exec, params);
        } catch (IllegalArgumentException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        } catch (InvocationTargetException e) {
            return null;
        }
    }

    public static String serialize(Object object) {
        if(object == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            // A non-Serializable object anywhere in the graph raises NotSerializableException, an
            // IOException, so this returns null.
            oos.writeObject(object);
            return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        } catch (IOException e) {
            return null;
        }
    }

    public static void setFieldValue(Field field, Object currentObj, Object value) {
        // A null value is never written, so this cannot clear a field; primitive fields take the
        // matching wrapper, which reflection unboxes.
        if(field != null && currentObj != null && value != null) {
            try {
                field.set(currentObj, value);
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            }
        }
    }

    public static Class<?> getInnerClass(Class<?> clazz, String className) {
        Class<?>[] innerClasses = clazz.getDeclaredClasses();
        if(className != null && innerClasses != null && innerClasses.length != 0) {
            for(Class<?> cls : innerClasses) {
                if(cls.getSimpleName().equalsIgnoreCase(className)) {
                    return cls;
                }
            }
        }
        return null;
    }

    public static StringBuilder describeObject(Object object) {
        if(object == null) {
            return null;
        }
        Class<?> clazz = object.getClass();
        StringBuilder result = new StringBuilder(clazz.getName());
        result.append(":{\n");
        Field[] fields = clazz.getFields();
        for(Field field : fields) {
            // Static fields are skipped, so the text lists only public per-instance state, e.g.
            // Name:{\nx : 1, \n};
            if(Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            result.append(field.getName());
            result.append(" : ");
            Object value = ObjectUtils.getFieldValueSafely(field, object);
            if(value == null) {
                result.append("null");
            } else {
                result.append(value.toString());
            }
            result.append(", \n");
        }
        result.append("};");
        return result;
    }

}
