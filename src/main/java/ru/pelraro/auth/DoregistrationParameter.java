package ru.pelraro.auth;

/**
 * What an external account registration answers (AuthResponses.DoregistrationResult holds it).
 */
public class DoregistrationParameter {
}
