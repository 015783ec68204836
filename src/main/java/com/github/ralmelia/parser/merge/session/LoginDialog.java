/*
 * Manages sign-in and authenticated calls to a remote API, along with the Android dialogs that ask
 * the user for input or show a verification image. Setters supply client id, device id, channel,
 * salt, app version and sign parts before any request, and buildBaseParams turns part of that
 * state into the headers each request carries. A login first passes through handleResponse, which
 * either yields a captcha token or opens a dialog with a verification URL and fails the call.
 * sendRequest adds authorization and token headers, and on listed error codes it runs a recovery
 * step and repeats once. One dialog is tracked at a time, and each show method dismisses it first.
 */
package com.github.ralmelia.parser.merge.session;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.github.ralmelia.crawler.SpiderDebug;
import com.github.ralmelia.parser.merge.drive.ApiError;
import com.github.ralmelia.parser.merge.drive.AuthToken;
import com.github.ralmelia.parser.merge.drive.CaptchaResult;
import com.github.ralmelia.parser.merge.search.CodeImage;
import com.github.ralmelia.parser.merge.search.Messenger;
import com.github.ralmelia.parser.merge.text.TokenAppender;
import com.github.ralmelia.parser.merge.tls.HttpClient;
import com.github.ralmelia.parser.merge.util.ByteStrings;
import com.github.ralmelia.spider.Init;
import com.google.gson.Gson;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginDialog {
    /**
     * Engine whose client fields, driveConfig and user setters this class reads and updates.
     */
    final SearchEngine session;
    private LoginListener listener;
    private String clientId;
    private String appSecret;
    private String channel;
    private String deviceId;
    private String token;
    private String appVersion;
    private String cookie;
    private String sign;
    private String timestamp;
    private String salt;
    private String[] signParts;
    /**
     * Set through setUserInfo; buildHeaders and sendRequest call getAuthorization on it, so it
     * must be set before them. Only isValid checks it for null.
     */
    private AuthToken userInfo;
    /**
     * Last dialog shown; dismiss closes it before a new one is stored here.
     */
    private AlertDialog dialog;
    /**
     * Run by sendRequest on error codes 10, 16, 4121 and 4122; a null result or an exception ends
     * that request with an empty string.
     */
    private Callable<AuthToken> retryCallback;

    public LoginDialog(SearchEngine engine) {
        session = engine;
    }

    /**
     * Dismisses the current dialog, then asks the foreground activity to handle the field's text
     * as a URI through an intent. Any failure, such as no activity able to handle it, is only
     * printed.
     */
    public static void openUrl(LoginDialog login, EditText editText) {
        String url = editText.getText().toString();
        try {
            login.dismiss();
            Intent intent = new Intent(ByteStrings.decode(new byte[]{}, new byte[]{}));
            intent.setData(Uri.parse(url));
            Init.getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the current dialog with one holding an edit field prefilled with the captcha URL.
     * The neutral button's listener gets the original URL with mode 1, while the positive one gets
     * the field itself with mode 0 rather than its current text.
     */
    public static void showEditDialog(LoginDialog login, CaptchaResult captchaResult) {
        String url = captchaResult.getUrl();
        try {
            login.dismiss();
            // 16dp is converted to pixels for the margins; -1 and -2 are the MATCH_PARENT width
            // and WRAP_CONTENT height.
            int margin = ByteStrings.dpToPx(16);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -2);
            FrameLayout container = new FrameLayout(Init.context());
            lp.setMargins(margin, margin, margin, margin);
            EditText editText = new EditText(Init.context());
            editText.setText(url);
            container.addView(editText, lp);
            login.dialog = new AlertDialog.Builder(Init.getActivity()).setTitle(ByteStrings.decode(new byte[]{}, new byte[]{})).setView(container).setNeutralButton(ByteStrings.decode(new byte[]{}, new byte[]{}), new InputActionListener(login, url, 1)).setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok, new InputActionListener(login, editText, 0)).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes the trimmed input to one of three session setters by comparing inputType against
     * fixed keys. An unknown type shows a message naming it and returns before the confirmation
     * message, so success is announced only for a known type.
     */
    public static void submitInput(LoginDialog login, String inputType, EditText editText) {
        String input = editText.getText().toString();
        try {
            login.dismiss();
            if (inputType.equals(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                login.session.setUserId(input.trim());
            } else if (inputType.equals(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                login.session.setUserKey(input.trim());
            } else if (inputType.equals(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                login.session.setFallbackKey(input.trim());
                // Keeps the session client's token equal to the fallback key just stored.
                login.session.client.token = input.trim();
            } else {
                Messenger.show(ByteStrings.decode(new byte[]{}, new byte[]{}) + inputType);
                return;
            }
            Messenger.show(ByteStrings.decode(new byte[]{}, new byte[]{}) + inputType + ByteStrings.decode(new byte[]{}, new byte[]{}));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the verification image that CodeImage renders from the URL as a centered square, 480dp
     * per side. dismiss runs before the try, and any exception while building the dialog is
     * dropped without a log.
     */
    public static void showImageDialog(LoginDialog login, String imageUrl) {
        login.dismiss();
        try {
            int size = ByteStrings.dpToPx(480);
            FrameLayout.LayoutParams imageLp = new FrameLayout.LayoutParams(size, size);
            ImageView imageView = new ImageView(Init.context());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap(CodeImage.render(size, imageUrl));
            FrameLayout container = new FrameLayout(Init.context());
            imageLp.gravity = android.view.Gravity.CENTER;
            container.addView(imageView, imageLp);
            login.dialog = new AlertDialog.Builder(Init.getActivity()).setView(container).setOnCancelListener(new DialogCancelListener(login)).setOnDismissListener(new DialogDismissListener(login)).show();
            // A transparent window background leaves only the image visible, without the dialog
            // frame.
            login.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            Messenger.show(ByteStrings.decode(new byte[]{}, new byte[]{}));
        } catch (Exception ignored) {
        }
    }

    /**
     * Sends through one of four HttpClient paths chosen by method and returns the body, or an
     * empty string if the body cannot be parsed as an API error. The third test is negated: a
     * method matching neither of the first two constants and not equal to the third goes to fetch,
     * which takes no body, so only the third constant reaches requestWithClient.
     */
    public static String request(String url, String method, String body, HashMap headers) {
        String resultBody = "";
        if (method.equals(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
            resultBody = HttpClient.send(url, body, headers).getBody();
        } else if (method.equals(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
            resultBody = HttpClient.sendWithClient(HttpClient.defaultClient(), url, body, headers).getBody();
        } else if (!method.equals(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
            resultBody = HttpClient.fetch(url, headers, false);
        } else {
            resultBody = HttpClient.requestWithClient(HttpClient.defaultClient(), url, body, headers).getBody();
        }
        try {
            // only checks that the response can be parsed
            ApiError.parse(resultBody).hasError();
            return resultBody;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Produces {timestamp, sign}. With sign parts set, it takes a fresh millisecond timestamp,
     * starts from clientId+channel+salt+deviceId+timestamp and chains digests. For parts p1 and p2
     * it digests start+p1 into hex h1, then h1+p2 into h2, and hands the last hex to
     * TokenAppender. With no parts it returns the stored pair, which is {null, null} until a
     * signed call has run.
     */
    private String[] buildSign() {
        if (signParts != null && signParts.length != 0) {
            timestamp = String.valueOf(System.currentTimeMillis());
            String hash = clientId + channel + salt + deviceId + timestamp;
            // hashes the running value once more for every sign part
            for (String part : signParts) {
                String input = hash + part;
                try {
                    MessageDigest digest = MessageDigest.getInstance(ByteStrings.decode(new byte[]{}, new byte[]{}));
                    digest.update(input.getBytes(ByteStrings.decode(new byte[]{}, new byte[]{})));
                    byte[] bytes = digest.digest();
                    // Signum 1 reads the digest as unsigned, so a first byte above 0x7f does not
                    // yield a negative number with a minus sign.
                    BigInteger bigInt = new BigInteger(1, bytes);
                    StringBuilder hexBuilder = new StringBuilder(bigInt.toString(16));
                    // BigInteger.toString(16) drops leading zero digits, so the hex is padded on
                    // the left up to 32 characters to keep a fixed width.
                    while (hexBuilder.length() < 32) {
                        hexBuilder.insert(0, ByteStrings.decode(new byte[]{}, new byte[]{}));
                    }
                    hash = hexBuilder.toString().toLowerCase();
                } catch (Exception e) {
                    e.printStackTrace();
                    hash = null;
                }
            }
            StringBuilder builder = new StringBuilder();
            sign = TokenAppender.append(new byte[]{}, new byte[]{}, builder, hash);
            return new String[]{timestamp, sign};
        }
        return new String[]{timestamp, sign};
    }

    /**
     * Derives request headers from the base parameters. It removes four entries, then adds a fixed
     * entry, the cookie, the user's authorization and the current token. userInfo must be set or
     * getAuthorization throws.
     */
    public final HashMap<String, String> buildHeaders() {
        HashMap params = buildBaseParams();
        params.remove(ByteStrings.decode(new byte[]{}, new byte[]{}));
        params.remove(ByteStrings.decode(new byte[]{}, new byte[]{}));
        params.remove(ByteStrings.decode(new byte[]{}, new byte[]{}));
        params.remove(ByteStrings.decode(new byte[]{}, new byte[]{}));
        params.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
        params.put(ByteStrings.decode(new byte[]{}, new byte[]{}), cookie);
        params.put(ByteStrings.decode(new byte[]{}, new byte[]{}), userInfo.getAuthorization());
        params.put(ByteStrings.decode(new byte[]{}, new byte[]{}), getToken());
        return params;
    }

    /**
     * Two-step login in which the verification check through handleResponse must succeed before
     * the credentials are posted. Returns null if that check fails, if the post fails or if the
     * reply has no refresh token.
     */
    public final AuthToken loginWithAccount(String username, String password) {
        String baseUrl = ByteStrings.decode(new byte[]{}, new byte[]{});
        String url = SearchEngine.appendPage(ByteStrings.decode(new byte[]{}, new byte[]{}), baseUrl);
        JSONObject body = new JSONObject();
        try {
            // The body key depends on the username's form. A regex match picks the first key;
            // otherwise a length from 11 to 18 inclusive picks the second (11 characters does, 10
            // does not), and anything else picks the third.
            body.put(username.matches(ByteStrings.decode(new byte[]{}, new byte[]{})) ? ByteStrings.decode(new byte[]{}, new byte[]{}) : (username.length() >= 11 && username.length() <= 18) ? ByteStrings.decode(new byte[]{}, new byte[]{}) : ByteStrings.decode(new byte[]{}, new byte[]{}), username);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!handleResponse(url, body)) {
            return null;
        }
        try {
            JSONObject payload = new JSONObject();
            payload.put(ByteStrings.decode(new byte[]{}, new byte[]{}), session.client.getToken());
            payload.put(ByteStrings.decode(new byte[]{}, new byte[]{}), session.client.clientId);
            payload.put(ByteStrings.decode(new byte[]{}, new byte[]{}), session.client.appSecret);
            payload.put(ByteStrings.decode(new byte[]{}, new byte[]{}), username);
            payload.put(ByteStrings.decode(new byte[]{}, new byte[]{}), password);
            // Posted to the base URL itself, not the page URL built for the check, with base
            // params but no authorization header.
            String responseBody = request(baseUrl, ByteStrings.decode(new byte[]{}, new byte[]{}), payload.toString(), buildBaseParams());
            AuthToken token = new Gson().fromJson(responseBody, AuthToken.class);
            // Gson returns null for an empty body, which request gives on failure; the empty token
            // then fails the refresh-token check below.
            if (token == null) {
                token = new AuthToken();
            }
            if (TextUtils.isEmpty(token.getRefreshToken())) {
                return null;
            }
            return token;
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }
    }

    /**
     * Posts the user id with the session client's id and secret and maps the reply onto AuthToken.
     * A null parse result becomes an empty AuthToken, so callers always get an object. body.put
     * may throw JSONException, which is passed on.
     */
    public final AuthToken fetchInfo(String userId) throws JSONException {
        JSONObject body = new JSONObject();
        body.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
        body.put(ByteStrings.decode(new byte[]{}, new byte[]{}), userId);
        body.put(ByteStrings.decode(new byte[]{}, new byte[]{}), session.client.clientId);
        body.put(ByteStrings.decode(new byte[]{}, new byte[]{}), session.client.appSecret);
        String userInfoJson = request(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}), body.toString(), buildBaseParams());
        AuthToken token = JsonUtil.fromJson(userInfoJson, AuthToken.class);
        if (token == null) {
            return new AuthToken();
        }
        return token;
    }

    /**
     * Authenticated call made of base params plus authorization and token, after which the reply's
     * error code decides the outcome. Code 0 returns the body, and unlisted codes give an empty
     * string. After a recovery step the call is repeated once with retry true, and on that repeat
     * any non-zero code ends with an empty string rather than looping.
     */
    public final String sendRequest(String url, String method, String body, boolean retry) {
        HashMap headers = buildBaseParams();
        headers.put(ByteStrings.decode(new byte[]{}, new byte[]{}), userInfo.getAuthorization());
        headers.put(ByteStrings.decode(new byte[]{}, new byte[]{}), getToken());
        String result = request(url, method, body, headers);
        int errorCode = ApiError.parse(result).getErrorCode();
        if (errorCode == 0) {
            return result;
        }
        // code 9 asks for a new token, 10, 16, 4121 and 4122 for the retry callback; one retry follows
        if (errorCode == 16) {
            if (retryCallback == null) return "";
            try {
                if (retryCallback.call() == null) return "";
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        } else if (errorCode == 9) {
            // For code 9, the page path is built from method and url, and a signed body carrying
            // channel, salt, user id, timestamp and sign goes through handleResponse so a new
            // captcha token is in place before the repeat. buildSign also overwrites the stored
            // timestamp and sign.
            String path = SearchEngine.appendPage(method, url);
            String userId = userInfo.getUserId();
            JSONObject body2 = new JSONObject();
            try {
                body2.put(ByteStrings.decode(new byte[]{}, new byte[]{}), channel);
                body2.put(ByteStrings.decode(new byte[]{}, new byte[]{}), salt);
                body2.put(ByteStrings.decode(new byte[]{}, new byte[]{}), userId);
                String[] sign = buildSign();
                body2.put(ByteStrings.decode(new byte[]{}, new byte[]{}), sign[0]);
                body2.put(ByteStrings.decode(new byte[]{}, new byte[]{}), sign[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!handleResponse(path, body2)) {
                return "";
            }
        } else if (errorCode != 10 && errorCode != 4121 && errorCode != 4122) {
            return "";
        } else {
            if (retryCallback == null) return "";
            try {
                if (retryCallback.call() == null) return "";
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
        // The first call passes false and the recursive call passes true, so recursion stops after
        // one level.
        if (retry) return "";
        return sendRequest(url, method, body, true);
    }

    /**
     * Static entry that only closes the tracked dialog; closeDialog below does the same.
     */
    public static void cancelDialog(LoginDialog login) {
        login.dismiss();
    }

    public static void closeDialog(LoginDialog login) {
        login.dismiss();
    }

    /**
     * The null check covers calls made before any dialog was shown. The field is not cleared, so a
     * later call dismisses the same dialog again.
     */
    private void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Asks the server whether the given page needs verification. An empty reply, or one with
     * neither URL nor token, counts as failure. A token without a URL succeeds: it goes to the
     * listener if one is set, and otherwise becomes the current token and is saved in driveConfig.
     * A URL means the user must verify, so a message and a log entry name it, a DialogTask is
     * handed to Init.run and false is returned so the caller stops.
     */
    private boolean handleResponse(String url, JSONObject body) {
        try {
            JSONObject payload = new JSONObject();
            payload.put(ByteStrings.decode(new byte[]{}, new byte[]{}), url);
            payload.put(ByteStrings.decode(new byte[]{}, new byte[]{}), getToken());
            payload.put(ByteStrings.decode(new byte[]{}, new byte[]{}), getClientId());
            payload.put(ByteStrings.decode(new byte[]{}, new byte[]{}), getDeviceId());
            // The body is nested as a JSON object, not as a string.
            payload.put(ByteStrings.decode(new byte[]{}, new byte[]{}), body);
            payload.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
            String response = request(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}), payload.toString(), buildBaseParams());
            if (TextUtils.isEmpty(response)) {
                return false;
            }
            CaptchaResult captchaResult = CaptchaResult.parse(response);
            if (TextUtils.isEmpty(captchaResult.getUrl())) {
                if (TextUtils.isEmpty(captchaResult.getCaptchaToken())) {
                    Messenger.show(ByteStrings.decode(new byte[]{}, new byte[]{}));
                    return false;
                }
                if (listener != null) {
                    listener.onToken(captchaResult.getCaptchaToken());
                } else {
                    setToken(captchaResult.getCaptchaToken());
                    session.driveConfig.setCaptchaToken(captchaResult.getCaptchaToken());
                    session.driveConfig.save();
                }
                return true;
            }
            Messenger.show(ByteStrings.decode(new byte[]{}, new byte[]{}) + captchaResult.getUrl());
            SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}) + captchaResult.getUrl());
            Init.run(new DialogTask(this, captchaResult, 1));
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public final void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public final void setSalt(String salt) {
        this.salt = salt;
    }

    public final void setListener(LoginListener loginListener) {
        listener = loginListener;
    }

    /**
     * The field's type is Callable<AuthToken>, so the RetryCallback given here is one.
     */
    public final void setRetryCallback(RetryCallback retryCallback) {
        this.retryCallback = retryCallback;
    }

    public final void setUserInfo(AuthToken userInfo) {
        this.userInfo = userInfo;
    }

    public final void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * Replaces the current dialog with one text field titled by a fixed prefix plus type. OK
     * passes type and field to TypedInputListener, and Cancel only closes the dialog.
     */
    public final void showTitledInput(String type) {
        try {
            dismiss();
            int margin = ByteStrings.dpToPx(16);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -2);
            FrameLayout container = new FrameLayout(Init.context());
            lp.setMargins(margin, margin, margin, margin);
            EditText editText = new EditText(Init.context());
            container.addView(editText, lp);
            dialog = new AlertDialog.Builder(Init.getActivity()).setTitle(ByteStrings.decode(new byte[]{}, new byte[]{}).concat(type)).setView(container).setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok, new TypedInputListener(this, type, editText)).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Never returns null, so headers and payloads get an empty string until a token is set.
     */
    public final String getToken() {
        return TextUtils.isEmpty(token) ? "" : token;
    }

    public final String getClientId() {
        return clientId;
    }

    public final String getDeviceId() {
        return deviceId;
    }

    /**
     * Builds a new map on each call, so callers such as buildHeaders and sendRequest can add or
     * remove entries without affecting later requests. Unset fields go in as null values, which
     * HashMap accepts.
     */
    public final HashMap buildBaseParams() {
        HashMap params = new HashMap();
        params.put(ByteStrings.decode(new byte[]{}, new byte[]{}), appVersion);
        params.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
        params.put(ByteStrings.decode(new byte[]{}, new byte[]{}), deviceId);
        params.put(ByteStrings.decode(new byte[]{}, new byte[]{}), clientId);
        params.put(ByteStrings.decode(new byte[]{}, new byte[]{}), channel);
        return params;
    }

    public final AuthToken getUserInfo() {
        return userInfo;
    }

    /**
     * Returns false without user info. Otherwise it makes one authenticated call with no body and
     * reports whether the reply has no error. That call can run the retry callback or the
     * verification step as a side effect.
     */
    public final boolean isValid() {
        if (userInfo == null) {
            return false;
        }
        String response = sendRequest(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}), null, false);
        return !ApiError.parse(response).hasError();
    }

    /**
     * Parts are hashed in order in buildSign, so reordering them changes the sign; a null or empty
     * array disables fresh signing.
     */
    public final void setSignParts(String[] signParts) {
        this.signParts = signParts;
    }

    public final void setToken(String token) {
        this.token = token;
    }

    public final void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public final void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public final void setChannel(String channel) {
        this.channel = channel;
    }

    public final void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
