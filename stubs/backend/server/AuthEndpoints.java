/*
 * Serves the login, Firebase-token and email and phone linking routes, keeping all accounts in
 * server.users and each identity, email, phone number and follow list in the user's profile JSON.
 * Login requires a caller token, as from the metadata route's guest. It turns a Google token's
 * claims or a proven phone number into an identity string, finds the user whose profile holds it
 * or makes one, then marks that user logged in and issues new tokens. Linking looks up the same
 * profile fields to refuse a value another user already holds.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.UUID;

/**
 * Login and account linking of the backend stand-in: it checks what the sign-in
 * stand-ins hand on (a Google ID token's claims; a Truecaller profile payload and its SHA-256
 * signature; a phone-code token whose typed code must match the digest of the code sent), finds or
 * makes the account for that identity and issues its tokens.
 */
class AuthEndpoints {
    private final BackendServer server;

    AuthEndpoints(BackendServer server) {
        this.server = server;
    }

    void register() {
        server.route("/auth/login", this::login);
        server.route("/auth/firebaseToken", this::firebaseToken);
        server.route("/auth/linkEmail", this::linkEmail);
        server.route("/auth/linkMobile", this::linkMobile);
    }

    /** {loginType google|truecaller, idToken | payload+signature, firstName, lastName, deviceToken}. */
    private JSONObject login(BackendServer.Request request) throws Exception {
        BackendServer.requireUser(request);
        JSONObject body = request.body;
        String identity;
        JSONObject claims = new JSONObject();
        if (body.optString("loginType").equals("google")) {
            claims = claims(body.optString("idToken"));
            if (claims == null || claims.optString("sub").isEmpty()) {
                throw new BackendServer.Failure(403, "The Google sign-in could not be verified");
            }
            identity = "google:" + claims.getString("sub");
        } else {
            String phoneNumber = verifiedPhone(body);
            claims.put("phoneNumber", phoneNumber);
            identity = "phone:" + phoneNumber;
        }
        BackendServer.User user = userWith("identity", identity);
        if (user == null) {
            user = new BackendServer.User("u" + (server.users.size() + 1) + "-" + UUID.randomUUID().toString().substring(0, 8));
            server.users.put(user.userId, user);
            JSONObject profile = user.profile;
            profile.put("identity", identity);
            profile.put("firstName", body.optString("firstName", claims.optString("given_name", claims.optString("name"))));
            profile.put("lastName", body.optString("lastName", claims.optString("family_name")));
            profile.put("username", "user" + user.userId.substring(1, user.userId.indexOf('-')));
            profile.put("profilePic", claims.optString("picture"));
            profile.put("email", claims.optString("email"));
            profile.put("emailVerified", claims.has("email"));
            profile.put("phoneNumber", claims.optString("phoneNumber"));
            profile.put("mobileVerified", claims.has("phoneNumber"));
        }
        user.loggedIn = true;
        user.newTokens();
        user.profile.put("deviceToken", body.optString("deviceToken"));
        return new JSONObject().put("token", user.token).put("refreshToken", user.refreshToken)
                .put("userDetails", details(server, user, null));
    }

    /** A custom token for Firebase Auth whose uid is the caller's user id. */
    private JSONObject firebaseToken(BackendServer.Request request) throws Exception {
        BackendServer.User user = BackendServer.requireUser(request);
        return new JSONObject().put("token", jwt(new JSONObject().put("uid", user.userId)));
    }

    private JSONObject linkEmail(BackendServer.Request request) throws Exception {
        BackendServer.User user = BackendServer.requireUser(request);
        String email = request.body.optString("identifier").trim();
        if (!request.body.optString("identifierType").equals("email") || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new BackendServer.Failure(400, "Please enter a valid email address");
        }
        BackendServer.User holder = userWith("email", email);
        if (holder != null && holder != user) {
            throw new BackendServer.Failure(409, "This email is already linked to another account");
        }
        user.profile.put("email", email);
        return new JSONObject().put("message", "We will verify " + email + " for your account");
    }

