/* Test stand-in for the device's Android Keystore, which Robolectric lacks (see the KDoc below). */
package com.example.mylabtracker

import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

/**
 * Test stand-in for the device's "AndroidKeyStore" (hardware the Robolectric host lacks): AES keys
 * generated in memory through the JDK, so EncryptedSharedPreferences (ProfileManager,
 * AppLockManager) runs its real encryption under Robolectric.
 */
object FakeAndroidKeyStore {
    /**
     * Shared by Generator and Store, so a key generated under an alias is exactly what Store
     * returns for that alias, and deleting the entry through the store removes it here.
     */
    private val keys: MutableMap<String, Key> = ConcurrentHashMap()

    /**
     * Registers the provider only when none named "AndroidKeyStore" is present, so repeated calls
     * add it once. It must run before the app asks for the keystore, or the JCA lookup by that
     * name finds nothing.
     */
    fun install() {
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(FakeProvider())
    }

    /**
     * The two entries map JCA service names to class names.
     * KeyStore.getInstance("AndroidKeyStore") then instantiates Store, and an AES KeyGenerator
     * requested from this provider instantiates Generator. The JCA builds both by name through
     * reflection, which needs their public no-argument constructors.
     */
    class FakeProvider : Provider("AndroidKeyStore", "1.0", "in-memory stand-in for tests") {
        init {
            put("KeyStore.AndroidKeyStore", Store::class.java.name)
            put("KeyGenerator.AES", Generator::class.java.name)
        }
    }

    class Generator : KeyGeneratorSpi() {
        private var alias = ""
        private var size = 256

        override fun engineInit(random: SecureRandom?) = Unit
        override fun engineInit(keysize: Int, random: SecureRandom?) { size = keysize }
        /**
         * Only the alias and the key size are taken from the spec. A size of zero or less falls
         * back to 256, so a spec reporting -1 yields a 256-bit key.
         */
        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            // android.security.keystore.KeyGenParameterSpec, read by reflection
            alias = params.javaClass.getMethod("getKeystoreAlias").invoke(params) as String
            size = (params.javaClass.getMethod("getKeySize").invoke(params) as Int).takeIf { it > 0 } ?: 256
        }

        /**
         * Generation is delegated to the JDK's SunJCE AES generator with the size set at init. The
         * new key is stored under the current alias before it is returned, so the store can hand
         * it out later.
         */
        override fun engineGenerateKey(): SecretKey {
            val generator = KeyGenerator.getInstance("AES", "SunJCE")
            generator.init(size)
            return generator.generateKey().also { keys[alias] = it }
        }
    }

    class Store : KeyStoreSpi() {
        /**
         * The password is ignored, and an unknown alias yields null.
         */
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        /**
         * Only secret keys are held, so every certificate query answers null or false.
         */
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        /**
         * Every stored alias reports the same fixed epoch date, and unknown aliases give null.
         */
        override fun engineGetCreationDate(alias: String): Date? = if (alias in keys) Date(0) else null
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            keys[alias] = key
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        /**
         * Enumerates a copy of the aliases taken now, so later inserts or deletions do not change
         * it.
         */
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
        override fun engineContainsAlias(alias: String) = alias in keys
        override fun engineSize() = keys.size
        override fun engineIsKeyEntry(alias: String) = alias in keys
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        /**
         * Load and store do nothing: entries live only in the map, so KeyStore.load(null) succeeds
         * and nothing is written anywhere.
         */
        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
        override fun engineLoad(param: KeyStore.LoadStoreParameter?) = Unit
    }
}
