/*
 * Compiles tenant code through each public invoker, loads it and runs it: version "2" and "O"
 * triggers, batch triggers, ccpeak and fag classes, and the legacy CCInvoker. The tests check
 * results, compile errors, refusals, and which class files appear under
 * target/webapp/WEB-INF/classes. Tenant classes go into packages named C plus the user id, such as
 * C15 or C27. Tests that inspect files therefore use their own user ids, while several others
 * share "19". The Redis servers for the cache and the class-bytes store are started once, before
 * any test.
 */
package com.zentario.core.trigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

import com.g3cloud.common.UserInfo;
import com.zentario.core.BusiException;
import com.zentario.core.cls.CodeTemplate;
import com.zentario.core.cls.ExpressionFunction;
import com.zentario.core.cls.ccpeak.PeakInvoker;
import com.zentario.core.cls.fag.FagInvoker;
import com.zentario.core.compiler.CharCompilerForcls;
import com.zentario.core.compiler.validate.CodeValidationError;
import com.zentario.core.compiler.validate.CodeValidationResult;
import com.zentario.core.compiler.validate.CustomCodeValidator;
import com.zentario.core.service.ServiceResult;
import com.zentario.core.utils.ConfUtil;
import com.zentario.example.Servers;

/**
 * Tenant code compiled, loaded and run from the public calls, in the host layout.
 */
public class TenantCodeTest {

	/**
	 * This is fixed from user.dir when the class loads, so the rootless test's later change of
	 * user.dir does not move it.
	 */
	private static final String CLASSES = Paths.get(System.getProperty("user.dir"), "target/webapp/WEB-INF/classes").toString();

	@BeforeClass
	public static void servers() throws Exception {
		Servers.standalone();
	}

