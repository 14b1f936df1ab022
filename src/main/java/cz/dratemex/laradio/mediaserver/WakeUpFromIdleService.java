/*
 * Runs a self-rescheduling timer on the thread that calls onCreate. Starting ten seconds after
 * creation and then every two minutes, it posts a high-priority data message to the Firebase Cloud
 * Messaging send endpoint. The message is addressed to this device's own instance token. Each run
 * builds the JSON body and headers afresh and sends them through the shared NetworkUtils request
 * helper. The reply or error is only logged. The loop lasts until onDestroy removes the pending
 * runnable, and binding is not supported.
 */
package cz.dratemex.laradio.mediaserver;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;

import cz.dratemex.laradio.network.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WakeUpFromIdleService extends Service {
  private static final String TAG = "WakeUpFromIdleService";
  private Handler mWakeUpHandler;
  private Runnable mWakeUpRunnable;
  private static final String APIKEY = "YOUR_FCM_SERVER_KEY";

  @Override
  public void onCreate() {
    super.onCreate();
    Log.d(TAG, "onCreate");
    mWakeUpHandler = new Handler();
    mWakeUpRunnable = new Runnable() {
      @Override
      public void run() {
        try {
          //Data formation send in the request
          JSONObject mainMessage = new JSONObject();
          JSONObject notification = new JSONObject();
          notification.put("title", "TITLE: mWakeUpHandler");
          notification.put("text", "TEXT: mWakeUpHandler");
          notification.put("body", "BODY: mWakeUpHandler");
          notification.put("tag", "laraWakeUp");

          // The recipient is this installation's own token, so the message is delivered back to
          // this app.
          mainMessage.put("to", FirebaseInstanceId.getInstance().getToken());
          mainMessage.put("priority", "high");
          // The fields are sent under data rather than notification, so they arrive as a data
          // payload for the app to handle.
          mainMessage.put("data" ,notification);
          // A fixed collapse key lets pending wake-up messages replace one another instead of
          // piling up one per interval.
          mainMessage.put("collapse_key", "laraWakeUp");
          Map<String, String> headers = new HashMap<>();
          headers.put("Content-Type", "application/json");
          headers.put("Authorization", "key=" + APIKEY);

          NetworkUtils.INSTANCE.makeJSONRequest(Request.Method.POST, mainMessage, "https://fcm.googleapis.com/fcm/send", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
              Log.d(TAG, "onResponse: " + response.toString());
            }
          }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
              Log.d(TAG, "onErrorResponse: " + error.toString());
            }
          }, headers);
        } catch (Exception e) {
          e.printStackTrace();
        }
        // Rescheduling sits outside the try, so a failure while building or sending still keeps
        // the two-minute loop alive.
        mWakeUpHandler.postDelayed(this, 120000);    // every two minutes
      }
    };
    mWakeUpHandler.postDelayed(mWakeUpRunnable, 10000);
  }

  @Override
  public void onDestroy() {
    Log.d(TAG, "onDestroy");
    try {
      // Without this removal the handler would keep firing the runnable after the service is
      // destroyed.
      mWakeUpHandler.removeCallbacks(mWakeUpRunnable);
    } catch (Exception e) {
      e.printStackTrace();
    }
    super.onDestroy();
  }

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
  
}
