package com.caldeno.user.data;

/**
 * The one login repository of the app, handed to LoginViewModel.
 */
public class LoginRepository {

    private static LoginRepository instance;

    private LoginRepository() {
    }

    public static LoginRepository getInstance(LoginDataSource dataSource) {
        if (instance == null) {
            instance = new LoginRepository();
        }
        return instance;
    }
}
