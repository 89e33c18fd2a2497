package com.lanverix.util.reflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * This Utility Class clarifies the reflection process
 * on Java Runtime Environment (JRE).
 * 
 * 
 */
public final class ReflectorUtil {
    /**
     * Prevent to create instance from outside of the Class.
     */
    private ReflectorUtil() {
    }

    /**
     * Load an instance of the specified class, based on
     * the parameter Class name, parameter arguments and
     * parameter argument objects.
     * 
     * @param _strClassName
     *            [String] Full-qualified class name. example: com.lanverix.util.reflect.ReflectorUtil
     * @param _aClazz
     *            [Class[]] Argument classes
     * @param _aObject
     *            [Object[]] Argument objects
     * 
     * @return an instance
     * 
     */
    public static Object loadInstance(String _strClassName, Class[] _aClazz, Object[] _aObject) throws Exception {
        Object object = null;
        try {
            Class clazz = Class.forName(_strClassName);
            Constructor contructor = clazz.getConstructor(_aClazz);
            object = contructor.newInstance(_aObject);
            return object;
        }
        catch (Exception e) {
            // The original exception is folded into the message text, not kept as a cause.
            throw new Exception("ReflectorUtil: Load instance failed. [Class: " + _strClassName + "] " + e);
        }
    }

    /**
     * Load an instance of the specified class, based on
     * the parameter Class name, using its no-argument constructor.
     * 
     * @param _strClassName
     *            [String] Full-qualified class name. example: com.lanverix.util.reflect.ReflectorUtil
     * 
     * @return an instance
     * 
     */
    public static Object loadInstance(String _strClassName) throws Exception {
        Object object = null;
        try {
            Class clazz = Class.forName(_strClassName);
            // This requires an accessible no-argument constructor. Checked exceptions thrown by it
            // are wrapped like other failures.
            object = clazz.newInstance();
            return object;
        }
        catch (Exception e) {
            throw new Exception("ReflectorUtil: Load instance failed. [Class: " + _strClassName + "] " + e);
        }
    }

    /**
     * Return the object instance for specified class and static method
     * using reflection technique.
     * 
     * For example, when you want to get the instance of following class,
     * class Test {
     *     public static Test getInstance() {
     *         return new Test();
     *     }
     * }
     * 
     * You can get the object instance using getInstance(),
     * then convert it into Test object.
     * 
     * @param _strClassName
     *            [String] Full-qualified class name.
     * @param _strMethodName
     *            [String] method name
     * 
     * @return [Object] an instance of object type
     * 
     * @throws Exception
     *             when failed to getting an instance
     */
    public static final Object loadInstance(String _strClassName, String _strMethodName) throws Exception {
        Object object = null;

        try {
            Class clazz = Class.forName(_strClassName);
            // getMethod throws NoSuchMethodException rather than returning null. It only finds a
            // public method with no parameters.
            Method method = clazz.getMethod(_strMethodName);

            if (method == null) {
                throw new Exception("Method not found. [Method: " + _strMethodName + "] ");
            }
            // A null target works only for static methods. On an instance method, invoke throws
            // and the exception is wrapped.
            object = method.invoke(null, null);
            return object;
        }
        catch (Exception e) {
            throw new Exception("ReflectorUtil: Load instance failed. [Class: " + _strClassName + "] " + e);
        }
    }

    /**
     * Returns the implemented interface on the given class.
     * 
     * @param _clazz
     * @return implemented interface classes
     * 
     * @throws Exception
     */
    public static final Class[] getImplementedInterfaces(Class _clazz) throws Exception {
        Class[] aClazz = null;

        try {
            aClazz = _clazz.getInterfaces();
            return aClazz;
        }
        catch (Exception e) {
            // A null class fails before this handler, so _clazz is non-null here.
            throw new Exception("ReflectorUtil: Get Implemented Interfaces failed. [Class: " + _clazz.getName() + "] "
                    + e);
        }
    }
}
