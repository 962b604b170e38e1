/*
 * Background service that periodically refreshes recently updated packages and announces new
 * states. On creation a timer runs the task after 10 seconds, then every check_interval
 * milliseconds. Each run loads packages updated within check_timeout of now, fetches each again,
 * and when a package gained states it saves it and posts a notification that opens its detail
 * screen. Destroying the service cancels the timer.
 */
package cz.valvodex.android.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import cz.valvodex.android.PackageDetail;
import cz.valvodex.android.R;
import cz.valvodex.android.providers.PackageProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class DownloaderService extends Service {
	private static final String TAG = DownloaderService.class.getSimpleName();
	
	private Timer timer;
	private TimerTask updateTask = new TimerTask() {
		
		@Override
		public void run() {
			
			Log.i(TAG, "TIMER TASK RUNS");
			
			Db db = new Db(DownloaderService.this);
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// The default is 4*24*60*60*1000 = 345,600,000 ms, four days; packages not updated
			// within that window are not checked.
			long update_period = pref.getLong("check_timeout", 4*24*60*60*1000L);
			Date updated_after = new Date(System.currentTimeMillis() - update_period);
			
			ArrayList<PackageProvider> packages = db.getUpdatePackages(updated_after);
			PendingIntent contentIntent;
	    	String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager nNotificationManager = (NotificationManager) getSystemService(ns);
			long when = System.currentTimeMillis();
			
			for (PackageProvider p: packages) {
				Log.i("state", p.getId() + "");
				int scount = p.getStates().size();
				p.getData(null);
				
				// Only a larger state count counts as news; updatePackage then moves updated to
				// now, which keeps the package inside the window.
				if (p.getStates().size() > scount) {
					db.updatePackage(p);
			
					int icon = R.drawable.notification_icon;
					String contentTitle = "[" + p.getProviderShort() + "] " + p.getName();
					String tickerText = String.format(getText(R.string.notif_text).toString(), contentTitle);

					Notification notification = new Notification(icon, tickerText, when);

					Context context = getApplicationContext();
					String contentText = p.getLastState();

					Intent notificationIntent = new Intent(DownloaderService.this, PackageDetail.class);
					notificationIntent.putExtra("data_id", p.getId());
					// The package id is both the request code and the notification id, so each
					// package keeps its own pending intent and a newer notice replaces its older
					// one.
					contentIntent = PendingIntent.getActivity(DownloaderService.this, p.getId(),
													notificationIntent, 0);
					
					notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
					// Auto-cancel removes the notice when tapped; insistent repeats its sound
					// until the user responds.
					notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
					nNotificationManager.notify(p.getId(), notification);
				}
			}
			
			db.close();
		}
	};	

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "Service is creating");
		
		// The default is 8*60*60*1000 = 28,800,000 ms, eight hours, which fits in an int before
		// widening to long.
		long check_interval = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getLong("check_interval", 8*60*60*1000);
		timer = new Timer("PackagesUpdateTimer");
		timer.schedule(updateTask, 10000, check_interval);
		
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "Service destroing");
		timer.cancel();
		timer = null;
	}
	

	
}
