package streetview;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;

public class UserRequest {

    private static final String ME_ENDPOINT = "/me";


    /**
     * This method requests user info from user's Facebook account.
     *
     * @param callback receives the Graph API response
     */
    public static void makeUserRequest( GraphRequest.Callback callback) {
        Bundle parameters = new Bundle();
        // Only these comma-separated fields are requested.
        parameters.putString("fields", "picture,name,id,email,permissions");
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                ME_ENDPOINT,
                parameters,
                HttpMethod.GET,
                callback
        );
        request.executeAsync();
    }
}
