/*
 * Checks HttpParam's map-to-JSON conversion in both its plain and URL-encoded forms, and DES
 * decoding with a right, a wrong and a too-short key.
 */
package com.brivovex.sdk.union.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.security.InvalidKeyException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the page's signed data and the channel account mapping rest on: HttpParam and DES. */
@RunWith(RobolectricTestRunner.class)
public class HttpParamDesTest {

    @Test
    public void mapsBecomeJsonInTheirOrderAndTheEncodedFormStaysJson() throws Exception {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("role", "勇者 &x=1");
        // The int stays a JSON number in the plain form but comes back as the string "12" once
        // encoded, because each value is encoded as text.
        map.put("level", 12);
        assertEquals("{\"role\":\"勇者 &x=1\",\"level\":12}", HttpParam.map2JsonString(map));
        String encoded = HttpParam.map2JsonURLEncodeString(map);
        // Encoding is form-style: the space becomes +, & and = become %26 and %3D, and the Chinese
        // text becomes percent bytes, so the quotes and braces stay valid JSON.
        assertEquals("{\"role\":\"%E5%8B%87%E8%80%85+%26x%3D1\",\"level\":\"12\"}", encoded);
        assertEquals("12", new JSONObject(encoded).getString("level"));
        // An empty map gives {} rather than an empty string.
        assertEquals("{}", HttpParam.map2JsonURLEncodeString(new LinkedHashMap<>()));
    }

    @Test
    public void desDecodesWithTheKeyAndRefusesAWrongOne() throws Exception {
        String secret = "BIFfvX2e8hXXBtpRbPVrUj=="; // DES/ECB/PKCS5Padding of "密码k3x9m2pq" under "h5secret"
        assertEquals("密码k3x9m2pq", DES.decode(secret, "h5secret"));
        // A wrong eight-character key is expected to fail the padding check; a five-character key
        // is shorter than the eight bytes DES needs and is refused before any decryption.
        assertThrows(BadPaddingException.class, () -> DES.decode(secret, "otherkey"));
        assertThrows(InvalidKeyException.class, () -> DES.decode(secret, "short"));
    }
}
