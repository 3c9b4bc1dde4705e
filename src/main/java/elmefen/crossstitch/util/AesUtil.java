/*
 * Encrypts and decrypts strings with AES using a key rebuilt from a seed string, and returns
 * ciphertext as uppercase hex. Both public methods call getRawKey on every call, so a given seed
 * must produce the same key bytes each time for decryption to succeed. getRawKey chooses the
 * derivation by Android version: from API 26 it uses InsecureSHA1PRNGKeyDerivator through
 * deriveKeyInsecurely, and below that a seeded SHA1PRNG SecureRandom whose provider depends on the
 * API level. Ciphertext made under one branch decrypts under the other only if both produce
 * identical key bytes for that seed.
 */
package elmefen.crossstitch.util;

import android.os.Build;

import elmefen.crossstitch.db.CryptoProvider;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

    private static final String Algorithm = "AES";// 定义 加密算法

    /**
     * Indexed by a nibble value from 0 to 15 to get its hex digit.
     */
    private static final String HEX = "0123456789ABCDEF";

    private static void appendHex(StringBuffer sb, byte b) {
        // Masking after the shift removes sign extension. Byte -1 (0xFF) gives (b>>4)&0x0f = 15
        // and b&0x0f = 15, which is "FF"; byte 0x3C gives "3C".
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }

    public static String decrypt(String seed, String encryptedHex)
            throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchProviderException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // seed.getBytes() and new String(result) both use the platform default charset. This
        // matches encrypt, which turns the seed and cleartext into bytes the same way.
        byte[] rawKey = getRawKey(seed.getBytes());
        byte[] result = decrypt(rawKey, toByte(encryptedHex));
        return new String(result);
    }

    private static SecretKey deriveKeyInsecurely(String seed, int sizeInBits) {
        // US_ASCII encoding turns each non-ASCII character into the replacement byte '?' before
        // derivation.
        byte[] seedAsByteArray = seed.getBytes(StandardCharsets.US_ASCII);
        return new SecretKeySpec(InsecureSHA1PRNGKeyDerivator.deriveInsecureKey(seedAsByteArray,
                sizeInBits), Algorithm);
    }

    public static String encrypt(String seed, String cleartext)
            throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchProviderException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        byte[] rawKey = getRawKey(seed.getBytes());
        // The cleartext bytes use the default charset, which is the charset decrypt uses to
        // rebuild the string.
        byte[] result = encrypt(rawKey, cleartext.getBytes());
        return toHex(result);
    }

    private static byte[] getRawKey(byte[] seed) throws NoSuchAlgorithmException,
            NoSuchProviderException {

        KeyGenerator kgen = KeyGenerator.getInstance(Algorithm);

        byte[] raw = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // To guarantee that we deterministically construct the same key ,
                // we use a key derivation function that we've implemented locally.
                SecretKey key = deriveKeyInsecurely(new String(seed), 256);
                raw = key.getEncoded();

        } else {
            // Below API 26 the key is generated from a seeded SHA1PRNG instance.
            SecureRandom sr;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // API 24 and above take SHA1PRNG from a CryptoProvider instance passed in
                // directly. API 17–23 request it by the provider name "Crypto", and older versions
                // use the default provider.
                sr = SecureRandom.getInstance("SHA1PRNG", new CryptoProvider());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
            } else {
                sr = SecureRandom.getInstance("SHA1PRNG");
            }
            // setSeed runs before kgen draws any bytes from sr, so the generated key depends on
            // the seed.
            sr.setSeed(seed);
            kgen.init(256, sr);
            raw = kgen.generateKey().getEncoded();
        }
        return raw;
    }

    private static byte[] toByte(String hexString) {
        // Two hex digits make one byte, and for an odd-length string the last digit is dropped.
        // "3CFF" gives {0x3C, (byte)0xFF}: Integer.valueOf("FF",16) is 255, and byteValue() wraps
        // it to -1. A pair that is not valid hex throws NumberFormatException.
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2),
                    16).byteValue();
        return result;
    }

    private static String toHex(byte[] buf) {
        // A null array yields an empty string rather than an exception.
        if (buf == null)
            return "";
        // The capacity is exact: two characters per byte.
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }

    private static byte[] encrypt(byte[] raw, byte[] clear)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, Algorithm);
        // The transformation names only the algorithm, so the provider's default mode and padding
        // apply. decrypt uses the same string, so both directions agree.
        Cipher cipher = Cipher.getInstance(Algorithm);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }

    private static byte[] decrypt(byte[] raw, byte[] encrypted)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, Algorithm);
        Cipher cipher = Cipher.getInstance(Algorithm);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        // A key or input that does not match the encryption surfaces here as BadPaddingException
        // or IllegalBlockSizeException, which propagate to the public decrypt.
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }

}
