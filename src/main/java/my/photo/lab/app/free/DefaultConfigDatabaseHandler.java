package my.photo.lab.app.free;

import android.content.Context;

/**
 * Keeps the latest default configuration JSON (is_service_enabled, total_in_day, time_rollout).
 */
public class DefaultConfigDatabaseHandler extends DatabaseHandler {

    public DefaultConfigDatabaseHandler(Context context) {
        super(context, "defaultConfigManager");
    }
}
