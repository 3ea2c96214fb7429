package com.caldeno.user.tasks;

import android.os.AsyncTask;

/**
 * Updates the signed-in user. Arguments: token, account id, phone id, first name, last name,
 * Base64 picture, phone, membership number. Only the given fields are sent: null or empty ones
 * are left out (the two ids always are), except an empty membership number, which clears it.
 */
public class UpdateUserTask extends AsyncTask<String, Void, String> {

    public UpdateUserInterface updateUserInterface;

    @Override
    protected String doInBackground(String... params) {
        String body = ServerCall.body("user",
                "first_name", given(params, 3),
                "last_name", given(params, 4),
                "avatar", given(params, 5),
                "phone", given(params, 6),
                "bn_member_number", params.length > 7 ? params[7] : null);
        return ServerCall.call("PUT", "/identity/user.json", params[0], body, false);
    }

    private static String given(String[] params, int index) {
        return params.length > index && params[index] != null && !params[index].isEmpty() ? params[index] : null;
    }

    @Override
    protected void onPostExecute(String response) {
        updateUserInterface.UpdateUserResponseFinish(response);
    }
}
