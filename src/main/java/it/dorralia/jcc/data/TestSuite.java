package it.dorralia.jcc.data;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class TestSuite {

	@Attribute
	private String name;

	/**
	 * Lines with code in the classes reported on, covered or not.
	 */
	@Attribute
	private int numberOfLines;

	@ElementList
	private List<TestCase> testCases = new ArrayList<TestCase>();

	public TestSuite(String name) {
		this.name = name;
	}

	public TestSuite() {
	}

	public List<TestCase> getTestCases() {
		return testCases;
	}

	public void addTestCase(TestCase testCase) {
		testCases.add(testCase);
	}

	public int getNumberOfLines() {
		return numberOfLines;
	}

	public void setNumberOfLines(int numberOfLines) {
		this.numberOfLines = numberOfLines;
	}

	/**
	 * Matches TestCase.getFullName. Returns null when no test case has that name.
	 */
	public TestCase findTestCaseByFullName(String fullName) {
		for (TestCase testCase : testCases) {
			if (testCase.getFullName().equals(fullName)) {
				return testCase;
			}
		}
		return null;
	}

	/**
	 * Identity is the name alone, as for the other data classes.
	 */
	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		TestSuite that = (TestSuite) obj;
		return this.name.equals(that.name);
	}

	@Override
	public String toString() {
		return name;
	}
}
