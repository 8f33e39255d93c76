/*
 * Named result codes with their integer values; equals(int) compares a raw code, so
 * SESSION_TIMEOUT.equals(-1) is true.
 */
package ru.pelraro.tapped.retrofit.enums;

public enum ErrorCode {
    SUCCESS(0),
    SESSION_TIMEOUT(-1),
    OTHER(-100);

    private final int errorCode;

    private ErrorCode(int code) {
        errorCode = code;
    }

    public boolean equals(int value){
        return this.errorCode == value;
    }
}
