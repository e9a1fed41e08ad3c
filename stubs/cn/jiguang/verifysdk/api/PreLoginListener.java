/*
 * Stand-in for the JVerification one-click login SDK (a sign-in service; not served by any
 * registry): only what talnoro.TalnoroPlugin calls. It lets the code run and never signs anyone
 * in. See README.md and the codes in JVerificationInterface.
 */
package cn.jiguang.verifysdk.api;

import org.json.JSONObject;

public interface PreLoginListener {
    void onResult(int code, String content, String operator, String securityNum, JSONObject operatorReturn);
}
