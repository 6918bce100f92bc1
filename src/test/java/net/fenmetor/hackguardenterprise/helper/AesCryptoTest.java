/*
 * Round-trips a JSON string containing non-ASCII characters through AesCrypto. encrypt returns a
 * map holding the ciphertext under "data" and the IV under "iv", and decrypt takes both back along
 * with the Base64 key.
 */
package net.fenmetor.hackguardenterprise.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AesCryptoTest {

    /** What one key seals only that key opens; a fresh IV each time; a bad key gives null. */
    @Test
    public void roundTripWrongKeyAndBadKey() {
        String key = AesCrypto.generateBase64Key();
        // 24 Base64 characters encode between 16 and 18 bytes, so the generated key string always
        // has this fixed length.
        assertEquals(24, key.length());
        String text = "{\"sessionID\":\"s-1\",\"name\":\"Grüße\"}";
        HashMap<String, String> sealed = AesCrypto.encrypt(text, key);
        assertEquals(text, AesCrypto.decrypt(sealed.get("data"), key, sealed.get("iv")));
        // Surrounding whitespace around the ciphertext must not change the decrypted result.
        assertEquals(text, AesCrypto.decrypt(" " + sealed.get("data") + "\n", key, sealed.get("iv")));
        HashMap<String, String> again = AesCrypto.encrypt(text, key);
        assertNotEquals(sealed.get("iv"), again.get("iv"));
        assertNotEquals(sealed.get("data"), again.get("data"));

        // assertNotEquals accepts either null or garbled text here, so a wrong key is only
        // required not to give back the plaintext.
        assertNotEquals(text, AesCrypto.decrypt(sealed.get("data"), AesCrypto.generateBase64Key(), sealed.get("iv")));
        // A key that AesCrypto cannot use must make both calls return null rather than throw.
        assertNull(AesCrypto.encrypt(text, "c2hvcnQ="));
        assertNull(AesCrypto.decrypt(sealed.get("data"), "c2hvcnQ=", sealed.get("iv")));
    }
}
