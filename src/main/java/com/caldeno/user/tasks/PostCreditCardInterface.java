package com.caldeno.user.tasks;

/**
 * Receives the answer of PostCreditCardTask: the body (also of an error answer), or null when
 * there was no answer.
 */
public interface PostCreditCardInterface {
    void PostCreditCardResponseFinish(String response);
}
