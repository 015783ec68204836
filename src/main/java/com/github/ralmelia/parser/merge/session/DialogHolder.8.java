package com.github.ralmelia.parser.merge.session;

import android.os.SystemClock;
import android.text.TextUtils;

import com.github.ralmelia.crawler.SpiderDebug;
import com.github.ralmelia.parser.merge.crypto.Signer;
import com.github.ralmelia.parser.merge.model.Account;
import com.github.ralmelia.parser.merge.model.Config;
import com.github.ralmelia.parser.merge.model.Params;
import com.github.ralmelia.parser.merge.strings.ByteStrings;
import com.github.ralmelia.parser.merge.text.TextTools;
import com.github.ralmelia.parser.merge.util.Encoding;
import com.github.ralmelia.parser.merge.search.Messenger;
import com.github.ralmelia.parser.merge.util.Tools;
import com.google.gson.JsonObject;

public final class DialogHolder {
    private static String token;
    private boolean ready;
    private Config settings;
    public Account client;
    public String baseUrl3;
    private long expireAt;
    private int page;

    private boolean dispatch(String body, String content) {
        if (!body.contains(ByteStrings.decode(new byte[]{}, new byte[]{}))
                && !body.contains(ByteStrings.decode(new byte[]{}, new byte[]{}))
                && !body.contains(ByteStrings.decode(new byte[]{}, new byte[]{}))
                && !body.contains(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
            if (!TextUtils.isEmpty(content)
                    && (body.contains(ByteStrings.decode(new byte[]{}, new byte[]{}))
                    || body.contains(ByteStrings.decode(new byte[]{}, new byte[]{})))) {
                return refreshCache(content);
            }
            if (!body.contains(ByteStrings.decode(new byte[]{}, new byte[]{}))
                    && !body.contains(ByteStrings.decode(new byte[]{}, new byte[]{}))
                    && !body.contains(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                handleError(body);
                return false;
            }
            return authenticate(content);
        }
        return loadConfig(false);
    }

    private boolean authenticate(String obj) {
        try {
            String result = "";
            for (int i = 0; i < 3; i++) {
                SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}));
                Signer signer = new Signer();
                String signature = ByteStrings.decode(new byte[]{}, new byte[]{})
                        + Encoding.encode(signer.getPublicKey().getPoint().getEncoded());
                String sign = Encoding.encode(Tools.sign(ByteStrings.decode(new byte[]{}, new byte[]{})
                        + this.client.getSession().getDeviceId()
                        + ByteStrings.decode(new byte[]{}, new byte[]{})
                        + this.client.getSession().getUserId()
                        + ByteStrings.decode(new byte[]{}, new byte[]{})
                        + 0, signer).getSignature().toByteArray());
                // Only the last 128 characters of the signature are kept.
                sign = sign.substring(sign.length() - 128) + ByteStrings.decode(new byte[]{}, new byte[]{});
                this.client.getSession().setSignature(sign);
                JsonObject signRequestParams = new JsonObject();
                signRequestParams.addProperty(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
                signRequestParams.addProperty(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
                signRequestParams.addProperty(ByteStrings.decode(new byte[]{}, new byte[]{}), 0);
                signRequestParams.addProperty(ByteStrings.decode(new byte[]{}, new byte[]{}), signature);
                result = fetchWithRetry(ByteStrings.decode(new byte[]{}, new byte[]{}), signRequestParams.toString(), obj, false);
                SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}) + this.client.getSession().getDeviceId() + ByteStrings.decode(new byte[]{}, new byte[]{}) +
                        this.client.getSession().getUserId() + ByteStrings.decode(new byte[]{}, new byte[]{}) + signRequestParams + ByteStrings.decode(new byte[]{}, new byte[]{}) + result);
                if (result.contains(ByteStrings.decode(new byte[]{}, new byte[]{}))) break;
            }
            if (!TextUtils.isEmpty(result)) {
                if (result.contains(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                    this.client.save();
                    return true;
                } else {
                    throw new Exception(result);
                }

            } else {
                return true;
            }
        } catch (Exception e) {
            this.client.getSession().setSignature("");
            SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}) + e);
            return false;
        }
    }

    private void handleError(String content) {
        if (!content.contains(ByteStrings.decode(new byte[]{}, new byte[]{}))) return;
        Messenger.show(ByteStrings.decode(new byte[]{}, new byte[]{}));
        this.client.getSession().clear();
        this.client.save();
        loadConfig(false);
    }

    public static void applyParamsOf(DialogHolder holder, Params target) {
        holder.applyParams(target);
    }

    private boolean checkAccount() {
        String currentToken = this.client.getAuth().getToken();
        if (TextUtils.isEmpty(currentToken)) {
            currentToken = token;
        }
        SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}) + currentToken);
        if (TextUtils.isEmpty(currentToken)) {
            Messenger.show(ByteStrings.decode(new byte[]{}, new byte[]{}));
            return false;
        }

        SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}));

        JsonObject tokenObj = new JsonObject();
        tokenObj.addProperty(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
        tokenObj.addProperty(ByteStrings.decode(new byte[]{}, new byte[]{}), currentToken);
        return fetchAndStore(!baseUrl3.endsWith(ByteStrings.decode(new byte[]{}, new byte[]{}))
                && baseUrl3.endsWith(ByteStrings.decode(new byte[]{}, new byte[]{})) ? ""
                : ByteStrings.decode(new byte[]{}, new byte[]{}), tokenObj);
    }

    private boolean applyParams(Params target2) {
        try {
            String paramsJson;
            int count = 3;
            SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}));
            // Wait up to three seconds for the value to be filled in.
            while (count-- > 0 && TextUtils.isEmpty(target2.getValue())) {
                try {
                    SystemClock.sleep(1000);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}) + ex.toString());
                }
            }
            JsonObject paramsRequest = new JsonObject();
            paramsJson = target2.getValue();
            SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}) + paramsJson);

            if (TextUtils.isEmpty(paramsJson)) {
                Messenger.show(ByteStrings.decode(new byte[]{}, new byte[]{}));
                return false;
            } else {
                if (paramsJson.startsWith(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                    paramsJson = TextTools.extract(paramsJson).trim();
                    if (TextUtils.isEmpty(paramsJson)) {
                        Messenger.show(ByteStrings.decode(new byte[]{}, new byte[]{}));
                        return false;
                    }
                }

                paramsRequest.addProperty(ByteStrings.decode(new byte[]{}, new byte[]{}), paramsJson);
                paramsRequest.addProperty(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
                paramsJson = requestWithRetry(ByteStrings.decode(new byte[]{}, new byte[]{}), paramsRequest);

                if (paramsJson.length() > 10) {
                    SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}) + paramsJson);
                    Params parsedParams = Params.fromJson(paramsJson);
                    if (parsedParams.getItems().isEmpty()) {
                        Messenger.show(
                                ByteStrings.decode(new byte[]{}, new byte[]{}) + paramsJson
                        );
                        throw new Exception(paramsJson);
                    }
                    this.client.getParams().remove(target2);
                    this.client.getParams().add(parsedParams);
                    target2.setValue(parsedParams.getValue());
                    target2.setItems(parsedParams.getItems());
                    return true;
                } else return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            cancelTasks();
            return true;
        }
    }

    public final void parsePage(String value) {
        try {
            this.page = Integer.parseInt(value);
        } catch (Exception e) {
            this.page = 32;
        }
        if (page < 0 || page > 256) this.page = 32;
        int saved = Integer.parseInt(Tools.getString(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{})));
        if (saved >= 0) this.page = saved;
    }

    public static void cancelSession(DialogHolder holder2) {
        holder2.cancelTasks();
    }
}
