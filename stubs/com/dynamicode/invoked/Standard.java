// Stand-in for com.dynamicode.invoked.Standard, the client of the bank's one-time-password
// server (not served by any registry; the server can't be had here).
//
// THIS IS A STAND-IN. It calls no server: it keeps the server's records itself, in a properties
// file on this machine (system property "dynamicode.store", by default
// ${java.io.tmpdir}/dynamicode.properties), and checks passwords against them:
// - a hardware token bound to a customer shows HOTP (RFC 4226: HMAC-SHA1, 6 digits) of the
//   secret key + token serial over the 30-second time step (RFC 6238), corrected by the drift
//   the sync operations record; the current step or one either side is accepted, each step once;
// - an SMS code (getMsgTokenPsw) is 6 random digits, returned as the passcode, good for 5 minutes
//   and once;
// - a scratch-card challenge (getCardChallenge) has as answer the HOTP of key + customer id over
//   the challenge number, good for 5 minutes and once.
// Five wrong passwords in a row lock the customer until TokenUnlock. The secret key is the "key"
// of the first server in the list (the host and port are not used).
package com.dynamicode.invoked;

import com.dynamicode.parsereturncode.ParseReturnCode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Standard {

    private static final String STORE = System.getProperty("dynamicode.store",
            System.getProperty("java.io.tmpdir") + File.separator + "dynamicode.properties");
    private static final long STEP_MILLIS = 30000L;
    private static final long CODE_MILLIS = 300000L;
    private static final int MAX_FAILS = 5;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final String key;

    /** servers: maps with "host", "port" and "key"; the first one's key is the secret key. */
    public Standard(List servers) {
        Object first = servers == null || servers.isEmpty() ? null : ((Map) servers.get(0)).get("key");
        key = first == null ? "" : first.toString();
    }

    private interface Step {
        ParseReturnCode apply(Properties store, String prefix);
    }

    public ParseReturnCode CheckDynamicPwdByUser(String customerId, String password) throws IOException {
        return call(customerId, (store, p) -> {
            if (store.getProperty(p + "locked") != null) {
                return new ParseReturnCode("3", "customer locked after wrong passwords");
            }
            String pending = store.getProperty(p + "code");
            boolean right = false;
            if (pending != null && pending.equals(password)
                    && Long.parseLong(store.getProperty(p + "until")) >= System.currentTimeMillis()) {
                store.remove(p + "code");
                store.remove(p + "until");
                right = true;
            } else if (store.getProperty(p + "token") != null && store.getProperty(p + "lost") == null) {
                long now = nowStep(store, p);
                long step = findStep(store, p, password, now - 1, now + 1);
                if (step > Long.parseLong(store.getProperty(p + "last", "-1"))) {
                    store.setProperty(p + "last", String.valueOf(step));
                    right = true;
                }
            }
            if (right) {
                store.remove(p + "fails");
                return new ParseReturnCode("0", "success");
            }
            int fails = Integer.parseInt(store.getProperty(p + "fails", "0")) + 1;
            store.setProperty(p + "fails", String.valueOf(fails));
            if (fails >= MAX_FAILS) {
                store.setProperty(p + "locked", "1");
            }
            return new ParseReturnCode("1", "wrong dynamic password");
        });
    }

    public ParseReturnCode AppBind(String customerId, String tokenSn) throws IOException {
        return call(customerId, (store, p) -> {
            if (tokenSn == null || tokenSn.isEmpty()) {
                return new ParseReturnCode("5", "token serial is empty");
            }
            if (store.getProperty(p + "token") != null) {
                return new ParseReturnCode("6", "a token is already bound");
            }
            return bind(store, p, tokenSn);
        });
    }

    public ParseReturnCode replaceCard(String customerId, String tokenSn) throws IOException {
        return call(customerId, (store, p) -> {
            if (tokenSn == null || tokenSn.isEmpty()) {
                return new ParseReturnCode("5", "token serial is empty");
            }
            if (store.getProperty(p + "token") == null) {
                return new ParseReturnCode("2", "no token bound");
            }
            return bind(store, p, tokenSn);
        });
    }

    public ParseReturnCode AppUnbind(String customerId) throws IOException {
        return call(customerId, (store, p) -> {
            if (store.remove(p + "token") == null) {
                return new ParseReturnCode("2", "no token bound");
            }
            store.remove(p + "drift");
            store.remove(p + "last");
            store.remove(p + "lost");
            return new ParseReturnCode("0", "success");
        });
    }

    /** Finds two successive codes within 30 minutes of now and records the token's drift. */
    public ParseReturnCode TokenSyncOne(String customerId, String password1, String password2) throws IOException {
        return call(customerId, (store, p) -> {
            long now = System.currentTimeMillis() / STEP_MILLIS;
            long step = findStep(store, p, password1, now - 60, now + 60);
            if (step == Long.MIN_VALUE || !code(key + store.getProperty(p + "token"), step + 1).equals(password2)) {
                return new ParseReturnCode("1", "codes do not match a bound token");
            }
            return resync(store, p, now, step + 1);
        });
    }

    /** Finds the code within 10 minutes of now and records the token's drift. */
    public ParseReturnCode TokenSync(String customerId, String password) throws IOException {
        return call(customerId, (store, p) -> {
            long now = System.currentTimeMillis() / STEP_MILLIS;
            long step = findStep(store, p, password, now - 20, now + 20);
            if (step == Long.MIN_VALUE) {
                return new ParseReturnCode("1", "code does not match a bound token");
            }
            return resync(store, p, now, step);
        });
    }

    public ParseReturnCode TokenUnlock(String customerId) throws IOException {
        return call(customerId, (store, p) -> {
            store.remove(p + "locked");
            store.remove(p + "fails");
            return new ParseReturnCode("0", "success");
        });
    }

    public ParseReturnCode TokenLost(String customerId) throws IOException {
        return call(customerId, (store, p) -> {
            if (store.getProperty(p + "token") == null) {
                return new ParseReturnCode("2", "no token bound");
            }
            store.setProperty(p + "lost", "1");
            return new ParseReturnCode("0", "success");
        });
    }

    public ParseReturnCode TokenUnlost(String customerId) throws IOException {
        return call(customerId, (store, p) -> {
            if (store.remove(p + "lost") == null) {
                return new ParseReturnCode("2", "token is not reported lost");
            }
            return new ParseReturnCode("0", "success");
        });
    }

    public ParseReturnCode msgTokenBind(String customerId) throws IOException {
        return call(customerId, (store, p) -> {
            store.setProperty(p + "sms", "1");
            return new ParseReturnCode("0", "success");
        });
    }

    public ParseReturnCode msgTokenUnBind(String customerId) throws IOException {
        return call(customerId, (store, p) -> {
            if (store.remove(p + "sms") == null) {
                return new ParseReturnCode("2", "SMS password not bound");
            }
            return new ParseReturnCode("0", "success");
        });
    }

    public ParseReturnCode getMsgTokenPsw(String customerId, String mobileNo) throws IOException {
        return call(customerId, (store, p) -> {
            if (mobileNo == null || mobileNo.isEmpty()) {
                return new ParseReturnCode("5", "mobile number is empty");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            ParseReturnCode reply = pending(store, p, code);
            reply.setPasscode(code);
            return reply;
        });
    }

    public ParseReturnCode getCardChallenge(String customerId) throws IOException {
        return call(customerId, (store, p) -> {
            String challenge = String.format("%06d", RANDOM.nextInt(1000000));
            ParseReturnCode reply = pending(store, p, code(key + p.substring(0, p.length() - 1), Long.parseLong(challenge)));
            reply.setResponsecode(challenge);
            reply.setResponsenumber(String.format("%04d", RANDOM.nextInt(10000)));
            return reply;
        });
    }

    /** The bean is a map of tokenSn, sms, lost and locked. */
    public ParseReturnCode tokenQuery(String customerId) throws IOException {
        return call(customerId, (store, p) -> {
            if (store.getProperty(p + "token") == null && store.getProperty(p + "sms") == null) {
                return new ParseReturnCode("2", "nothing bound");
            }
            Map<String, String> bean = new LinkedHashMap<String, String>();
            bean.put("tokenSn", store.getProperty(p + "token", ""));
            bean.put("sms", store.getProperty(p + "sms", "0"));
            bean.put("lost", store.getProperty(p + "lost", "0"));
            bean.put("locked", store.getProperty(p + "locked", "0"));
            ParseReturnCode reply = new ParseReturnCode("0", "success");
            reply.setTokenStateBean(bean);
            return reply;
        });
    }

    /** Runs step on the records, under the prefix "customerId.", and saves them. */
    private ParseReturnCode call(String customerId, Step step) throws IOException {
        if (customerId == null || customerId.isEmpty()) {
            return new ParseReturnCode("5", "customer id is empty");
        }
        synchronized (Standard.class) {
            File file = new File(STORE);
            Properties store = new Properties();
            if (file.exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    store.load(in);
                }
            }
            ParseReturnCode reply = step.apply(store, customerId + ".");
            try (OutputStream out = new FileOutputStream(file)) {
                store.store(out, "one-time-password stand-in records");
            }
            return reply;
        }
    }

    private static ParseReturnCode bind(Properties store, String p, String tokenSn) {
        store.setProperty(p + "token", tokenSn);
        store.remove(p + "drift");
        store.remove(p + "last");
        store.remove(p + "lost");
        return new ParseReturnCode("0", "success");
    }

    private static ParseReturnCode resync(Properties store, String p, long now, long step) {
        store.setProperty(p + "drift", String.valueOf(step - now));
        store.setProperty(p + "last", String.valueOf(step));
        return new ParseReturnCode("0", "success");
    }

    private static ParseReturnCode pending(Properties store, String p, String code) {
        store.setProperty(p + "code", code);
        store.setProperty(p + "until", String.valueOf(System.currentTimeMillis() + CODE_MILLIS));
        return new ParseReturnCode("0", "success");
    }

    private static long nowStep(Properties store, String p) {
        return System.currentTimeMillis() / STEP_MILLIS + Long.parseLong(store.getProperty(p + "drift", "0"));
    }

    /** The time step in [from, to] whose token code is password, or Long.MIN_VALUE. */
    private long findStep(Properties store, String p, String password, long from, long to) {
        String tokenSn = store.getProperty(p + "token");
        for (long step = from; tokenSn != null && password != null && step <= to; step++) {
            if (password.equals(code(key + tokenSn, step))) {
                return step;
            }
        }
        return Long.MIN_VALUE;
    }

    /** HOTP (RFC 4226), 6 digits. */
    private static String code(String secret, long counter) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
            int offset = hash[hash.length - 1] & 0xf;
            int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                    | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
            return String.format("%06d", binary % 1000000);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
