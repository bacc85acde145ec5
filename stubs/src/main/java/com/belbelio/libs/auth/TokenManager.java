// Stand-in for the shared library's token manager: signs logins with a secret of its own and checks such signatures.
package com.belbelio.libs.auth;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TokenManager {

    private final byte[] _secret = new byte[32];

    public TokenManager() {
        new SecureRandom().nextBytes(_secret);
    }

    public Token createToken(String login) {
        return new Token(login, sign(login));
    }

    /** Whether the token value was created by this manager for that login. */
    public boolean isValid(String login, String tokenValue) {
        return login != null && tokenValue != null
                && MessageDigest.isEqual(sign(login).getBytes(), tokenValue.getBytes());
    }

    private String sign(String login) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(_secret, "HmacSHA256"));
            StringBuffer hex = new StringBuffer();
            byte[] sum = mac.doFinal(login.getBytes("UTF-8"));
            for (int i = 0; i < sum.length; i++) {
                hex.append(Integer.toHexString((sum[i] & 0xff) | 0x100).substring(1));
            }
            return hex.toString();
        }
        catch (GeneralSecurityException e) {
            throw new IllegalStateException(e.toString());
        }
        catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e.toString());
        }
    }
}
