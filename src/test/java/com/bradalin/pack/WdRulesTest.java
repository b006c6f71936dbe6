/*
 * Checks the rules the SDK's requests rest on, without the local server: request signing, the
 * URL-safe uinfo cipher, how JsonResponseConverter turns response codes into data or ApiException,
 * and ID number validation. The sign test rebuilds the signature on its own from the request's
 * body params. It compares that result with both the sign SignParamsProcessor added and
 * RequestUtils.signParams.
 */
package com.bradalin.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the WD SDK's requests rest on: sign, uinfo cipher, response codes, ID numbers. */
@RunWith(RobolectricTestRunner.class)
public class WdRulesTest {

    /**
     * MD5 as 32 lower-case hex digits; %032x restores the leading zeros BigInteger drops, so a
     * digest starting 0x0f prints "0f…" rather than "f…".
     */
    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, d));
    }

    @Test
    public void signCoversSortedNonEmptyTrimmedFieldsThenSecret() throws Throwable {
        SdkConfig.setGameKey("secret");
        SdkConfig.setGameId("g1");
        SdkConfig.setPlatformId("p1");
        // An empty token must drop out of the signed text, which the loop below does by skipping
        // empty values.
        SdkConfig.setAccessToken("");
        // The order number has spaces on both sides, so it shows that values are trimmed: " NO1 "
        // signs as NO1.
        BaseRequest request = new OrderQueryV2Request(" NO1 ");
        SignParamsProcessor builder = new SignParamsProcessor();
        builder.addRequestParams(request);
        builder.addSignature(request, new String[0]);

        // A TreeMap sorts the names, giving the order client, gid, m_order_no, pid, tm that the
        // prefix check expects.
        Map<String, String> fields = new TreeMap<>();
        String sign = null;
        for (Param p : request.getBodyParams()) {
            if (p.name.equals("sign")) {
                sign = p.value.toString();
            } else {
                fields.put(p.name, p.value.toString());
            }
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            // Each non-empty value is joined as name=value&, with a trailing &, and the secret
            // follows directly with no separator.
            if (!e.getValue().isEmpty()) {
                text.append(e.getKey()).append('=').append(e.getValue().trim()).append('&');
            }
        }
        assertTrue(text.toString().startsWith("client=android&gid=g1&m_order_no=NO1&pid=p1&tm="));
        assertEquals(md5(text + "secret"), sign);
        // Without its last param, the sign that addSignature appended, the list signs to the same
        // value through RequestUtils.signParams.
        assertEquals(sign, RequestUtils.signParams(request.getBodyParams().subList(0, request.getBodyParams().size() - 1)));
    }

    @Test
    public void uinfoRoundTripsAndFailsOnWrongKey() {
        String uinfo = "{\"uid\":\"1001\",\"uname\":\"测试+/=\"}";
        String sealed = UrlSafeCrypto.encryptUrlSafe(uinfo, "app-secret");
        // The sealed text has no =, + or /, so it can go into a URL unescaped.
        assertFalse(sealed.contains("=") || sealed.contains("+") || sealed.contains("/"));
        assertEquals(uinfo, UrlSafeCrypto.decryptUrlSafe(sealed, "app-secret"));
        // A wrong key fails the MD5 check: the answer is "2", or "" when a padded retry is not
        // valid Base64 (Android's decoder throws); never text.
        String wrong = UrlSafeCrypto.decryptUrlSafe(sealed, "other-secret");
        assertTrue(wrong, wrong.equals("2") || wrong.isEmpty());
    }

    @Test
    public void converterGivesResponseOn200AndApiExceptionOtherwise() throws Throwable {
        JsonResponseConverter converter = new JsonResponseConverter();
        ApiResponse ok = (ApiResponse) converter.convert(ApiResponse.class, ApiResponse.class,
                "{\"code\":200,\"msg\":\"ok\",\"data\":{\"uname\":\"wd1\"}}");
        assertEquals("{\"uname\":\"wd1\"}", ok.data);
        assertEquals("ok", ok.msg);
        // An array in data is not taken as data: the field stays null even with code 200.
        assertNull(((ApiResponse) converter.convert(null, null, "{\"code\":200,\"data\":[]}")).data);
        try {
            // Any code other than 200 throws ApiException carrying the code and msg, here 6003 and
            // 余额不足 (insufficient balance).
            converter.convert(ApiResponse.class, ApiResponse.class, "{\"code\":6003,\"msg\":\"余额不足\"}");
            fail();
        } catch (ApiException e) {
            assertEquals(6003, e.getCode());
            assertEquals("余额不足", e.getMsg());
        }
    }

    @Test
    public void idCardChecksDigitsDateAndCheckCode() {
        // A valid 18-digit number ending in the check code X.
        assertTrue(IdCardUtils.isValid("11010519491231002X"));
        // The same number with a last character of 1 fails the check code.
        assertFalse(IdCardUtils.isValid("110105194912310021"));
        // The date 19490230, 30 February, fails.
        assertFalse(IdCardUtils.isValid("110105194902300027"));
        // The 15-digit form of the first number passes.
        assertTrue(IdCardUtils.isValid("110105491231002"));
        // A 15-digit number must be all digits, so a trailing X fails.
        assertFalse(IdCardUtils.isValid("11010549123100X"));
        assertFalse(IdCardUtils.isValid("1a0105194912310021"));
        assertFalse(IdCardUtils.isValid("张三李四王五赵六钱七孙八周九吴郑"));
        // Upgrading inserts 19 before the date, so 000101 becomes 19000101, and appends the
        // computed check code, here X.
        assertEquals("11010519000101001X", IdCardUtils.upgradeTo18Digits("110105000101001"));
    }
}
