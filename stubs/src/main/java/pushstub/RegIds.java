// Stand-in helper for the push vendor SDKs (Xiaomi, Huawei, Honor, vivo): a reg id made from the app and device.
package pushstub;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class RegIds {
    private RegIds() {}
    public static String make(Context context, String vendor) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = vendor + "|" + context.getPackageName() + "|" + Build.MANUFACTURER + "|" + Build.MODEL + "|" + androidId;
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }
}