	/**
	 * The arguments alternate key and value, and keys must be Strings. For example,
	 * record("amount", 1200) gives {amount=1200}. An odd count runs past the array end.
	 */
	private static Map<String, Object> record(Object... fieldsAndValues) {
		Map<String, Object> record = new HashMap<>();
		for (int i = 0; i < fieldsAndValues.length; i += 2) {
			record.put((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
		}
		return record;
	}

	@Test
	public void versionTwoTriggerChangesTheNewRecord() throws Exception {
		// The body is placed into the version "2" template, where the second map given to
		// doTrigger is visible as record_new.
		TriggerFunction2 trigger = new TriggerInvoker().newFunction(new UserInfo("11", "ann", "Ann"), "Discount",
				"record_new.put(\"discount\", new BigDecimal(\"0.1\"));", "2");
		ServiceResult result = trigger.doTrigger(null, record("amount", 1200));
		assertTrue(result.isSuccess());
		// BigDecimal compares by equals, so the expected "0.1" must match the scale the body used.
		assertEquals(record("amount", 1200, "discount", new java.math.BigDecimal("0.1")), result.get("record_new"));
	}

	@Test
	public void versionOTriggerRuns() throws Exception {
		TriggerFunction2 trigger = new TriggerInvoker().newFunction(new UserInfo("12", "ann", "Ann"), "Opening",
				"record_new.put(\"opened\", record_old == null);", "O");
		ServiceResult result = trigger.doTrigger(null, record());
		assertEquals(Boolean.TRUE, ((Map) result.get("record_new")).get("opened"));
	}

	@Test
	public void batchTriggerRunsOverEveryRecord() throws Exception {
		BatchTriggerFunction trigger = new BatchTriggerInvoker().newFunction(
				new UserInfo("13", "ann", "Ann"), "Stamp", "for (Map r : record_news) { r.put(\"insert\", triggerTime.isInsert); }", "2");
		List<Map> news = Arrays.asList(record("id", 1), record("id", 2));
		ServiceResult result = trigger.doTrigger(new TriggerTime(true, false, true, false, false, false), null, news);
		assertTrue(result.isSuccess());
		// Each map is changed in place, and the list comes back under "record_news".
		assertEquals(Arrays.asList(record("id", 1, "insert", true), record("id", 2, "insert", true)), result.get("record_news"));
	}

	@Test
	public void ccpeakClassExecutes() throws Exception {
		// A ccpeak body takes no name. It writes into the result as trigger and reads the user as
		// userInfo.
		ServiceResult result = new PeakInvoker().newFunction(new UserInfo("14", "ann", "Ann"), "trigger.put(\"ran\", userInfo.getUserName());").execute();
		assertTrue(result.isSuccess());
		assertEquals("ann", result.get("ran"));
	}

	@Test
	public void fagClassServesLaterTriggersOfItsTenant() throws Exception {
		UserInfo user = new UserInfo("15", "ann", "Ann");
		// The file is deleted first, so finding it afterwards proves this newFunction wrote it
		// into the tenant's C15 folder.
		File twice = new File(CLASSES, "com/zentario/core/fag/C15/Twice.class");
		twice.delete();
		new FagInvoker().newFunction(user, "Twice", "public class Twice { public static String of(String s) { return s + s; } }");
		assertTrue(twice.isFile());
		// The trigger names Twice without a package, so trigger compiles must see the same
		// tenant's fag classes.
		TriggerFunction2 trigger = new TriggerInvoker().newFunction(user, "UsesFag", "record_new.put(\"code\", Twice.of(\"ab\"));", "2");
		assertEquals("abab", ((Map) trigger.doTrigger(null, record()).get("record_new")).get("code"));
	}

	@Test
	public void codeCheckGivesTheUsersLineAndInstallsNothing() throws Exception {
		UserInfo user = new UserInfo("16", "ann", "Ann");
		CustomCodeValidator validator = new CustomCodeValidator();

		CodeValidationResult bad = validator.validateTrigger(user, "Checked", "int a = 1;\nString b = a;\n", "2", false);
		assertFalse(bad.isValid());
		CodeValidationError error = bad.getErrors().get(0);
		assertEquals("ERROR", error.getKind());
		assertEquals(2, error.getUserLine());
		assertTrue(error.getSourceLine(), error.getSourceLine().contains("String b = a;"));

		CodeValidationResult good = validator.validateTrigger(user, "Checked", "record_new.put(\"x\", 1);", "2", false);
		assertTrue(good.getMessage(), good.isValid());
		String batch = "for (Map r : record_news) { r.put(\"k\", 1); }";
		assertTrue(validator.validateTrigger(user, "Rows", batch, "2", true).isValid());
		// A batch check accepts a null name.
		assertTrue(validator.validateTrigger(user, null, batch, "2", true).isValid());
		assertTrue(validator.validateCcPeak(new UserInfo("20", "ann", "Ann"), null, "trigger.put(\"x\", 1);").isValid());
		assertTrue(validator.validateFag(user, "Helper", "public class Helper {}").isValid());
		// Validation compiles the code but writes no class file for either the trigger or the fag
		// class.
		assertFalse(new File(CLASSES, "com/zentario/core/trigger/C16/Checked.class").exists());
		assertFalse(new File(CLASSES, "com/zentario/core/fag/C16/Helper.class").exists());
	}

	@Test
	public void legacyTriggerRuns() throws Exception {
		// The legacy compile has no user, so its class lands straight in the trigger package with
		// no C folder. It is deleted first so that isFile proves this compile wrote it.
		File compiled = new File(CLASSES, "com/zentario/core/trigger/TriggerFunctionImpl.class");
		compiled.delete();
		TriggerFunction trigger = new CCInvoker<Object>().newFunction("record_new.put(\"legacy\", userInfo.getAlias());", "org");
		assertTrue(compiled.isFile());
		// Legacy triggers get the user at call time, as the fourth argument.
		ServiceResult result = trigger.doTrigger(null, null, record(), new UserInfo("17", "ann", "Ann"));
		assertEquals("Ann", ((Map) result.get("record_new")).get("legacy"));
	}

	@Test
	public void formulaTemplateCompilesAndTheHelpersDecide() throws Exception {
		// The formula replaces $expressionSrc in the template and is compiled by hand into CLASSES
		// against the expression class path.
		String source = CodeTemplate.getExpressionSource().replace("$expressionSrc",
				"numberCompare(\"amount\", \"100\", \">\") && ISCHANGED(\"amount\") && \"AB\".equals(LEFT(\"code\", 2))");
		CharCompilerForcls<ExpressionFunction> compiler = new CharCompilerForcls<>(getClass().getClassLoader(),
				Arrays.asList("-d", CLASSES, "-classpath", ConfUtil.getExpressionClassPath()));
		ExpressionFunction formula = compiler.compileForTrigger("com.zentario.core.cls.ExpressionFunctionImpl", source,
				new Class[] { ExpressionFunction.class }).getConstructor().newInstance();
		UserInfo user = new UserInfo("18", "ann", "Ann");
		// The first map is the new record and the second the old one. With amount 150 > 100,
		// amount changed from 90, and "AB" as the left two characters of "ABC", the formula is
		// true, and a true formula yields "0#=UNPASS".
		assertEquals("0#=UNPASS", formula.executeExpression(record("amount", 150, "code", "ABC"), record("amount", 90), user));
		// "XBC" makes LEFT false, so the whole formula is false and yields "1#=PASS".
		assertEquals("1#=PASS", formula.executeExpression(record("amount", 150, "code", "XBC"), record("amount", 90), user));
		// The old amount equals the new one, so ISCHANGED is false and the result is "1#=PASS".
		assertEquals("1#=PASS", formula.executeExpression(record("amount", 150, "code", "ABC"), record("amount", 150), user));
	}

	@Test
	public void systemExitIsRefused() throws Exception {
		try {
			// The refusal happens in newFunction, before any run.
			new TriggerInvoker().newFunction(new UserInfo("19", "ann", "Ann"), "Quits", "System.exit(0);", "2");
			fail();
		} catch (BusiException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("System.exit"));
		}
		try {
			// The call split over a line break and spaces is still caught, so the check is not a
			// plain substring match.
			new TriggerInvoker().newFunction(new UserInfo("19", "ann", "Ann"), "Quits", "System\n  .exit (0);", "2");
			fail();
		} catch (BusiException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("System.exit"));
		}
	}

