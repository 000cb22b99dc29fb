/*
 * Saves and loads a TestSuite as XML through the Simple XML Persister, and appends tab-separated
 * reports of timings and test names to text files. After reading, load sets each class's package,
 * each method's class and each line's method in both the covered and the not-covered packages, so
 * the loaded tree can be walked upward as well as down. All methods are static and share no state,
 * and read or write failures are rethrown wrapped in JCCException.
 */
package it.dorralia.jcc.persistence;

import it.dorralia.jcc.JCCException;
import it.dorralia.jcc.data.JavaClass;
import it.dorralia.jcc.data.JavaLine;
import it.dorralia.jcc.data.JavaMethod;
import it.dorralia.jcc.data.JavaPackage;
import it.dorralia.jcc.data.TestCase;
import it.dorralia.jcc.data.TestSuite;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class DAOTestSuite {

	/**
	 * Writes the whole suite graph to pathName; any exception from the serializer, such as an
	 * unwritable path, is rethrown wrapped in JCCException.
	 */
	public static void save(TestSuite testSuite, String pathName) throws JCCException {
		Serializer serializer = new Persister();
		File file = new File(pathName);
		try {
			serializer.write(testSuite, file);
		} catch (Exception e) {
			throw new JCCException(e);
		}
	}

	public static TestSuite load(String pathName) throws JCCException {
		Serializer serializer = new Persister();
		File source = new File(pathName);
		TestSuite testSuite = null;
		try {
			testSuite = serializer.read(TestSuite.class, source);
		} catch (Exception e) {
			throw new JCCException(e);
		}
		// Runs only after a successful read, since a failed read has already thrown; the same
		// parent linking is then repeated for the not-covered packages below.
		for (TestCase testcase : testSuite.getTestCases()) {
			for (JavaPackage javaPackage : testcase.getCoveredJavaPackages()) {
				for (JavaClass javaClass : javaPackage.getJavaClasses()) {
					javaClass.setJavaPackage(javaPackage);
					for (JavaMethod javaMethod : javaClass.getJavaMethods()) {
						javaMethod.setJavaClass(javaClass);
						for (JavaLine javaLine :javaMethod.getJavaLines()) {
							javaLine.setJavaMethod(javaMethod);
						}
					}
				}
			}
			for (TestCase t : testSuite.getTestCases()) {
				for (JavaPackage javaPackage : t.getNotCoveredJavaPackages()) {
					for (JavaClass javaClass : javaPackage.getJavaClasses()) {
						javaClass.setJavaPackage(javaPackage);
						for (JavaMethod javaMethod : javaClass.getJavaMethods()) {
							javaMethod.setJavaClass(javaClass);
							for (JavaLine javaLine :javaMethod.getJavaLines()) {
								javaLine.setJavaMethod(javaMethod);
							}
						}
					}
				}
			}
		}
		return testSuite;
	}
	
	public static void saveTime(Map<Integer, Double> timeMap, String pathName) throws JCCException {


		File output = new File(pathName);
		BufferedWriter bw = null;
		try {

			// The writer is opened in append mode, so calling saveTime twice on the same path
			// leaves two header lines and two blocks of rows in the file.
			FileWriter fstream = new FileWriter(output, true);
			bw = new BufferedWriter(fstream);
			
			List<Double> values = new ArrayList<Double>(timeMap.values());
			bw.write("NameTTD" + "\t" + "Time");
			bw.newLine();
			
			// The first column is the position in the values list, not the map key: a map {5=1.2,
			// 7=3.4} iterated in that order gives rows "0\t1.2" and "1\t3.4", and row order
			// follows the map's iteration order.
			for(int i = 0 ; i< values.size(); i++){

				bw.write(i + "\t" + values.get(i));
				bw.newLine();

			}

		} catch (Exception e) {
			throw new JCCException(e);
		} finally {
			// Closing in finally flushes the buffered rows and releases the file even when a write
			// threw; a failure on close is only printed, so the caller gets no exception for it.
			try {
				if (bw != null) {
					bw.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
	public static void saveIdTest(Map<Integer, String> testMap, String pathName) throws JCCException {


		File output = new File(pathName);
		BufferedWriter bw = null;
		try {

			FileWriter fstream = new FileWriter(output, true);
			bw = new BufferedWriter(fstream);

			// As in saveTime, this appends a header and then one row per value, numbered by list
			// position rather than by map key.
			List<String> values = new ArrayList<String>(testMap.values());
			bw.write("Index" + "\t" + "TestCaseName");
			bw.newLine();
			
			for(int i = 0 ; i< values.size(); i++){

				// Each row has the form "0 : \t Name". Write errors are rethrown, and a failure
				// on close is only printed.
				bw.write( i + " : "+  "\t " + values.get(i));
				bw.newLine();

			}

		} catch (Exception e) {
			throw new JCCException(e);
		} finally {
			try {
				if (bw != null) {
					bw.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
}
