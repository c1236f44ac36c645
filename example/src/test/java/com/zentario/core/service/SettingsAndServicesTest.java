/*
 * Checks ConfUtil's settings and class paths against the built layout under target/webapp/WEB-INF,
 * ServiceCaller's dispatch by index to QueryService, how BusiException crosses that dispatch, and
 * LicenceCheck.verify with a freshly made RSA key pair. It needs a build that has copied the
 * listed jars into target/webapp. It also needs a JVM started with the
 * zentario.com.zentario.log.cccode system property, which outranks the file's value.
 */
package com.zentario.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.Test;

import com.zentario.core.BusiException;
import com.zentario.core.utils.ConfUtil;

/**
 * Settings, service dispatch and the licence signature check.
 */
public class SettingsAndServicesTest {

	@Test
	public void settingsComeFromTheFileAndTheConfigurationCentre() {
		// This value is read from zentario.properties, since no system property overrides it.
		assertEquals("1.0", ConfUtil.getCCPropertie("com.zentario.app.version"));
		// zentario.properties says zentario-example; the test run starts with -Dzentario.com.zentario.log.cccode.
		assertEquals("from-config-centre", ConfUtil.getCCPropertie("com.zentario.log.cccode"));
		// The timestamp must already be set once settings are loaded.
		assertTrue(ConfUtil.getStartupTimestamp() > 0);

		// The class path is split on the platform separator and checked only for membership, so
		// the order of entries does not matter here.
		List<String> jars = Arrays.asList(ConfUtil.getClsClassPath().split(File.pathSeparator));
		for (String name : new String[] { "cclib/zentario.jar", "cclib/pinyin4j_2_5_0.jar", "cclib/poi-4.1.1.jar",
				"cclib/poi-ooxml-4.1.1.jar", "lib/cceg.jar", "lib/libthrift-0.17.0.jar", "lib/slf4j-api-2.0.17.jar",
				"lib/jakarta.annotation-api-2.1.1.jar" }) {
			// Entries are absolute paths, so each expected jar is made absolute before the lookup,
			// and it must also exist as a file.
			String jar = new File("target/webapp/WEB-INF/" + name).getAbsolutePath();
			assertTrue(jar, jars.contains(jar) && new File(jar).isFile());
		}
		// Unlike the class path above, the expression class path is checked exactly: two entries,
		// zentario.jar first and cceg.jar second.
		assertEquals(Arrays.asList(new File("target/webapp/WEB-INF/cclib/zentario.jar").getAbsolutePath(),
				new File("target/webapp/WEB-INF/lib/cceg.jar").getAbsolutePath()),
				Arrays.asList(ConfUtil.getExpressionClassPath().split(File.pathSeparator)));
	}

	@Test
	public void serviceCallerReachesTheServiceWithItsParameters() throws Exception {
		// The index "Tp.Sys.Query" resolves to QueryService.queryDispatch, which copies the
		// ValueSet into the result.
		ServiceCaller caller = new ServiceCaller("Tp.Sys.Query");
		caller.addParameter("objectApi", "Account");
		// A second value for a name already added is refused with a BusiException rather than
		// overwriting it, so "Account" stays, as the later assert shows.
		try {
			caller.addParameter("objectApi", "Lead");
			fail();
		} catch (BusiException e) {
			assertEquals("message.error.dev.service.duplicateparameter", e.getMessage());
		}
		// The method name travels with the parameters, so the echoed result carries both
		// "objectApi" and "method".
		ServiceResult result = caller.execute("query");
		assertTrue(result.isSuccess());
		assertEquals("Account", result.get("objectApi"));
		assertEquals("query", result.get("method"));
	}

	@Test
	public void businessExceptionsOfAServiceReachTheCallerUnwrapped() throws Exception {
		try {
			// QueryService throws for any method but "query", and the caller sees that exception
			// with its own message rather than a wrapper.
			new ServiceCaller("Tp.Sys.Query").execute("drop");
			fail();
		} catch (BusiException e) {
			assertEquals("No such query method: drop", e.getMessage());
		}
		try {
			// An index with no registration also ends in a BusiException, matched here on a
			// fragment of its text.
			new ServiceCaller("Tp.Sys.Nothing").execute("query");
			fail();
		} catch (BusiException e) {
			assertTrue(e.getMessage().contains("没有被授权"));
		}
	}

	@Test
	public void registerConstantsNameTheServiceAndItsApplication() {
		ServiceFinder finder = new ServiceFinder();
		// Register lookups read ServiceRegister's constants by name, and the application path is
		// read from the same finder after the lookup. A constant name that does not exist gives
		// null, not an exception.
		assertEquals("QueryService.queryDispatch", finder.getServicePathByRegister("QUERY_APPLICATION", "QUERY_SERVICE"));
		assertEquals("com.g3cloud.platform.query.service", finder.getApplicationPath());
		assertEquals(null, finder.getServicePathByRegister("QUERY_APPLICATION", "NO_SUCH_SERVICE"));
	}

	@Test
	public void licenceSignatureIsCheckedWithTheGivenKeyAndRefusedWithoutOne() throws Exception {
		// A fresh key pair is made on each run. The payload is signed with MD5withRSA, and both
		// the signature and the X.509-encoded public key are handed over in Base64.
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		Signature signer = Signature.getInstance("MD5withRSA");
		signer.initSign(keys.getPrivate());
		signer.update("tenant=acme;users=10".getBytes());
		byte[] signature = Base64.getEncoder().encode(signer.sign());
		byte[] publicKey = Base64.getEncoder().encode(keys.getPublic().getEncoded());

		assertTrue(LicenceCheck.verify(publicKey, "tenant=acme;users=10", signature));
		// The same signature over a changed payload fails, and a null key gives false instead of
		// throwing.
		assertFalse(LicenceCheck.verify(publicKey, "tenant=acme;users=99", signature));
		assertFalse(LicenceCheck.verify(null, "tenant=acme;users=10", signature));
	}
}
