package billing

import android.util.Base64
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec

/** The app's Play licensing key, against which BillingManager checks purchase signatures. */
object LicenseKey {
    private const val BASE64_KEY =
        "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsyG17CNeKJz20FYStLu4l9w3wRoAVxNikvcE4A2Q6mQaaAg92qkoNQ+zXV6APk55h94o1sa+x4kXloYnWZPUhtkpi4H9Pwa2SEeX3jNxIukuRMKBQtgW+U6DIkpMmVWCIxpktDYRsmxdqUOi89YNaGx2mITmpat1Pyjemu7KRrUoNoyPxpFQIRa5Ixq3RJlH+jbfaNUW+XW7fTIQntZ/L+VSFFC9ee6sJozN6ivQWVHC/lqC7PEPK5j1A9Mea6fG9vws7aLRUdufRYlRE5SB8lq1ZAMA5xNDJKHEa1jlaqMCtJzbnDRR6AoavymZPq8l5O8A3sqSVQ9SqZjBteQSsQIDAQAB"

    @JvmStatic
    fun publicKey(): PublicKey =
        KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.decode(BASE64_KEY, Base64.DEFAULT)))
}
