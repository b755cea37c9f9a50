/*
 * Calls methods by name through reflection. Classes are found by their fully qualified names.
 * Overloads are chosen either by matching the runtime types of the arguments against the public
 * methods or by exact parameter types given by the caller.
 */
package com.mob.tools.utils;

import java.lang.invoke.MethodType;
import java.lang.reflect.Method;

public class ReflectHelper {
	/**
	 * Loads the class so that a missing one fails here with ClassNotFoundException, then returns
	 * its name for the invoke calls.
	 */
	public static String importClass(String className) throws ClassNotFoundException {
		return Class.forName(className).getName();
	}

	public static Object invokeStaticMethod(String className, String methodName, Object... args) throws Throwable {
		return findMethod(Class.forName(className), methodName, args).invoke(null, args);
	}

	public static Object invokeInstanceMethod(Object receiver, String methodName, Object... args) throws Throwable {
		return findMethod(receiver.getClass(), methodName, args).invoke(receiver, args);
	}

	/**
	 * Named parameter types are looked up exactly with getMethod, so int.class picks an int
	 * overload that boxed matching could confuse.
	 */
	public static Object invokeInstanceMethod(Object receiver, String methodName, Object[] args, Class<?>[] types) throws Throwable {
		return receiver.getClass().getMethod(methodName, types).invoke(receiver, args);
	}

	/** The public method whose parameters take args: a boxed value for a primitive, a null for any object. */
	private static Method findMethod(Class<?> clazz, String methodName, Object[] args) throws NoSuchMethodException {
		// The first method that fits is returned. Class.getMethods lists methods in no fixed
		// order.
		for (Method m : clazz.getMethods()) {
			Class<?>[] types = m.getParameterTypes();
			if (!m.getName().equals(methodName) || types.length != args.length) {
				continue;
			}
			boolean fits = true;
			for (int i = 0; i < types.length && fits; i++) {
				// A primitive type is widened to its wrapper first: for indexOf(int) the int wraps
				// to Integer, so a boxed 98 fits, while a Double 1.5 fits neither int nor String.
				fits = args[i] == null ? !types[i].isPrimitive()
						: MethodType.methodType(types[i]).wrap().returnType().isInstance(args[i]);
			}
			if (fits) {
				return m;
			}
		}
		throw new NoSuchMethodException(clazz.getName() + "." + methodName);
	}
}
