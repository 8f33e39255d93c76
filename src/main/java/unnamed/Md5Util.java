package unnamed;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import ru.pelraro.util.log.Log;

/**
 * Вспомогательные методы для работы с md5
 */
public abstract class Md5Util {
    private static final Log log = Log.getLog(Md5Util.class);

    /**
     * Возвращает md5 хеш строки
     *
     * @param data строка для извлечения хеша
     * @throws NoSuchAlgorithmException если в среде не доступна реализация md5
     */
    public static final String md5(final String data) throws NoSuchAlgorithmException {
        // Uses the platform default charset, so non-ASCII input may hash differently where that
        // default differs.
        final MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(data.getBytes(Charset.defaultCharset()));
        byte[] byteData = md.digest();
        final StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < byteData.length; i++) {
            // Masking stops sign extension, and single digits are zero-padded: 0x0A gives "0a".
            // The result is always 32 lowercase hex characters.
            final String hex = Integer.toHexString(0xFF & byteData[i]);
            hexString.append(hex.length() == 1 ? '0' + hex : hex);
        }
        return hexString.toString();
    }

}