    /** The Truecaller profile or the phone-code token of the number to link to the caller's account. */
    private JSONObject linkMobile(BackendServer.Request request) throws Exception {
        BackendServer.User user = BackendServer.requireUser(request);
        String phoneNumber = verifiedPhone(request.body);
        BackendServer.User holder = userWith("phoneNumber", phoneNumber);
        if (holder != null && holder != user) {
            throw new BackendServer.Failure(409, "This phone number is linked to another account");
        }
        user.profile.put("phoneNumber", phoneNumber).put("mobileVerified", true);
        return new JSONObject().put("message", "Your phone number " + phoneNumber + " is now linked to your account");
    }

    /**
     * The phone number that the request proves: a profile payload whose signature is its SHA-256
     * digest, or a phone-code token whose typed code hashes to the digest of the code sent.
     */
    private static String verifiedPhone(JSONObject body) throws Exception {
        if (body.has("payload")) {
            String payload = body.optString("payload");
            if (!body.optString("signatureAlgorithm").equals("SHA256") || !sha256(payload).equals(body.optString("signature"))) {
                throw new BackendServer.Failure(403, "The Truecaller profile could not be verified");
            }
            JSONObject profile = new JSONObject(new String(Base64.getDecoder().decode(payload), StandardCharsets.UTF_8));
            return profile.getString("phoneNumber");
        }
        JSONObject claims = claims(body.optString("idToken"));
        if (claims == null || claims.optString("phoneNumber").isEmpty()) {
            throw new BackendServer.Failure(403, "The phone verification could not be checked");
        }
        String phoneNumber = claims.getString("phoneNumber");
        if (!sha256(phoneNumber + ":" + claims.optString("otp")).equals(claims.optString("codeDigest"))) {
            throw new BackendServer.Failure(403, "The verification code is wrong");
        }
        return phoneNumber;
    }

    private BackendServer.User userWith(String field, String value) {
        for (BackendServer.User user : server.users.values()) {
            if (!value.isEmpty() && value.equals(user.profile.optString(field))) {
                return user;
            }
        }
        return null;
    }

    /** The userDetails shape the app reads, from what the server holds; followed as seen by viewer. */
    static JSONObject details(BackendServer server, BackendServer.User user, BackendServer.User viewer) throws Exception {
        JSONObject profile = user.profile;
        int followers = 0;
        for (BackendServer.User other : server.users.values()) {
            if (following(other).optBoolean(user.userId)) {
                followers++;
            }
        }
        return new JSONObject().put("userId", user.userId)
                .put("username", profile.optString("username"))
                .put("firstName", profile.optString("firstName"))
                .put("lastName", profile.optString("lastName"))
                .put("profilePic", profile.optString("profilePic"))
                .put("bio", profile.optString("bio"))
                .put("gender", profile.optString("gender"))
                .put("badge", profile.optString("badge"))
                .put("famous", profile.optBoolean("famous"))
                .put("emailVerified", profile.optBoolean("emailVerified"))
                .put("mobileVerified", profile.optBoolean("mobileVerified"))
                .put("followerCount", followers)
                .put("followingCount", following(user).length())
                .put("totalVideoCount", profile.optInt("totalVideoCount"))
                .put("videoLikeCount", profile.optInt("videoLikeCount"))
                .put("canGoLive", profile.optBoolean("canGoLive"))
                .put("followed", viewer != null && following(viewer).optBoolean(user.userId));
    }

    /** Whom the user follows, kept in the profile as "following": {userId: true}. */
    static JSONObject following(BackendServer.User user) throws Exception {
        if (!user.profile.has("following")) {
            user.profile.put("following", new JSONObject());
        }
        return user.profile.getJSONObject("following");
    }

    static boolean contains(JSONArray array, Object value) {
        for (int i = 0; i < array.length(); i++) {
            if (String.valueOf(value).equals(String.valueOf(array.opt(i)))) {
                return true;
            }
        }
        return false;
    }

    /** The claims of a token made of base64url parts header.claims.signature, or null. */
    private static JSONObject claims(String token) {
        String[] parts = token.split("\\.");
        if (parts.length != 3) {
            return null;
        }
        try {
            return new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * In this stub, the token's header says alg none and its third part is a random UUID rather
     * than a signature. Firebase custom tokens are RS256 JWTs signed with a service account's
     * private key.
     */
    private static String jwt(JSONObject claims) {
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        return encoder.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String sha256(String text) throws Exception {
        StringBuilder out = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }
}
