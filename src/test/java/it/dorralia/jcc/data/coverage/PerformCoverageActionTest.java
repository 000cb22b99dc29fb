/*
 * Loads a stored coverage result for the tennis game example from XML and checks that one named
 * test case reports exactly the expected covered lines, compared through their id strings.
 */
package it.dorralia.jcc.data.coverage;

import it.dorralia.jcc.data.JavaLine;
import it.dorralia.jcc.data.TestCase;
import it.dorralia.jcc.data.TestSuite;
import it.dorralia.jcc.persistence.DAOTestSuite;

import java.io.File;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class PerformCoverageActionTest {

	/**
	 * Resolved against the process's working directory, so the test must run from the project root
	 * for test-resources to be found.
	 */
	private String path = new File("").getAbsolutePath() + File.separator + "test-resources" + File.separator + "tennisgame.xml";

	@Test
	public void testPerformCoverage() throws Exception {
		System.out.println(path);
		TestSuite suite = DAOTestSuite.load(path);
		// The key has the form TestCase.getFullName produces: package, test class, then method,
		// joined by dots.
		TestCase testCase = suite.findTestCaseByFullName("it.dorralia.tennisgame.test.PlayerTest.playerShouldHaveAtLeastFortyPoints");
		List<JavaLine> coveredJavaLines = testCase.getCoveredJavaLines();
		// A size of 20, together with the twenty distinct ids checked below, means the list holds
		// exactly those lines, each once; an extra or repeated line makes this check fail.
		Assert.assertEquals(coveredJavaLines.size(), 20L);
		// Ids use JVM internal method names: <clinit> is the static initializer, <init> a
		// constructor, and Player$1 a nested class of Player.
		Assert.assertTrue(containsLine(coveredJavaLines, "it.dorralia.tennisgame.Player.<clinit>()V_12"));
		Assert.assertTrue(containsLine(coveredJavaLines, "it.dorralia.tennisgame.Player.<clinit>()V_13"));
		Assert.assertTrue(containsLine(coveredJavaLines, "it.dorralia.tennisgame.Player.<clinit>()V_14"));
		Assert.assertTrue(containsLine(coveredJavaLines, "it.dorralia.tennisgame.Player.<clinit>()V_15"));
		Assert.assertTrue(containsLine(coveredJavaLines, "it.dorralia.tennisgame.Player.<clinit>()V_16"));
		Assert.assertTrue(containsLine(coveredJavaLines, "it.dorralia.tennisgame.Player.<clinit>()V_17"));
		Assert.assertTrue(containsLine(coveredJavaLines, "it.dorralia.tennisgame.Player.<clinit>()V_18"));
		Assert.assertTrue(containsLine(coveredJavaLines, "it.dorralia.tennisgame.Player.<clinit>()V_20"));
		Assert.assertTrue(containsLine(coveredJavaLines, "it.dorralia.tennisgame.Player.<clinit>()V_27"));
		Assert.assertTrue(containsLine(coveredJavaLines, "it.dorralia.tennisgame.Player.<clinit>()V_28"));
		Assert.assertTrue(containsLine(coveredJavaLines, "it.dorralia.tennisgame.Player.<clinit>()V_30"));
		Assert.assertTrue(containsLine(coveredJavaLines, "it.dorralia.tennisgame.Player$1.run()V_25"));
		Assert.assertTrue(containsLine(coveredJavaLines, "it.dorralia.tennisgame.Player$1.<init>()V_1"));
		Assert.assertTrue(containsLine(coveredJavaLines, "it.dorralia.tennisgame.Player$1.<init>()V_20"));
		Assert.assertTrue(containsLine(coveredJavaLines, "it.dorralia.tennisgame.Player.<init>(Ljava/lang/String;I)V_35"));
		Assert.assertTrue(containsLine(coveredJavaLines, "it.dorralia.tennisgame.Player.<init>(Ljava/lang/String;I)V_36"));
		Assert.assertTrue(containsLine(coveredJavaLines, "it.dorralia.tennisgame.Player.<init>(Ljava/lang/String;I)V_37"));
		Assert.assertTrue(containsLine(coveredJavaLines, "it.dorralia.tennisgame.Player.<init>(Ljava/lang/String;I)V_38"));
		Assert.assertTrue(containsLine(coveredJavaLines, "it.dorralia.tennisgame.Player.hasAtLeastFortyPoints()Z_64"));
		Assert.assertTrue(containsLine(coveredJavaLines, "it.dorralia.tennisgame.Player.hasAtLeastFortyPoints()Z_65"));
	}

	/**
	 * Linear scan on the id string that returns true on the first match, so duplicate lines do not
	 * change the result.
	 */
	private boolean containsLine(List<JavaLine> javaLines, String javaLineId) {
		for (JavaLine javaLine : javaLines) {
			if (javaLine.getId().equals(javaLineId)) {
				return true;
			}
		}
		return false;
	}
}
