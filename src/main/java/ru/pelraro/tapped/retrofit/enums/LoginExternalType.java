/*
 * External login providers with their wire strings. toString returns that string, which is null
 * for DEFAULT, and fromString maps it back.
 */
package ru.pelraro.tapped.retrofit.enums;

public enum LoginExternalType {
    DEFAULT(null), VK("vk"), MAIL("mail"), OK("ok");

    private final String item;

    private LoginExternalType(String item) {
        this.item = item;
    }

    public String toString() {
        return item;
    }

    /**
     * Null or unmatched text gives DEFAULT: "vk" returns VK, while "xyz" returns DEFAULT.
     * DEFAULT's null string never matches, because equals(null) is false.
     */
    public static LoginExternalType fromString(String text) {
        LoginExternalType result = LoginExternalType.DEFAULT;
        if (text != null) {
            for (LoginExternalType var : LoginExternalType.values()) {
                if (text.equals(var.toString())) {
                    result = var;
                    break;
                }
            }
        }
        return result;
    }
}
