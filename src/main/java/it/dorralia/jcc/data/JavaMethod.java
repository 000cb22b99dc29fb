/*
 * Middle node of the coverage tree: a method with its name, descriptor and recorded lines, linked
 * upward to its class. Only the name, the descriptor and the lines are XML-annotated. Full name,
 * hash, equality and text form all build on the class's full name plus name and descriptor, so the
 * whole chain up to the package must be linked before any of them is used.
 */
package it.dorralia.jcc.data;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class JavaMethod {

	private JavaClass javaClass;

	@Attribute
	private String name;

	/**
	 * JVM-style descriptor such as "()V" or "(Ljava/lang/String;I)V", appended straight after the
	 * name.
	 */
	@Attribute
	private String descriptor;

	@ElementList
	private List<JavaLine> javaLines = new ArrayList<JavaLine>();

	public JavaMethod(String name, String descriptor, JavaClass javaClass) {
		this.name = name;
		this.descriptor = descriptor;
		this.javaClass = javaClass;
	}

	public void setDescriptor(String descriptor) {
		this.descriptor = descriptor;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setJavaClass(JavaClass javaClass) {
		this.javaClass = javaClass;
	}

	public void setJavaLines(List<JavaLine> javaLines) {
		this.javaLines = javaLines;
	}

	public JavaMethod() {
	}

	public String getDescriptor() {
		return descriptor;
	}

	public String getName() {
		return name;
	}

	public JavaClass getJavaClass() {
		return javaClass;
	}

	public List<JavaLine> getJavaLines() {
		return javaLines;
	}

	public void addJavaLine(JavaLine javaLine) {
		javaLines.add(javaLine);
	}

	/**
	 * Name and descriptor are joined with no separator, so overloads differ only by descriptor:
	 * "it.dorralia.Class1.m1()V".
	 */
	public String getFullName() {
		return javaClass.getFullName() + "." + name + descriptor;
	}

	@Override
	public int hashCode() {
		return getFullName().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		JavaMethod that = (JavaMethod) obj;
		return this.getFullName().equals(that.getFullName());
	}

	@Override
	public String toString() {
		return getFullName();
	}
}
