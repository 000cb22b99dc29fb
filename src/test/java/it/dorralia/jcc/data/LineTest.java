/*
 * Checks the line id format by building the smallest linked chain, package to class to method to
 * line, and comparing the line's id with the expected string.
 */
package it.dorralia.jcc.data;

import org.junit.Assert;
import org.junit.Test;

public class LineTest {

	@Test
	public void testGetID() {
		JavaPackage javaPackage = new JavaPackage("it.dorralia");
		JavaClass javaClass = new JavaClass("Class1", javaPackage);
		JavaMethod javaMethod = new JavaMethod("m1", "()V", javaClass);
		JavaLine javaLine = new JavaLine(30, javaMethod);
		Assert.assertEquals("it.dorralia.Class1.m1()V_30", javaLine.getId());
	}
}
