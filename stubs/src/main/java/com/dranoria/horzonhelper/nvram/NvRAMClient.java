// Stand-in for the NvRAM helper app and its device: the NvRAM is a SharedPreferences file of the
// given Context, read by NvRAMClient and written by Receiver, as the helper app does on a device.
package com.dranoria.horzonhelper.nvram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class NvRAMClient {
	private static final String STORE = "nvram";

	private static SharedPreferences store(Context context) {
		return context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
	}

	public List<String> getAllKeys(Context context) throws RemoteException {
		return new ArrayList<String>(store(context).getAll().keySet());
	}

	public String readValue(Context context, String key) throws RemoteException {
		return store(context).getString(key, null);
	}

	/**
	 * Handles com.dranoria.action.NvRAM.add (extras key and value) and
	 * com.dranoria.action.NvRAM.remove (extra key).
	 */
	public static class Receiver extends BroadcastReceiver {
		public static final String ACTION_ADD = "com.dranoria.action.NvRAM.add";
		public static final String ACTION_REMOVE = "com.dranoria.action.NvRAM.remove";

		public static IntentFilter filter() {
			IntentFilter filter = new IntentFilter(ACTION_ADD);
			filter.addAction(ACTION_REMOVE);
			return filter;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String key = intent.getStringExtra("key");
			if (ACTION_ADD.equals(intent.getAction())) {
				store(context).edit().putString(key, intent.getStringExtra("value")).commit();
			} else if (ACTION_REMOVE.equals(intent.getAction())) {
				store(context).edit().remove(key).commit();
			}
		}
	}
}
