/*
 * A single covered or uncovered source line, stored in XML only as its number and linked back to
 * its method in memory. Identity is the id string, so equality and hashing need the method, and
 * through it the class and package, to be linked first.
 */
package it.dorralia.jcc.data;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root
public class JavaLine {

	@Attribute
	private int number;

	private JavaMethod javaMethod;

	public JavaLine(int number, JavaMethod javaMethod) {
		this.number = number;
		this.javaMethod = javaMethod;
	}

	public JavaLine() {
	}

	public JavaMethod getJavaMethod() {
		return javaMethod;
	}

	public void setJavaMethod(JavaMethod javaMethod) {
		this.javaMethod = javaMethod;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	/**
	 * Method full name, an underscore, then the line number, e.g. "it.dorralia.Class1.m1()V_30".
	 */
	public String getId() {
		return getJavaMethod().getFullName() + "_" + number;
	}

	@Override
	public int hashCode() {
		return getId().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		JavaLine that = (JavaLine) obj;
		return this.getId().equals(that.getId());
	}

	@Override
	public String toString() {
		return getId();
	}
}
