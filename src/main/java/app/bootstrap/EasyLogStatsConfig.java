/*
 * Supplies the stats helper with upload settings taken from the register response held by the
 * SdkInitializer's RegistrationManager. Before registration succeeds, the extra params carry only
 * the random, time and uid fields, and requestUrl returns null. Once a response with EasyLog info
 * exists, requestUrl builds the endpoint, may swap in a custom host, and signs the request body
 * with the registered secret.
 */
package app.bootstrap;

import android.text.TextUtils;
import android.util.Log;

import com.adfly.sdk.core.AdFlySdk;
import com.adfly.sdk.core.Config;
import com.adfly.sdk.core.ConfigHelp;
import com.adfly.sdk.core.bean.RegisterResponse;
import com.adfly.sdk.core.net.http.MD5;
import com.adfly.sdk.core.stat.StatsEvent;
import com.adfly.sdk.core.stat.StatsHelper;
import com.adfly.sdk.core.utils.AppInfoUtils;
import com.google.gson.JsonElement;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides the stats upload configuration, built from the EasyLog info of the register response.
 */
public class EasyLogStatsConfig implements StatsHelper.StatsConfig {
  public final SdkInitializer initializer;

  public EasyLogStatsConfig(SdkInitializer initializer) {
    this.initializer = initializer;
  }

  @Override
  public String getProcessName() {
    return AdFlySdk.getInstance().getAppProcessName();
  }

  @Override
  public boolean needUploadLog(StatsEvent statsEvent) {
    return false;
  }

  @Override
  public String getSource() {
    return null;
  }

  @Override
  public Map<String, Object> getExtraParams() {
    HashMap<String, Object> params = new HashMap<>();
    // The response is read on every call, so the params follow the latest registration result.
    RegisterResponse registerResponse = initializer.registrationManager.registerResponse;
    if (registerResponse != null) {
      if (registerResponse.getEasyLogInfo() != null) {
        params.put("key", registerResponse.getEasyLogInfo().getKey());
      }
      params.put("publisherName", registerResponse.getPublisherName());
    }
    // A fresh six-character random string and the current time are added on every call, so each
    // call yields new values for these fields.
    params.put("noce", AppInfoUtils.getRandomString(6));
    params.put("requestMs", System.currentTimeMillis());
    params.put("uid", ConfigHelp.getUid(initializer.application));
    return params;
  }

  @Override
  public Map<String, String> requestHeaders(String headersJson) {
    return null;
  }

  @Override
  public String requestUrl(String paramsJson) {
    RegisterResponse registerResponse = initializer.registrationManager.registerResponse;
    // Without a register response or its EasyLog info there is nowhere to send stats, so the
    // caller gets null.
    if (registerResponse == null || registerResponse.getEasyLogInfo() == null) {
      return null;
    }
    String scheme = registerResponse.getEasyLogInfo().getScheme();
    String host = registerResponse.getEasyLogInfo().getHost();
    String path = registerResponse.getEasyLogInfo().getPath();
    String secret = registerResponse.getEasyLogInfo().getSecret();
    // a custom host is only used for valid publishers and when it looks like a domain
    String customHost;
    if (CustomHosts.hosts != null) {
      JsonElement publisherFlag = Config.publisherFlag;
      // Gson's toString yields JSON text, so a numeric 0 matches here, while a JSON string "0"
      // serializes with quotes and does not.
      if (publisherFlag != null && "0".equals(publisherFlag.toString())) {
        Log.e("AdFly", "invalid publisher, don't use custom host");
        customHost = null;
      } else {
        customHost = CustomHosts.hosts.get("easylog");
        // The override needs a dot that is not at the start: a value like "logs" or ".x.y" is
        // dropped and the registered host stays.
        if (customHost == null || !customHost.contains(".") || customHost.startsWith(".")) {
          customHost = null;
        }
      }
    } else {
      customHost = null;
    }
    if (customHost != null) {
      host = customHost;
    }
    // This check runs after the override, so any empty part, including the secret, ends with null.
    if (TextUtils.isEmpty(scheme) || TextUtils.isEmpty(host)
        || TextUtils.isEmpty(path) || TextUtils.isEmpty(secret)) {
      return null;
    }
    String url;
    try {
      // java.net.URL throws MalformedURLException for an unknown scheme, which leads to the null
      // return below.
      url = new URL(scheme, host, path).toString();
    } catch (Exception e) {
      url = null;
    }
    if (url == null) {
      return null;
    }
    // With no body there is nothing to sign, so the bare URL is returned.
    if (paramsJson == null) {
      return url;
    } else {
      // The signature is MD5 over the params JSON with the secret appended: body {} and secret s
      // hash the text "{}s".
      String sign = MD5.compute(paramsJson + secret);
      return url + "?sign=" + sign;
    }
  }
}
