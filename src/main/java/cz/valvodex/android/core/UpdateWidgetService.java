package cz.valvodex.android.core;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.IBinder;

public class UpdateWidgetService extends Service {

    /**
     * The default onStartCommand forwards each start request to this method.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        AppWidgetManager.getInstance(getApplicationContext());
        
        // extras are read but not used yet; a sticky restart brings no intent
        if (intent != null) {
            intent.getIntExtra("action", 0);
            intent.getIntExtra("packageId", 0);
        }
        
        super.onStart(intent, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
