/*
 * Command-line entry point that reads flag/value pairs for the target class paths, the report
 * paths, a file of test class names and the XML output path, then runs PerformCoverageAction over
 * them. After a successful run it prints the suite size and line count, saves the suite through
 * DAOTestSuite, prints the summed test times, and writes the per-test times and ids to time.dat
 * and idTest.txt in the working directory. The exit status is 0 on success and 1 after a
 * JCCException or a read error on the test class file.
 */
package it.dorralia.jcc;

import it.dorralia.jcc.coverage.PerformCoverageAction;
import it.dorralia.jcc.data.TestSuite;
import it.dorralia.jcc.persistence.DAOTestSuite;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class Main {

    private static Logger logger = Logger.getLogger(Main.class);
    /**
     * Lower-cased once at class load so that isWindows only needs a plain substring check.
     */
    private static String OS = System.getProperty("os.name").toLowerCase();

    public static void main(String[] args) {
        List<String> testClassNames = new ArrayList<String>();
        String[] targetPaths = null;
        String[] reportPaths = null;
        String outPath = null;

        // Each flag takes its value from the argument after it, and unknown arguments are ignored.
        // A repeated path flag keeps its last value, while a repeated -testClassFile appends the
        // lines of each file.
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-targetPaths")) {

                logger.debug("-targetPaths: " + args[i + 1]);
                // Windows lists are split on semicolons and other systems split on colons, so
                // "a.jar;b.jar" on Windows and "a.jar:b.jar" elsewhere each give two entries.
                if (isWindows()) {
                    targetPaths = args[i + 1].split(";");
                } else {
                    targetPaths = args[i + 1].split("\\:");
                }
            } else if (args[i].equals("-reportPaths")) {

                logger.debug("-reportPaths: " + args[i + 1]);
                if (isWindows()) {
                    reportPaths = args[i + 1].split(";");
                } else {
                    reportPaths = args[i + 1].split("\\:");
                }

            } else if (args[i].equals("-testClassFile")) {
                // Every line of the file, blank ones included, becomes one fully qualified test
                // class name, kept in file order.
                logger.debug("-testClassFile: " + args[i + 1]);
                String path = args[i + 1];
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new FileReader(path));
                    String line = reader.readLine();
                    while (line != null) {
                        testClassNames.add(line);
                        line = reader.readLine();
                    }
                } catch (IOException ioe) {
                    System.err.println(ioe);
                    System.exit(1);
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException ioe2) {
                        }
                    }
                }
            } else if (args[i].equals("-xmlOutFile")) {
                logger.debug("-xmlOutFile: " + args[i + 1]);
                outPath = args[i + 1];
            }
        }

        PerformCoverageAction action = new PerformCoverageAction(targetPaths, reportPaths, testClassNames);
        try {
            action.execute();

            TestSuite testSuite = action.getTestSuite();

            System.out.println("SIZE DELLA TEST SUITE: " + testSuite.getTestCases().size());

            System.out.println("Numero di linee del Sut: " + testSuite.getNumberOfLines());

            DAOTestSuite.save(testSuite, outPath);

            Map<Integer, Double> timeMap = action.getTimeMap();
            // Each time is the milliseconds measured around one JUnit run, so the total covers
            // every test method that ran.
            double totalTime = 0;
            for (Double time : timeMap.values()) {
                totalTime = totalTime + time;
            }
            System.out.println("totalTime: " + totalTime);

            DAOTestSuite.saveTime(action.getTimeMap(), "time.dat");
            DAOTestSuite.saveIdTest(action.getTestMap(), "idTest.txt");


            System.exit(0);

        } catch (JCCException ex) {
            logger.error(ex);
            System.exit(1);
        }

    }

    /**
     * Returns true when os.name contains "win", as in "windows 10".
     */
    public static boolean isWindows() {
        if (OS.indexOf("win") >= 0) {
            return true;
        } else {
            return false;
        }
    }
}
