/*
 * Tests small utilities: SignatureVerifier hashing a package's signing certificate, Liblog
 * dropping messages below its level, TextUtilsCompat.join, and the shared executor pool. Packages
 * are installed through the shadow package manager with whatever signatures a test gives. tearDown
 * sets Liblog back to ERROR, since the level is static and the sandbox keeps it between tests.
 */
package com.garnevo.skewer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import com.garnevo.skewer.concurrent.ExecutorServiceProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    /** A self-signed X.509 certificate (keytool), with its SHA-1 and SHA-256 as keytool prints them. */
    private static final String CERT = "MIIBMDCB16ADAgECAghT8rmJ4C0UeDAKBggqhkjOPQQDAjAMMQowCAYDVQQDEwF0MCAXDTI2MTIxNjE5MDI1OFoY"
            + "DzIxMjYxMTIyMTkwMjU4WjAMMQowCAYDVQQDEwF0MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEhrRqg6k12FHCUvDxqNcpg6zLdQmdIng9"
            + "FlVPSKSM4wUTzJUa71Vljsb2OHuZY6sGBtjq/Ajg09oNH/iV6YCiGKMhMB8wHQYDVR0OBBYEFIAXcDHnT09ZZ3E+jWi0ch28ANtqMAoGCCqG"
            + "SM49BAMCA0gAMEUCIAcOg4pHZzc8jv98gde5W0eN789aM+yQviqt7z4Plb/LAiEAk+vYFXpwzhXY9EdtYUH1QZiq1c7n6GNlhGoS8xK2H1Q=";
    private static final String SHA1 = "f04b795e000231d91d1e520118d23c66c507d1bd";
    private static final String SHA256 = "afe70e132be5d49192b92d832a9c96c2fe6a811895c10220dbcef0ad522cbf10";

    @After
    public void tearDown() {
        Liblog.minLevel = Log.ERROR;
    }

    @Test
    public void signatureVerifierHashesTheSingleSignature() {
        Application app = RuntimeEnvironment.getApplication();
        // The base64 text is decoded to certificate bytes for the Signature.
        Signature signature = new Signature(Base64.decode(CERT, Base64.DEFAULT));
        install("com.example.signed", signature);
        // A package with two signatures gives null and "", the same as a missing package, so only
        // a single signature is hashed.
        install("com.example.twice", signature, signature);
        SignatureVerifier verifier = new SignatureVerifier(app);

        // The hash is lowercase SHA-256 hex of the certificate and the fingerprint lowercase SHA-1
        // hex.
        assertEquals(SHA256, verifier.getPackageSignatureHash("com.example.signed"));
        assertEquals(SHA1, verifier.getPackageFingerprint("com.example.signed"));
        // An uppercase hash still verifies, so the comparison ignores case.
        assertTrue(verifier.verify("com.example.signed", SHA256.toUpperCase()));
        assertNull(verifier.getPackageSignatureHash("com.example.twice"));
        assertEquals("", verifier.getPackageFingerprint("com.example.twice"));
        assertNull(verifier.getPackageSignatureHash("com.example.missing"));
        assertEquals("", verifier.getPackageFingerprint("com.example.missing"));
        assertFalse(verifier.verify("com.example.missing", SHA256));
    }

    @Test
    public void liblogDropsWhatIsBelowTheLevel() {
        Liblog.setLevel(Log.WARN);
        // Info is below WARN and is dropped; only the warning reaches ShadowLog.
        Liblog.i("tag", "dropped");
        Liblog.w("tag", "kept");

        assertEquals(1, ShadowLog.getLogsForTag("tag").size());
        assertEquals("kept", ShadowLog.getLogsForTag("tag").get(0).msg);
        assertEquals(Log.WARN, ShadowLog.getLogsForTag("tag").get(0).type);
    }

    @Test
    public void textUtilsCompatJoinsBetweenTokens() {
        assertEquals("a,b,c", TextUtilsCompat.join(",", new Object[]{"a", "b", "c"}));
        assertEquals("a,b,c", TextUtilsCompat.join(",", Arrays.asList("a", "b", "c")));
        // An empty list joins to the empty string.
        assertEquals("", TextUtilsCompat.join(",", Collections.emptyList()));
    }

    @Test
    public void executorServiceProviderSharesOnePool() {
        // Two calls give the same instance.
        assertSame(ExecutorServiceProvider.getSharedThreadPoolExecutor(), ExecutorServiceProvider.getSharedThreadPoolExecutor());
    }

    private static void install(String packageName, Signature... signatures) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = signatures;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
