/*
 * Checks how ReflectHelper picks overloads by argument count and boxed type, accepts null for
 * object parameters, and throws on failure.
 */
package com.mob.tools.utils;

import static org.junit.Assert.*;

import org.junit.Test;

public class ReflectHelperTest {
	@Test
	public void overloadIsChosenByCountAndBoxedTypes() throws Throwable {
		// (int) 'b' boxes to Integer 98, which fits indexOf(int) alone, and "abcabc" has its first
		// 'b' at index 1.
		assertEquals(1, ReflectHelper.invokeInstanceMethod("abcabc", "indexOf", (int) 'b'));
		// Searching for "c" from index 3 finds it at 5.
		assertEquals(5, ReflectHelper.invokeInstanceMethod("abcabc", "indexOf", "c", 3));
	}

	@Test
	public void staticMethodThroughImportedNameTakesNullForObject() throws Throwable {
		String objects = ReflectHelper.importClass("java.util.Objects");
		// The null fits the Object parameter of Objects.toString(Object, String), so the default
		// "d" comes back.
		assertEquals("d", ReflectHelper.invokeStaticMethod(objects, "toString", null, "d"));
	}

	@Test
	public void failuresThrow() {
		// A Double fits no one-argument indexOf.
		assertThrows(NoSuchMethodException.class, () -> ReflectHelper.invokeInstanceMethod("abc", "indexOf", 1.5));
		assertThrows(ClassNotFoundException.class, () -> ReflectHelper.importClass("com.example.None"));
	}
}