	@Test
	public void aTriggerThatCannotBeMadeIsAnError() throws Exception {
		try {
			// This is the three-argument newFunction with a null user. The failure surfaces as a
			// BusiException whose message names NullPointerException.
			new TriggerInvoker().newFunction(null, "record_new.put(\"x\", 1);", "2");
			fail();
		} catch (BusiException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("NullPointerException"));
		}
		try {
			new BatchTriggerInvoker().newFunction(null, null, "record_news.clear();", "2");
			fail();
		} catch (BusiException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("NullPointerException"));
		}
	}

	/**
	 * A host whose class loader has no class-path root, jars only: tenant classes are compiled to
	 * temp-classes under the working directory, against the jars in temp-libs there.
	 */
	@Test
	public void withoutAClassPathRootTriggersUseTempClasses() throws Exception {
		// temp-libs gets a symlink to every jar in cclib and lib, made only if the name is not
		// there yet. Only the lib jars go onto the class loader.
		Path work = Files.createTempDirectory("zentario-rootless");
		Path libs = Files.createDirectories(work.resolve("temp-libs"));
		List<URL> jars = new ArrayList<>();
		for (String folder : new String[] { "cclib", "lib" }) {
			for (File jar : new File(CLASSES, "../" + folder).listFiles()) {
				if (!Files.exists(libs.resolve(jar.getName()))) {
					Files.createSymbolicLink(libs.resolve(jar.getName()), jar.toPath());
				}
				if (folder.equals("lib")) {
					jars.add(jar.toURI().toURL());
				}
			}
		}
		// user.dir and the zentario.* properties are changed below, so a copy of all system
		// properties is restored in finally.
		Properties saved = (Properties) System.getProperties().clone();
		// The classes loaded through jarsOnly read the same settings from system properties with
		// the zentario. prefix.
		ConfUtil.CLOUDCCRESOURCES.forEach((key, value) -> System.setProperty("zentario." + key, value));
		System.setProperty("user.dir", work.toString());
		// Its parent is the platform loader, so UserInfo, the invoker and the trigger are loaded
		// anew from the jars. That is why they are reached by reflection below.
		try (URLClassLoader jarsOnly = new URLClassLoader(jars.toArray(new URL[0]), ClassLoader.getPlatformClassLoader()) {
			@Override
			public URL getResource(String name) {
				// A multi-release jar would answer with its versions folder.
				return name.isEmpty() ? null : super.getResource(name);
			}
		}) {
			Class<?> userClass = jarsOnly.loadClass(UserInfo.class.getName());
			Object user = userClass.getConstructor(String.class, String.class, String.class).newInstance("27", "ann", "Ann");
			Class<?> invoker = jarsOnly.loadClass(TriggerInvoker.class.getName());
			Object trigger = invoker.getMethod("newFunction", userClass, String.class, String.class)
					.invoke(invoker.getConstructor().newInstance(), user, "record_new.put(\"rootless\", true);", "2");
			Map result = (Map) jarsOnly.loadClass(TriggerFunction2.class.getName()).getMethod("doTrigger", Map.class, Map.class)
					.invoke(trigger, null, record());
			assertEquals(true, ((Map) result.get("record_new")).get("rootless"));
			// With no class-path root, the class went to temp-classes under the user.dir set
			// above, in the C27 package.
			assertTrue(Files.isRegularFile(work.resolve("temp-classes/com/zentario/core/trigger/C27/TriggerFunctionImpl.class")));
		} finally {
			System.setProperties(saved);
		}
	}

	@Test
	public void compilesLeaveNoFilesOpen() throws Exception {
		// The count comes from /proc/self/fd, so this test depends on Linux.
		UserInfo user = new UserInfo("19", "ann", "Ann");
		FagInvoker fags = new FagInvoker();
		TriggerInvoker triggers = new TriggerInvoker();
		// The first pair of compiles warms up both invokers, so that the second pair is measured
		// against a settled count.
		fags.newFunction(user, "Open0", "public class Open0 {}");
		triggers.newFunction(user, "Open0", "record_new.put(\"x\", 1);", "2");
		// Files that earlier compiles left open close when their owners are collected: a
		// collection first, so that the count holds still.
		System.gc();
		Thread.sleep(500);
		int open = new File("/proc/self/fd").list().length;
		fags.newFunction(user, "Open1", "public class Open1 {}");
		triggers.newFunction(user, "Open1", "record_new.put(\"x\", 1);", "2");
		// Compiling a second fag class and trigger must not leave more descriptors open than
		// before.
		assertTrue(new File("/proc/self/fd").list().length <= open);
	}

	@Test
	public void compileErrorNamesTheLine() throws Exception {
		String template = TriggerTemplate.getSourceV2();
		// This finds the template line that holds $triggerSrc. For "a\nb\n$triggerSrc" the prefix
		// "a\nb\n" splits into ["a","b",""], giving 3. The -1 limit keeps that trailing empty
		// piece.
		int line = template.substring(0, template.indexOf("$triggerSrc")).split("\n", -1).length;
		try {
			new TriggerInvoker().newFunction(new UserInfo("19", "ann", "Ann"), "Broken", "int a = ;", "2");
			fail();
		} catch (BusiException e) {
			// Compile errors are reported as the trigger name with .java, then the template line,
			// then a colon.
			assertTrue(e.getMessage(), e.getMessage().contains("Broken.java:" + line + ":"));
		}
	}

	@Test
	public void dbmanIsReplacedByAnErrorMessage() throws Exception {
		// Code using DBMan still compiles, but running it fails with an error message that
		// contains "[DBMan]".
		TriggerFunction2 trigger = new TriggerInvoker().newFunction(new UserInfo("19", "ann", "Ann"), "UsesDbMan", "DBMan.run();", "2");
		ServiceResult result = trigger.doTrigger(null, record());
		assertFalse(result.isSuccess());
		assertTrue(result.getErrorMessages().get(0).contains("[DBMan]"));
	}

	@Test
	public void errorsOfTheUsersCodeEndInTheResult() throws Exception {
		TriggerFunction2 trigger = new TriggerInvoker().newFunction(new UserInfo("19", "ann", "Ann"), "Throws",
				"if (record_new.isEmpty()) { trigger.addErrorMessage(\"empty record\"); }\n"
						+ "if (record_new.containsKey(\"bad\")) { throw new IllegalStateException(\"bad field\"); }", "2");
		// addErrorMessage marks the result failed, prefixes the text, and leaves "record_new" out
		// of the result.
		ServiceResult empty = trigger.doTrigger(null, record());
		assertFalse(empty.isSuccess());
		assertEquals(Arrays.asList("[触发器提示]：empty record"), empty.getErrorMessages());
		assertNull(empty.get("record_new"));
		// An exception thrown by the body becomes one error message with the same prefix, holding
		// its class and message.
		assertEquals(Arrays.asList("[触发器提示]：java.lang.IllegalStateException: bad field"),
				trigger.doTrigger(null, record("bad", 1)).getErrorMessages());
	}
}
