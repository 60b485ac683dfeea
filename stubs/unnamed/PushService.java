// Stand-in for Firebase Cloud Messaging's HTTP v1 send endpoint and Google's OAuth token endpoint
// (the push service, not to be had here): a small HTTP server on this machine, at the addresses
// the settings name (fcm_send_url in res/values/firebase.xml, token_uri in
// assets/serviceaccount.json, on one port). The token endpoint takes only an assertion signed with
// the service account's key and issues a fresh token; the send endpoint takes only an issued token
// and a message with its target (topic or token) and data, keeps the message and answers with its
// name, as the service does. Anything else gets the service's error status and body.
package unnamed;

import android.content.Context;
import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import it.dt.cirulla.ui.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public class PushService {

    private final HttpServer server;
    private final PublicKey key;
    private final String clientEmail;
    private final String project;
    private final Set<String> tokens = new HashSet<>();
    private final List<JSONObject> messages = new ArrayList<>();

    /**
     * Starts the service at the settings' address; it trusts the key of the app's service account.
     */
    public static PushService start(Context context) throws Exception {
        JSONObject account;
        try (InputStream in = context.getAssets().open("serviceaccount.json")) {
            account = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        return new PushService(context.getString(R.string.fcm_send_url), account);
    }

    /**
     * A service at the send URL that trusts the key of the given service account.
     */
    public PushService(String sendUrl, JSONObject account) throws Exception {
        String pem = account.getString("private_key").replaceAll("-----[A-Z ]+-----|\\s", "");
        RSAPrivateCrtKey privateKey = (RSAPrivateCrtKey) KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(pem, Base64.DEFAULT)));
        key = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(privateKey.getModulus(), privateKey.getPublicExponent()));
        clientEmail = account.getString("client_email");
        URI send = URI.create(sendUrl);
        project = send.getPath().replaceAll("^/v1/(projects/[^/]+)/messages:send$", "$1");
        server = HttpServer.create(new InetSocketAddress(send.getHost(), send.getPort()), 0);
        server.createContext(URI.create(account.getString("token_uri")).getPath(), this::token);
        server.createContext(send.getPath(), this::send);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The messages taken so far, oldest first.
     */
    public synchronized List<JSONObject> getMessages() {
        return new ArrayList<>(messages);
    }

    private void token(HttpExchange exchange) throws IOException {
        String assertion = null;
        // grant_type is not read; the real endpoint needs the JWT-bearer grant.
        for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            if (field.startsWith("assertion=")) {
                assertion = URLDecoder.decode(field.substring("assertion=".length()), "UTF-8");
            }
        }
        if (assertion == null || !signed(assertion)) {
            answer(exchange, 400, "{\"error\":\"invalid_grant\",\"error_description\":\"Invalid JWT Signature.\"}");
            return;
        }
        String token = UUID.randomUUID().toString();
        synchronized (this) {
            tokens.add(token);
        }
        // Tokens here never expire, though the answer says 3599 seconds.
        answer(exchange, 200, "{\"access_token\":\"" + token + "\",\"expires_in\":3599,\"token_type\":\"Bearer\"}");
    }

    /**
     * Signed with the service account's key, by that account, not expired.
     */
    private boolean signed(String assertion) {
        try {
            String[] parts = assertion.split("\\.");
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(key);
            signature.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
            JSONObject claims = new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE), StandardCharsets.UTF_8));
            // Audience and scope are not checked here, unlike Google's endpoint.
            return signature.verify(Base64.decode(parts[2], Base64.URL_SAFE)) && clientEmail.equals(claims.optString("iss"))
                    && claims.optLong("exp") * 1000 > System.currentTimeMillis();
        } catch (Exception e) {
            return false;
        }
    }

    private void send(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        boolean issued;
        synchronized (this) {
            // A token without the Bearer prefix passes too, unlike FCM.
            issued = authorization != null && tokens.contains(authorization.replaceFirst("^Bearer ", ""));
        }
        if (!issued) {
            answer(exchange, 401, error(401, "Request had invalid authentication credentials.", "UNAUTHENTICATED"));
            return;
        }
        JSONObject message;
        try {
            message = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("message");
        } catch (Exception e) {
            answer(exchange, 400, error(400, "Invalid JSON payload received.", "INVALID_ARGUMENT"));
            return;
        }
        // Unlike FCM, data is required and a condition target is refused.
        if (!message.has("topic") && !message.has("token") || message.optJSONObject("data") == null) {
            answer(exchange, 400, error(400, "Request contains an invalid argument.", "INVALID_ARGUMENT"));
            return;
        }
        String name;
        synchronized (this) {
            messages.add(message);
            name = project + "/messages/" + messages.size();
        }
        answer(exchange, 200, "{\"name\":\"" + name + "\"}");
    }

    private static String error(int code, String message, String status) {
        return "{\"error\":{\"code\":" + code + ",\"message\":\"" + message + "\",\"status\":\"" + status + "\"}}";
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
