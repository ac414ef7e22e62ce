/*
 * Stand-in for the SDK's server: its users, kept in memory while it runs.
 */
package sdkserver;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The stand-in server's users. A user is found by a login key: the account (phone or email) for
 * the SDK's own login types, or the third party's id for types 7 (WeChat), 8 (Facebook) and
 * 9 (Google). Sessions, bindings and verify codes live here too.
 */
public final class UserStore {

    public static final class User {
        public final long id;
        public String name = "";
        /** Set by the first login of an account whose credential is not a verify code. */
        public String password = "";
        public String avatar = "";
        public String userTag = "";
        public String country = "";
        public int verified;
        public int adult;
        /** Bound login type (1 phone, 3 email, 7 WeChat, 8 Facebook, 9 Google) to its account or id. */
        public final Map<Integer, String> bindings = new TreeMap<>();
        /** Submitted roles: "serverId:roleId" to "roleName:level". */
        public final Map<String, String> roles = new TreeMap<>();
        /** Gift codes the user has redeemed. */
        public final Set<String> giftCodes = new TreeSet<>();
        /** The JSON of the user's last login report (ToolUtils.upLoadInfo). */
        public String loginReport = "";

        /** id 0 is nobody: all fields empty, as a refused login answers. */
        User(long id) {
            this.id = id;
        }

        /** The phone or email account bound to the user, or "". */
        public String account() {
            String phone = bindings.get(1);
            return phone != null ? phone : bindings.getOrDefault(3, "");
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> byKey = new HashMap<>();
    private final Map<String, User> bySession = new HashMap<>();
    private final Map<String, String> verifyCodes = new HashMap<>();
    private final Map<String, String> gifts = new HashMap<>();
    private long lastId = 100000;

    public synchronized User newUser() {
        User user = new User(++lastId);
        user.name = "Player" + user.id;
        user.userTag = String.valueOf(user.id);
        user.adult = 1;
        return user;
    }

    /** The user whose login key of that type is id, or null. */
    public synchronized User find(int type, String id) {
        return byKey.get(key(type, id));
    }

    /** Binds the login key to the user; type 2 (phone and password) binds as phone. */
    public synchronized void bind(User user, int type, String id) {
        byKey.put(key(type, id), user);
        user.bindings.put(type == 2 ? 1 : type, id);
    }

    public synchronized String issueSession(User user) {
        String session = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        bySession.put(session, user);
        return session;
    }

    /** The user the session was issued to, or null. */
    public synchronized User bySession(String session) {
        return bySession.get(session);
    }

    /** The account's verify code, made on the first call and kept. */
    public synchronized String verifyCode(String account) {
        return verifyCodes.computeIfAbsent(account, a -> String.format("%06d", random.nextInt(1000000)));
    }

    public synchronized boolean isVerifyCode(String account, String code) {
        return code.equals(verifyCodes.get(account));
    }

    /** Makes a gift code that each user may redeem once for the gift. */
    public synchronized void addGiftCode(String code, String gift) {
        gifts.put(code, gift);
    }

    /** The gift of the code, or null for no such code. */
    public synchronized String gift(String code) {
        return gifts.get(code);
    }

    private static String key(int type, String id) {
        return (type >= 7 && type <= 9 ? String.valueOf(type) : "account") + ":" + id;
    }
}
