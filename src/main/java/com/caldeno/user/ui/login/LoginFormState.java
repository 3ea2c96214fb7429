package com.caldeno.user.ui.login;

import androidx.annotation.Nullable;

/**
 * Validation state of the login form: the string id of the error for the phone or code field, or
 * null when the input is valid.
 */
class LoginFormState {
    @Nullable
    private Integer usernameError;

    LoginFormState(@Nullable Integer usernameError, @Nullable Integer passwordError) {
        this.usernameError = usernameError;
    }

    LoginFormState(boolean isDataValid) {
    }

    @Nullable
    Integer getUsernameError() {
        return usernameError;
    }
}
