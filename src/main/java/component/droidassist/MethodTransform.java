/*
 * Static helpers shared by the privacy wrappers: a global consent flag, a context taken from
 * App.appContext, an error-level logger, and a permission check that passes only when every listed
 * permission is granted.
 */
package component.droidassist;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.sollatra.stretch.App;

public class MethodTransform {
    /**
     * Defaults to false, so every gated call refuses until some caller sets it; wrappers read it
     * through agreePrivacyPolicy.
     */
    public static boolean PRIVACY_AGREE;

    public static boolean agreePrivacyPolicy() {
        return PRIVACY_AGREE;
    }

    /**
     * A null or empty permission list counts as granted; a null context fails only when
     * permissions are given.
     */
    public static boolean checkSelfPermission(Context context, String... permissions) {
        if(isMarshmallow() && permissions != null && permissions.length != 0) {
            if(context == null) {
                return false;
            }

            boolean perResult = true;

            for(int index = 0; index < permissions.length; ++index) {
                String per = permissions[index];
                // The non-short-circuit &= still checks every permission.
                perResult &= ContextCompat.checkSelfPermission(context, per) == PackageManager.PERMISSION_GRANTED;
            }

            return perResult;
        } else {
            return true;
        }
    }

    public static Context getContext() {
        return App.appContext;
    }

    public static void println(String value) {
        // The tag is PrivacyApiTransform's class name.
        Log.println(Log.ERROR, PrivacyApiTransform.class.getName(), value);
    }

    /**
     * Constant true, so a non-empty list always reaches the per-permission loop.
     */
    public static boolean isMarshmallow() {
        return true;
    }
}
