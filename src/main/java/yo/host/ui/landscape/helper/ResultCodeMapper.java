package yo.host.ui.landscape.helper;

import android.app.Activity;

/** Maps an activity's result code to the app's: OK to 10, cancelled to 11, others stay. */
public final class ResultCodeMapper {
    private ResultCodeMapper() {
    }

    public static int mapResultCode(int resultCode) {
        return resultCode == Activity.RESULT_OK ? 10 : resultCode == Activity.RESULT_CANCELED ? 11 : resultCode;
    }
}
