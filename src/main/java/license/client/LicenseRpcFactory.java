/*
 * Builds LicenseRpc clients and lazily creates the parts they share. Each getter creates its
 * object on first call and returns that same instance after. All are synchronized on the factory;
 * Java locks are reentrant, so getVerifier can call getSignatureVerifier, getPublicKey and
 * getResponseParser while holding the lock. The chain ends in reading and parsing a public key
 * from a classpath resource, which happens on the first createRpc or getVerifier call and fails
 * with InitializationException if it can't.
 */
package license.client;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.security.PublicKey;

import sm.crypto.PublicKeyParser;
import sm.error.InitializationException;
import net.jalvovia.HttpStack;
import sm.util.io.Streams;
import auth.jws.JsonWebSignatureVerifier;
import sm.sync.AccountRequest;
import sm.signing.Signer;

/**
 * A LicenseRPC Factory
 * 
 */
public class LicenseRpcFactory {

    private final String productPrefix;

    private final URI baseUri;

    private final String keyAlgorithm;

    private final String keyResource;

    private final HttpStack transport;

    private ProductIdParser productParser;

    private LicenseResponseParser responseParser;

    private LicenseVerifier verifier;

    private PublicKey publicKey;

    private Signer signatureVerifier;

    public LicenseRpcFactory(final String productPrefix, final String baseUrl, final String keyAlgorithm,
            final String keyResource, final HttpStack httpStack) {
        this.productPrefix = productPrefix;
        // A missing trailing slash is added: a base ending in /lic becomes /lic/, so resolving
        // "updateLicense" gives /lic/updateLicense rather than replacing lic.
        this.baseUri = URI.create(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/");
        this.keyAlgorithm = keyAlgorithm;
        this.keyResource = keyResource;
        this.transport = httpStack;
    }

    /**
     * Any failure, a missing resource or a key the parser rejects, is wrapped with its cause in
     * InitializationException.
     */
    private PublicKey loadPublicKey() {
        final byte[] pubkey;
        try {
            pubkey = readResourceBytes(keyResource);
            return new PublicKeyParser(keyAlgorithm).parse(pubkey);
        } catch (final Exception e) {
            throw new InitializationException("Could not load key", e);
        }
    }

    private byte[] readResource(final ClassLoader classLoader, final String resouce) throws IOException {
        final InputStream pubkeyInput = classLoader.getResourceAsStream(resouce);
        // getResourceAsStream returns null for an absent resource; that becomes an IOException
        // carrying the resource name.
        if (pubkeyInput == null) {
            throw new IOException(resouce);
        }
        try {
            return Streams.DEFAULT.readAll(pubkeyInput);
        } finally {
            // Closed in finally so the stream is released even when reading fails.
            pubkeyInput.close();
        }
    }

    /**
     * Parser, transport and verifier are shared by every client this factory makes, while
     * deviceAuth and cacheFile belong to each client.
     */
    public synchronized LicenseRpc createRpc(final AccountRequest deviceAuth, final File cacheFile) {
        final LicenseResponseParser parser = getResponseParser();
        final HttpStack transport = getTransport();
        final LicenseVerifier verifier = getVerifier();
        return new LicenseRpc(baseUri, parser, transport, verifier, deviceAuth, cacheFile);
    }

    public synchronized LicenseResponseParser getResponseParser() {
        if (responseParser == null) {
            // The product parser is created first if needed, so the response parser and anything
            // using it share one ProductIdParser.
            responseParser = new LicenseResponseParser(getProductParser());
        }
        return responseParser;
    }

    public synchronized PublicKey getPublicKey() {
        if (publicKey == null) {
            publicKey = loadPublicKey();
        }
        return publicKey;
    }

    public synchronized Signer getSignatureVerifier() {
        if (signatureVerifier == null) {
            signatureVerifier = new JsonWebSignatureVerifier(getPublicKey());
        }
        return signatureVerifier;
    }

    public synchronized LicenseVerifier getVerifier() {
        if (verifier == null) {
            // The verifier receives the same response parser instance that createRpc passes to
            // each LicenseRpc.
            verifier = new LicenseVerifier(getSignatureVerifier(), getResponseParser());
        }
        return verifier;
    }

    public synchronized ProductIdParser getProductParser() {
        if (productParser == null) {
            productParser = new ProductIdParser(productPrefix);
        }
        return productParser;
    }

    public byte[] readResourceBytes(final String resource) throws IOException {
        final ClassLoader cl = getClass().getClassLoader();
        // getClassLoader can return null for classes on the bootstrap loader; that case is
        // reported as an IOException.
        if (cl == null) {
            throw new IOException();
        }
        return readResource(cl, resource);
    }

    public synchronized HttpStack getTransport() {
        return transport;
    }

}
