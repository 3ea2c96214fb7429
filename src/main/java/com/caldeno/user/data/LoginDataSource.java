package com.caldeno.user.data;

/**
 * Source of login data for LoginRepository; the login calls themselves are made by LoginViewModel.
 */
public class LoginDataSource {
}
