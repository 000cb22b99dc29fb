/*
 * Root of a coverage tree: a package name and the classes recorded under it. Unlike the lower
 * levels it needs no parent link, since equality, hashing and text form use only the name, which
 * must be non-null before hashCode is called.
 */
package it.dorralia.jcc.data;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class JavaPackage {

	@Attribute
	private String name;

	@ElementList
	private List<JavaClass> javaClasses = new ArrayList<JavaClass>();

	public JavaPackage(String name) {
		this.name = name;
	}

	public JavaPackage() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<JavaClass> getJavaClasses() {
		return javaClasses;
	}

	public void addJavaClass(JavaClass javaClass) {
		javaClasses.add(javaClass);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		JavaPackage that = (JavaPackage) obj;
		return this.getName().equals(that.getName());
	}

	@Override
	public String toString() {
		return name;
	}
}
