package com.obmenix.isxc.util;

/**
 * Static helpers for reading the current thread's stack. The class cannot be instantiated.
 */
public abstract class StackUtils
{
	private StackUtils()
	{}
	
	/**
	 * Names the method that called this method, read from the current thread's stack.
	 * 
	 * @return the class and method name, e.g. "com.example.Foo.bar"
	 */
	public static String getCallingMethod()
	{
		// [0] is Thread.getStackTrace, [1] is this method and [2] is its caller.
		StackTraceElement caller = Thread.currentThread().getStackTrace()[2];
		return caller.getClassName() + "." + caller.getMethodName();
	}
}
