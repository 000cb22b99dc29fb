/*
 * Measures line coverage per test. Target classes are instrumented in memory, each JUnit test
 * method runs alone through a new memory class loader holding those classes, and the probe data
 * from that run is analysed against the class files under the report paths. Each method yields one
 * TestCase in a single TestSuite, carrying its id, run time, outcome, and covered and not-covered
 * packages, classes, methods and lines. Ids come from one counter shared across all runs, and the
 * same id keys the time and name maps that the caller reads after execute. All tests share one
 * RuntimeData, which is reset after each test so that each test's coverage reflects only its own
 * run.
 */
package it.dorralia.jcc.coverage;

import it.dorralia.jcc.JCCException;
import it.dorralia.jcc.data.JavaClass;
import it.dorralia.jcc.data.JavaLine;
import it.dorralia.jcc.data.JavaMethod;
import it.dorralia.jcc.data.JavaPackage;
import it.dorralia.jcc.data.TestCase;
import it.dorralia.jcc.data.TestSuite;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jacoco.core.analysis.Analyzer;
import org.jacoco.core.analysis.CoverageBuilder;
import org.jacoco.core.analysis.IClassCoverage;
import org.jacoco.core.analysis.ICounter;
import org.jacoco.core.analysis.ILine;
import org.jacoco.core.analysis.IMethodCoverage;
import org.jacoco.core.data.ExecutionDataStore;
import org.jacoco.core.data.SessionInfoStore;
import org.jacoco.core.runtime.IRuntime;
import org.jacoco.core.runtime.LoggerRuntime;
import org.jacoco.core.runtime.RuntimeData;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class PerformCoverageAction {

    /**
     * Class directories or jars to instrument, whose classes have their execution recorded.
     */
    private String[] targetPaths;
    /**
     * Class directories or jars of uninstrumented classes, analysed after every test to read line
     * coverage.
     */
    private String[] reportPaths;
    private List<String> testClassNames;
    /**
     * Run time in milliseconds for each test id, filled by executeTest.
     */
    private Map<Integer, Double> timeMap = new HashMap<Integer, Double>();
    /**
     * Fully qualified test name for each test id, using the same keys as timeMap.
     */
    private Map<Integer, String> testMap = new HashMap<Integer, String>();

    public Map<Integer, Double> getTimeMap() {
        return timeMap;
    }

    /**
     * Replaces the map that executeTest writes into, so later times go to the new map.
     */
    public void setTimeMap(Map<Integer, Double> timeMap) {
        this.timeMap = timeMap;
    }
    /**
     * Next test id, which starts at 1 and grows by one per executed method, so ids follow the
     * order in which tests ran.
     */
    private int count = 1;

    private TestSuite testSuite;

    /**
     * Only creates the empty suite, and nothing runs until execute is called.
     */
    public PerformCoverageAction(String[] targetPaths, String[] reportPaths, List<String> testClassNames) {
        this.targetPaths = targetPaths;
        this.reportPaths = reportPaths;
        this.testClassNames = testClassNames;
        testSuite = new TestSuite("All Tests");
    }

    /**
     * The runtime is started before any instrumented class runs, and every test shares the same
     * RuntimeData. Test classes are first loaded without initialisation through the current
     * context loader, only to list their test methods, and the actual runs use the instrumented
     * copies. A missing test class shuts the runtime down and stops the whole run.
     */
    public void execute() throws JCCException {
        IRuntime runtime = new LoggerRuntime();
        Instrumenter instrumenter = new Instrumenter(runtime);

        Map<String, byte[]> instrumentedClasses = instrumenter.instrument(targetPaths);

        RuntimeData data = new RuntimeData();
        try {
            runtime.startup(data);
        } catch (Exception ex) {
            throw new JCCException(ex);
        }

        ClassLoader standardClassLoader = Thread.currentThread().getContextClassLoader();
        for (String testClassName : testClassNames) {
            try {
                Class<?> testClass = Class.forName(testClassName, false, standardClassLoader);
                List<String> methodNames = findTestMethodNames(testClass);
                // Null means an abstract class, which is skipped without running anything.
                if (methodNames != null) {
                    for (String methodName : methodNames) {
                        TestCase testCase = executeTest(testClassName, methodName, instrumentedClasses, data);
                        testSuite.addTestCase(testCase);
                        System.out.println(testClassName + "." + methodName + " has been analysed");
                    }
                }
            } catch (ClassNotFoundException ex) {
                runtime.shutdown();
                throw new JCCException(ex);
            }
        }
        runtime.shutdown();


    }

    private List<String> findTestMethodNames(Class<?> testClass) {
        if (Modifier.isAbstract(testClass.getModifiers())) {
            return null;
        }
        List<String> methodNames = new ArrayList<String>();
        for (Method method : testClass.getMethods()) {
            int mod = method.getModifiers();
            if (Modifier.isPublic(mod) && !Modifier.isAbstract(mod) && method.getParameterTypes().length == 0) {
                if (isJUNIT4TestCase(method, testClass)) {
                    methodNames.add(method.getName());
                } else if (isJUNIT3TestCase(method, testClass)) {
                    methodNames.add(method.getName());
                }
            }
        }
        return methodNames;
    }

    private boolean isJUNIT4TestCase(Method method, Class<?> testClass) {
        if (testClass.equals(Object.class)) {
            return false;
        }
        if (method.isAnnotationPresent(Test.class)) {
            return true;
        }
        try {
            Class<?> superClass = testClass.getSuperclass();
            Method inheritedMethod = superClass.getMethod(method.getName(), method.getParameterTypes());
            return isJUNIT4TestCase(inheritedMethod, superClass);
        } catch (NoSuchMethodException ex) {
            return false;
        }
    }

    /**
     * JUnit 3 style requires the name to begin with "test" and the class to extend
     * junit.framework.TestCase.
     */
    private boolean isJUNIT3TestCase(Method method, Class<?> clazz) {
        if (method.getName().startsWith("test") && junit.framework.TestCase.class.isAssignableFrom(clazz)) {
            return true;
        }
        return false;
    }

    /**
     * A new MemoryClassLoader is built from the instrumented bytes for every test and set as the
     * thread's context loader before the test class is loaded through it.
     */
    private TestCase executeTest(String testClassName, String methodName, Map<String, byte[]> instrumentedClasses,
            RuntimeData data) throws JCCException {

        TestCase testCase = new TestCase(getPackageName(testClassName), getClassName(testClassName), methodName);

        MemoryClassLoader memoryClassLoader = new MemoryClassLoader(instrumentedClasses);
        Thread.currentThread().setContextClassLoader(memoryClassLoader);
        try {
            Class<?> testClass = memoryClassLoader.loadClass(testClassName, false);
            // Request.method runs only this one method, so the timing, failures and coverage all
            // belong to this test alone.
            Request request = Request.method(testClass, methodName);
            JUnitCore runner = new JUnitCore();
            System.out.println("Executing " + testClassName + "." + methodName);
            double start = System.currentTimeMillis();
            Result result = runner.run(request);
            // Wall-clock milliseconds around the JUnit run only, without the coverage analysis
            // that follows.
            double time = System.currentTimeMillis() - start;

            List<Failure> failures = result.getFailures();

            // The id is stored in both maps and on the test case before the increment, so the
            // first test gets id 1 and the next gets 2.
            timeMap.put(count, time);
            testMap.put(count, testCase.getFullName());

            testCase.setId(count);
            testCase.setCost(time);
            count++;

            // Any failure prints its stack trace and marks the outcome as FAILURE.
            for (Failure failure : failures) {
                failure.getException().printStackTrace();
                testCase.setOutcome(TestCase.FAILURE);
            }


            ExecutionDataStore executionData = new ExecutionDataStore();
            SessionInfoStore sessionInfo = new SessionInfoStore();
            // Copies the probes hit since the last reset, and the reset below keeps this test's
            // hits out of the next test.
            data.collect(executionData, sessionInfo, false);

            //Per ogni test vado a calcolare la coverage ottenuta
            calculateNumberOfLines(executionData, testSuite);
            addCoverageInfo(executionData, testCase);

            data.reset();

            return testCase;
        } catch (ClassNotFoundException e) {
            throw new JCCException(e);
        }
    }

    /**
     * Sums the total line count of every class under the report paths, covered or not, and stores
     * it on the suite. The total does not depend on which lines ran, so each call stores the same
     * number.
     */
    private void calculateNumberOfLines(ExecutionDataStore executionData, TestSuite testSuite) throws JCCException {
        CoverageBuilder coverageBuilder = new CoverageBuilder();
        Analyzer analyzer = new Analyzer(executionData, coverageBuilder);
        int numberOfLines = 0;
        try {
            for (String reportPath : reportPaths) {
                analyzer.analyzeAll(new File(reportPath));
            }
            // The builder holds the classes of every path analysed, so they are walked once, here.
            for (IClassCoverage cc : coverageBuilder.getClasses()) {
                numberOfLines = numberOfLines + cc.getLineCounter().getTotalCount();
            }
            testSuite.setNumberOfLines(numberOfLines);
        } catch (IOException e) {
            throw new JCCException(e);
        }
    }

    /**
     * Analyses the report classes against this test's execution data. Only classes with at least
     * one covered line are added, and within them only such methods. Each such method is recorded
     * twice: on the covered side with its fully or partly covered lines, and on the not-covered
     * side with its lines that hold code but did not run.
     */
    private void addCoverageInfo(ExecutionDataStore executionData, TestCase testCase) throws JCCException {
        CoverageBuilder coverageBuilder = new CoverageBuilder();
        Analyzer analyzer = new Analyzer(executionData, coverageBuilder);
        try {
            for (String reportPath : reportPaths) {
                analyzer.analyzeAll(new File(reportPath));
            }
            Collection<IClassCoverage> classes = coverageBuilder.getClasses();
            for (IClassCoverage cc : classes) {
                if (cc.getLineCounter().getCoveredCount() > 0) {
                    // JaCoCo class names use slashes, so a/b/C becomes a.b.C before being split.
                    String fullName = cc.getName();
                    fullName = fullName.replace("/", ".");
                    String packageName = getPackageName(fullName);

                    JavaPackage javaPackage = new JavaPackage(packageName);
                    JavaPackage javaNotCoveredPackage = new JavaPackage(packageName);
                    // indexOf finds a package already added for an earlier class of this test and
                    // reuses it, so those classes gather under one entry. The not-covered side
                    // gets a new package object for every class.
                    int index = testCase.getCoveredJavaPackages().indexOf(javaPackage);
                    if (index != -1) {
                        javaPackage = testCase.getCoveredJavaPackages().get(index);
                    } else {
                        testCase.addCoveredJavaPackage(javaPackage);
                    }
                    testCase.addNotCoveredJavaPackage(javaNotCoveredPackage);
                    String className = getClassName(fullName);
                    //costruisco la classe
                    JavaClass javaClass = new JavaClass(className, javaPackage);
                    javaPackage.addJavaClass(javaClass);
                    JavaClass javaNotCoveredClass = new JavaClass(fullName, javaNotCoveredPackage);
                    javaNotCoveredPackage.addJavaClass(javaNotCoveredClass);

                    for (IMethodCoverage mc : cc.getMethods()) {
                        if (mc.getLineCounter().getCoveredCount() > 0) {
                            JavaMethod javaMethod = new JavaMethod(mc.getName(), mc.getDesc(), javaClass);
                            javaClass.addJavaMethod(javaMethod);
                            JavaMethod javaNotCoveredMethod = new JavaMethod(mc.getName(), mc.getDesc(), javaNotCoveredClass);
                            javaNotCoveredClass.addJavaMethod(javaNotCoveredMethod);
                            for (int i = mc.getFirstLine(); i <= mc.getLastLine(); i++) {
                                ILine line = mc.getLine(i);
                                if (line.getStatus() == ICounter.FULLY_COVERED || line.getStatus() == ICounter.PARTLY_COVERED) {
                                    JavaLine javaLine = new JavaLine(i, javaMethod);
                                    javaMethod.addJavaLine(javaLine);
                                } else if (line.getStatus() == ICounter.NOT_COVERED) {
                                    JavaLine javaNotCoveredLine = new JavaLine(i, javaNotCoveredMethod);
                                    javaNotCoveredMethod.addJavaLine(javaNotCoveredLine);
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new JCCException(e);
        }
    }

    /**
     * Returns everything before the last dot, so "a.b.C" gives "a.b", and a dotless name gives the
     * empty default package.
     */
    private String getPackageName(String fullName) {
        if (fullName.contains(".")) {
            return fullName.substring(0, fullName.lastIndexOf("."));
        }
        return "";
    }

    /**
     * Returns everything after the last dot, so "a.b.C" gives "C", and a dotless name is returned
     * whole.
     */
    private String getClassName(String fullName) {
        if (fullName.contains(".")) {
            return fullName.substring(fullName.lastIndexOf(".") + 1);
        }
        return fullName;
    }

    /**
     * The suite holds results only after execute has run, and is empty before that.
     */
    public TestSuite getTestSuite() {
        return testSuite;
    }

    public Map<Integer, String> getTestMap() {
        return testMap;
    }
}
