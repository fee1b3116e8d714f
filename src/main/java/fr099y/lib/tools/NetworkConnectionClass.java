/*
 * Reports whether the device can reach a given URL by combining the platform's connectivity state
 * with a real connection attempt. Wi-Fi is tried first, and mobile data only when the caller
 * allows it; any failure counts as no network.
 */
package fr099y.lib.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class NetworkConnectionClass
{
	/**
	 * Returns false instead of throwing. With mob false, a connected mobile network alone never
	 * yields true.
	 */
	static Boolean isNetAvailable(Context context,boolean mob,String test)
	{
		try{
			ConnectivityManager conn_net = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info_wifi = conn_net.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if(info_wifi.isConnected()&&isConnectedToServer(test))
				return true;
			NetworkInfo info_mob = conn_net.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if(info_mob.isConnected()&&mob&& isConnectedToServer(test))
				return true;
			return false;
		}catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
	 /**
	  * Blocks the calling thread for up to the connect timeout. A malformed URL or a failed
	  * connection gives false.
	  */
	 static boolean isConnectedToServer(String host) {
			boolean ret = false;
			try {
				URL myUrl = new URL(host);
				URLConnection connection = myUrl.openConnection();
				// Waits at most 7000 ms to connect; nothing is read from the server, and the
				// connection is closed again.
				connection.setConnectTimeout(7000);
				connection.connect();
				if (connection instanceof HttpURLConnection)
					((HttpURLConnection) connection).disconnect();
				ret = true;
			} catch (Exception e) {
				Log.d("TEST", "e=" + e);
				ret = false;
			}
			return ret;
		}
}
