/*
 * Round-trips a small coverage tree through DAOTestSuite.save and load and checks that the loaded
 * suite matches the one built in memory. The test builds two test cases, each covering one package
 * with one class, writes them to jcc-out.xml in the system temp directory, and reads the file
 * back. It then hands both suites to assertEquals, which descends level by level through test
 * cases, packages, classes, methods and lines.
 */
package it.dorralia.jcc.persistence;

import it.dorralia.jcc.data.JavaClass;
import it.dorralia.jcc.data.JavaLine;
import it.dorralia.jcc.data.JavaMethod;
import it.dorralia.jcc.data.JavaPackage;
import it.dorralia.jcc.data.TestCase;
import it.dorralia.jcc.data.TestSuite;

import java.io.File;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class DAOTestSuiteTest {
	
	/**
	 * Fixed file name in java.io.tmpdir, so every run of this test writes to the same path.
	 */
	private String path = System.getProperty("java.io.tmpdir") + File.separator + "jcc-out.xml";
	
	@Test
	public void testReadWriteTestSuite() throws Exception {
		TestSuite testSuite = new TestSuite("All tests");

		TestCase testCaseA = new TestCase("it.dorralia.test", "TestA", "test");
		testSuite.addTestCase(testCaseA);
			JavaPackage javaPackageA = new JavaPackage("it.dorralia");
			testCaseA.addCoveredJavaPackage(javaPackageA);
				JavaClass javaClassA = new JavaClass("CA", javaPackageA);
				javaPackageA.addJavaClass(javaClassA);
					JavaMethod javaMethodA = new JavaMethod("mA", "()V", javaClassA);
					javaClassA.addJavaMethod(javaMethodA);
						JavaLine javaLineA1 = new JavaLine(10, javaMethodA);
						javaMethodA.addJavaLine(javaLineA1);
						JavaLine javaLineA2 = new JavaLine(11, javaMethodA);
						javaMethodA.addJavaLine(javaLineA2);

		TestCase testCaseB = new TestCase("it.dorralia.test", "TestB", "test");
		testSuite.addTestCase(testCaseB);
			JavaPackage javaPackageB = new JavaPackage("it.dorralia.foo");
			testCaseB.addCoveredJavaPackage(javaPackageB);
				JavaClass javaClassB = new JavaClass("CB", javaPackageB);
				javaPackageB.addJavaClass(javaClassB);
					JavaMethod javaMethodB1 = new JavaMethod("mB1", "()V", javaClassB);
					javaClassB.addJavaMethod(javaMethodB1);
						JavaLine javaLineB1 = new JavaLine(20, javaMethodB1);
						javaMethodB1.addJavaLine(javaLineB1);
					JavaMethod javaMethodB2 = new JavaMethod("mB2", "()V", javaClassB);
					javaClassB.addJavaMethod(javaMethodB2);
						JavaLine javaLineB2 = new JavaLine(25, javaMethodB2);
						javaMethodB2.addJavaLine(javaLineB2);
		
		DAOTestSuite.save(testSuite, path);
		TestSuite loadedTestSuite = DAOTestSuite.load(path);
		assertEquals(testSuite, loadedTestSuite);
	}

	/**
	 * Compares each level with equals and then descends by index, so the loaded lists must keep
	 * the order in which children were added; only covered packages are walked, and lines are
	 * compared as whole lists.
	 */
	public void assertEquals(TestSuite testSuiteA, TestSuite testSuiteB) {
		Assert.assertEquals(testSuiteA, testSuiteB);
		List<TestCase> testCasesA = testSuiteA.getTestCases();
		List<TestCase> testCasesB = testSuiteB.getTestCases();
		// Sizes are checked before each index loop, so a shorter loaded list fails with a count
		// mismatch instead of an IndexOutOfBoundsException from get(i).
		Assert.assertEquals(testCasesA.size(), testCasesB.size());
		for (int i = 0; i < testCasesA.size(); i++) {
			TestCase testCaseA = testCasesA.get(i);
			TestCase testCaseB = testCasesB.get(i);
			Assert.assertEquals(testCaseA, testCaseB);
			List<JavaPackage> javaPakagesA = testCaseA.getCoveredJavaPackages();
			List<JavaPackage> javaPakagesB = testCaseB.getCoveredJavaPackages();
			Assert.assertEquals(javaPakagesA.size(), javaPakagesB.size());
			for (int j = 0; j < javaPakagesA.size(); j++) {
				JavaPackage javaPakageA = javaPakagesA.get(j);
				JavaPackage javaPakageB = javaPakagesB.get(j);
				Assert.assertEquals(javaPakageA, javaPakageB);
				List<JavaClass> javaClassesA = javaPakageA.getJavaClasses();
				List<JavaClass> javaClassesB = javaPakageB.getJavaClasses();
				Assert.assertEquals(javaClassesA.size(), javaClassesB.size());
				for (int k = 0; k < javaClassesA.size(); k++) {
					JavaClass javaClassA = javaClassesA.get(k);
					JavaClass javaClassB = javaClassesB.get(k);
					Assert.assertEquals(javaClassA, javaClassB);
					List<JavaMethod> javaMethodsA = javaClassA.getJavaMethods();
					List<JavaMethod> javaMethodsB = javaClassB.getJavaMethods();
					Assert.assertEquals(javaMethodsA.size(), javaMethodsB.size());
					for (int l = 0; l < javaMethodsA.size(); l++) {
						JavaMethod javaMethodA = javaMethodsA.get(l);
						JavaMethod javaMethodB = javaMethodsB.get(l);
						Assert.assertEquals(javaMethodA, javaMethodB);
						List<JavaLine> javaLinesA = javaMethodA.getJavaLines();
						List<JavaLine> javaLinesB = javaMethodB.getJavaLines();
						Assert.assertEquals(javaLinesA, javaLinesB);
					}
				}
			}
		}
	}
	
}
