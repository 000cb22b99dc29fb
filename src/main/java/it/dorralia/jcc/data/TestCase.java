/*
 * Describes one executed test: where it lives (package, class, method name), its outcome, a
 * numeric id and cost, and two coverage trees with JavaPackage roots, one for what the test
 * reached and one for what it did not. The getCovered* methods and getNotCoveredJavaLines walk
 * those trees package by package, class by class, method by method, and build a fresh flat list on
 * each call. Identity is the dotted full name, so coverage, id and cost play no part in equality.
 */
package it.dorralia.jcc.data;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class TestCase {

	public static String SUCCESS = "SUCCESS";

	public static String FAILURE = "FAILURE";

	@Attribute
	private int id;

	/**
	 * Carries no XML annotation, so it is not written or read with the other fields and stays null
	 * until setBinaryString is called.
	 */
	private int[] binaryString;

	@Attribute
	private double cost;

	@Attribute
	private String packageName;

	@Attribute
	private String className;

	@Attribute
	private String name;

	@Attribute
	private String outcome;

	@ElementList
	private List<JavaPackage> coveredJavaPackages = new ArrayList<JavaPackage>();

	@ElementList
	private List<JavaPackage> notCoveredJavaPackages = new ArrayList<JavaPackage>();

	public TestCase(String packageName, String className, String name) {
		this.packageName = packageName;
		this.className = className;
		this.name = name;
		// Both constructors default the outcome to SUCCESS, so a test counts as passed until
		// setOutcome replaces it.
		this.outcome = TestCase.SUCCESS;
	}

	public TestCase() {
		this.outcome = TestCase.SUCCESS;
	}

	public String getOutcome() {
		return outcome;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCoveredJavaPackages(List<JavaPackage> coveredJavaPackages) {
		this.coveredJavaPackages = coveredJavaPackages;
	}

	public List<JavaPackage> getCoveredJavaPackages() {
		return coveredJavaPackages;
	}

	public List<JavaPackage> getNotCoveredJavaPackages() {
		return notCoveredJavaPackages;
	}

	/**
	 * Flattens only the class level of the covered tree; a class listed under two package objects
	 * is kept twice, because addAll does no de-duplication.
	 */
	public List<JavaClass> getCoveredJavaClasses() {
		List<JavaClass> coveredJavaClasses = new ArrayList<JavaClass>();
		for (JavaPackage javaPackage : coveredJavaPackages) {
			coveredJavaClasses.addAll(javaPackage.getJavaClasses());
		}
		return coveredJavaClasses;
	}

	public List<JavaMethod> getCoveredJavaMethods() {
		List<JavaMethod> coveredJavaMethods = new ArrayList<JavaMethod>();
		for (JavaPackage javaPackage : coveredJavaPackages) {
			for (JavaClass javaClass : javaPackage.getJavaClasses()) {
				coveredJavaMethods.addAll(javaClass.getJavaMethods());
			}
		}
		return coveredJavaMethods;
	}

	/**
	 * Order follows the tree: for packages P1 then P2, every line of P1's classes and methods
	 * comes before any line of P2's. The list holds the same line objects that the tree holds, not
	 * copies.
	 */
	public List<JavaLine> getCoveredJavaLines() {
		List<JavaLine> coveredJavaLines = new ArrayList<JavaLine>();
		for (JavaPackage javaPackage : coveredJavaPackages) {
			for (JavaClass javaClass : javaPackage.getJavaClasses()) {
				for (JavaMethod javaMethod : javaClass.getJavaMethods()) {
					coveredJavaLines.addAll(javaMethod.getJavaLines());
				}
			}
		}
		return coveredJavaLines;
	}

	/**
	 * Mirrors getCoveredJavaLines, but walks notCoveredJavaPackages instead.
	 */
	public List<JavaLine> getNotCoveredJavaLines() {
		List<JavaLine> notCoveredJavaLines = new ArrayList<JavaLine>();
		for (JavaPackage javaPackage : notCoveredJavaPackages) {
			for (JavaClass javaClass : javaPackage.getJavaClasses()) {
				for (JavaMethod javaMethod : javaClass.getJavaMethods()) {
					notCoveredJavaLines.addAll(javaMethod.getJavaLines());
				}
			}
		}
		return notCoveredJavaLines;
	}

	public void addCoveredJavaPackage(JavaPackage javaPackage) {
		coveredJavaPackages.add(javaPackage);
	}

	public void addNotCoveredJavaPackage(JavaPackage javaPackage) {
		notCoveredJavaPackages.add(javaPackage);
	}

	public String getPackageName() {
		return packageName;
	}

	public String getClassName() {
		return className;
	}

	public String getName() {
		return name;
	}

	/**
	 * E.g. "it.dorralia.tennisgame.test.PlayerTest.playerShouldHaveAtLeastFortyPoints". A null part
	 * appears as "null" in the string.
	 */
	public String getFullName() {
		return packageName + "." + className + "." + name;
	}

	public void setOutcome(String outcome) {
		this.outcome = outcome;
	}

	@Override
	public int hashCode() {
		return getFullName().hashCode();
	}

	@Override
	public boolean equals(Object o) {
		TestCase that = (TestCase) o;
		return this.getFullName().equals(that.getFullName());
	}

	@Override
	public String toString() {
		return getFullName();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public double getCost() {
		return cost;
	}

	public void setCost(double cost) {
		this.cost = cost;
	}

	public int[] getBinaryString() {
		return binaryString;
	}

	public void setBinaryString(int[] binaryString) {
		this.binaryString = binaryString;
	}
}
