package com.lordenor.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// Skeleton so that the screens that start it compile; issue 12 writes it.
public class OfflineService extends Service {
	public IBinder onBind(Intent intent) { return null; }
}
