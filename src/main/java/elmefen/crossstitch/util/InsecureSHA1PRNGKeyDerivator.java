package elmefen.crossstitch.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * A seeded SHA1PRNG-style byte stream, used to derive an AES key from a seed: the same seed always
 * gives the same key, on every API level. Insecure by design: the key is only as secret as the
 * seed.
 * The stream is SHA-1(state || counter) for counter 0, 1, 2, ..., where state is SHA-1 of the
 * seeds given so far.
 */
public class InsecureSHA1PRNGKeyDerivator {
    private byte[] state;
    private long counter;
    private byte[] block;
    private int used;

    /**
     * The first sizeInBits / 8 bytes of the stream seeded with seed.
     */
    public static byte[] deriveInsecureKey(byte[] seed, int sizeInBits) {
        InsecureSHA1PRNGKeyDerivator derivator = new InsecureSHA1PRNGKeyDerivator();
        derivator.setSeed(seed);
        byte[] key = new byte[sizeInBits / 8];
        derivator.nextBytes(key);
        return key;
    }

    /**
     * Mixes seed into the state and starts the stream again.
     */
    public synchronized void setSeed(byte[] seed) {
        MessageDigest sha1 = sha1();
        if (state != null) {
            sha1.update(state);
        }
        sha1.update(seed);
        state = sha1.digest();
        counter = 0;
        block = null;
    }

    /**
     * Fills bytes with the next bytes of the stream; an unseeded stream seeds itself at random.
     */
    public synchronized void nextBytes(byte[] bytes) {
        if (state == null) {
            setSeed(new SecureRandom().generateSeed(20));
        }
        for (int i = 0; i < bytes.length; i++) {
            if (block == null || used == block.length) {
                MessageDigest sha1 = sha1();
                sha1.update(state);
                for (int shift = 56; shift >= 0; shift -= 8) {
                    sha1.update((byte) (counter >>> shift));
                }
                counter++;
                block = sha1.digest();
                used = 0;
            }
            bytes[i] = block[used++];
        }
    }

    private static MessageDigest sha1() {
        try {
            return MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
