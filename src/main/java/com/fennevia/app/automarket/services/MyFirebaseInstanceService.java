/*
 * Keeps the server's copy of this device's Firebase messaging token current. When Firebase reports
 * a new token, onTokenRefresh subscribes to the global topic and passes the token to
 * sendRegistrationToServer. That method posts the token through ApiInterface.addToken, together
 * with the previously stored token and the stored user id. The new token is saved in default
 * SharedPreferences only when the response status is Globals.REQUEST_OK, so after a failed upload
 * the earlier token is sent again as old_token on the next attempt.
 */
package com.fennevia.app.automarket.services;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fennevia.app.automarket.R;
import com.fennevia.app.automarket.interfaces.ApiInterface;
import com.fennevia.app.automarket.models.RequestResponse;
import com.fennevia.app.automarket.utils.ApiClient;
import com.fennevia.app.automarket.utils.Globals;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyFirebaseInstanceService extends FirebaseInstanceIdService {
    private static final String TAG = MyFirebaseInstanceService.class.getSimpleName();
    private SharedPreferences preferences;

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG,"Refreshed Id received");

        FirebaseMessaging.getInstance().subscribeToTopic(Globals.TOPIC_GLOBAL);

        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // This is null until an upload has succeeded on this install; Retrofit then leaves the
        // old_token field out of the form.
        String oldToken = preferences.getString(Globals.PREF_TOKEN,null);

        // Defaults to 0 when no id has been saved under Globals.REF_USER_ID.
        int user_id = preferences.getInt(Globals.REF_USER_ID,0);

        ApiInterface apiInterface = ApiClient
                .createService(ApiInterface.class,
                        getString(R.string.api_username),
                        getString(R.string.api_password));

        final Call<RequestResponse> call = apiInterface.addToken(oldToken,token,user_id);

        call.enqueue(new Callback<RequestResponse>() {
            @Override
            public void onResponse(Call<RequestResponse> call, Response<RequestResponse> response) {

                RequestResponse requestResponse = response.body();

                if (requestResponse != null){

                    if (requestResponse.getStatus() == Globals.REQUEST_OK){

                        Log.d(TAG,"[Upload Success] - Token uploaded");

                        // commit writes the token synchronously, before this callback returns.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString(Globals.PREF_TOKEN, token);
                        editor.commit();

                    } else {
                        Log.d(TAG,"[Upload Fail] - "+ requestResponse.getMessage());
                    }
                } else {
                    Log.d(TAG,"[Upload Fail] - Reponse null");
                }
            }

            @Override
            public void onFailure(Call<RequestResponse> call, Throwable t) {
                Log.d(TAG,"[Upload Fail] - Erreur: "+ t.getMessage() );
            }
        });
    }
}
