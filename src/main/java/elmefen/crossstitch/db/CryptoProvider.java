package elmefen.crossstitch.db;

import elmefen.crossstitch.util.InsecureSHA1PRNGKeyDerivator;

import java.security.Provider;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;

/**
 * Stands in for the "Crypto" provider that API 24 dropped: its SHA1PRNG, once seeded, gives the
 * same bytes for the same seed, so keys generated from a seed can be made again.
 */
public class CryptoProvider extends Provider {

    public CryptoProvider() {
        super("Crypto", 1.0, "SHA1PRNG from a seed");
        put("SecureRandom.SHA1PRNG", SHA1PRNG.class.getName());
        put("SecureRandom.SHA1PRNG ImplementedIn", "Software");
    }

    /**
     * The seeded stream of InsecureSHA1PRNGKeyDerivator.
     */
    public static final class SHA1PRNG extends SecureRandomSpi {
        private final InsecureSHA1PRNGKeyDerivator stream = new InsecureSHA1PRNGKeyDerivator();

        @Override
        protected void engineSetSeed(byte[] seed) {
            stream.setSeed(seed);
        }

        @Override
        protected void engineNextBytes(byte[] bytes) {
            stream.nextBytes(bytes);
        }

        @Override
        protected byte[] engineGenerateSeed(int numBytes) {
            return new SecureRandom().generateSeed(numBytes);
        }
    }
}
