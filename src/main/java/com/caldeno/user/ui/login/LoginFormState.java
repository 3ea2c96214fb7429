package com.caldeno.user.ui.login;

import androidx.annotation.Nullable;

/**
 * Validation state of the login form: the string id of the error for the phone or code field, or
 * null when the input is valid.
 */
class LoginFormState {
    @Nullable
    private Integer inputError;

    LoginFormState(@Nullable Integer inputError, @Nullable Integer passwordError) {
        this.inputError = inputError;
    }

    LoginFormState(boolean isDataValid) {
    }

    @Nullable
    Integer getInputError() {
        return inputError;
    }
}
