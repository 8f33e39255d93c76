/*
 * Lists four Roboto typeface weights, each paired with the font base name that getFontName
 * returns.
 */
package unnamed;

public enum RobotoFont {
    ROBOTO_BOLD_TTF("Roboto-Bold"),
    ROBOTO_REGULAR_TTF("Roboto-Regular"),
    FONT_ROBOTO_MEDIUM("Roboto-Medium"),
    ROBOTO_LIGHT_TTF("Roboto-Light");

    private String fontName;

    RobotoFont(String fontName) {
        this.fontName = fontName;
    }

    public String getFontName() {
        return fontName;
    }
}
