package streetview;

import android.net.Uri;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the Facebook Graph reply to /me (fields picture, name, id, email) into a UserF for the
 * listener. The listener gets null when the request failed or the reply lacks the picture, name
 * or id; a missing email gives a null email.
 */
public class GetUserCallback {

    public interface IGetUserResponse {
        void onCompleted(GetUserCallback.UserF user);
    }

    private final IGetUserResponse mGetUserResponse;
    private final GraphRequest.Callback mCallback;

    public GetUserCallback(final IGetUserResponse getUserResponse) {
        mGetUserResponse = getUserResponse;
        mCallback = new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                UserF user = null;
                try {
                    JSONObject userObj = response.getJSONObject();
                    if (userObj != null) {
                        user = jsonToUser(userObj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mGetUserResponse.onCompleted(user);
            }
        };
    }

    public GraphRequest.Callback getCallback() {
        return mCallback;
    }

    private UserF jsonToUser(JSONObject user) throws JSONException {
        Uri picture = Uri.parse(user.getJSONObject("picture").getJSONObject("data").getString("url"));
        String name = user.getString("name");
        String id = user.getString("id");
        String email = user.has("email") ? user.getString("email") : null;
        return new UserF(picture, name, id, email);
    }

    /**
     * The Facebook user: profile picture address, name, Facebook id and email.
     */
    public static class UserF {
        private final Uri picture;
        private final String name;
        private final String id;
        private final String email;

        public UserF(Uri picture, String name, String id, String email) {
            this.picture = picture;
            this.name = name;
            this.id = id;
            this.email = email;
        }

        public Uri getPicture() {
            return picture;
        }

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        public String getEmail() {
            return email;
        }
    }
}
