/*
 * One node of a coverage tree: a class named within its package, owning the methods recorded for
 * it. Hashing, equality and toString all go through getFullName, so two instances with the same
 * package and class names act as the same key in maps and sets.
 */
package it.dorralia.jcc.data;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class JavaClass {

	@Attribute
	private String name;

	@ElementList
	private List<JavaMethod> javaMethods = new ArrayList<JavaMethod>();

	/**
	 * Carries no XML annotation, so it is not stored with the name; set it through the constructor
	 * or setJavaPackage before any name-based method runs.
	 */
	private JavaPackage javaPackage;

	public JavaClass(String name, JavaPackage javaPackage) {
		this.name = name;
		this.javaPackage = javaPackage;
	}

	public JavaClass() {

	}

	public void setJavaPackage(JavaPackage javaPackage) {
		this.javaPackage = javaPackage;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Needs javaPackage to be set. Package "it.dorralia" and name "Class1" give "it.dorralia.Class1".
	 */
	public String getFullName() {
		return javaPackage.getName() + "." + getName();
	}

	public List<JavaMethod> getJavaMethods() {
		return javaMethods;
	}

	public JavaPackage getJavaPackage() {
		return javaPackage;
	}

	public void addJavaMethod(JavaMethod javaMethod) {
		javaMethods.add(javaMethod);
	}

	@Override
	public int hashCode() {
		return getFullName().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		JavaClass that = (JavaClass) obj;
		return this.getFullName().equals(that.getFullName());
	}

	@Override
	public String toString() {
		return getFullName();
	}
}
