/*
 * Builds the app's single Retrofit service once and caches it for the life of the process. Its
 * OkHttp client runs ApiInterceptor, keeps cookies in memory, and for TLS trusts only the
 * certificate in a bundled raw resource. The Context passed to the first getApi call becomes the
 * interceptor's activity and stays so until reset drops the cached service. Each setup step
 * catches its checked exception and prints it, and the next step uses whatever the previous step
 * produced.
 */
package app.api;

import android.content.Context;

import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

import vn.melnonia.mariahospital.R;

public class ApiClient {
    /**
     * Cached service. A null value makes the next getApi call build a new client from scratch.
     */
    public static ApiService api;
    /**
     * Interceptor of the most recently built client. reset does not clear it, so it keeps pointing
     * at the old client's interceptor until getApi rebuilds.
     */
    public static ApiInterceptor interceptor;

    public static ApiService getApi(Context activityContext) {
        if (api == null) {
            // setting retrofit client
            OkHttpClient clientBuilder = new OkHttpClient();

            // The ApiInterceptor constructor casts activityContext to BaseActivity, so an
            // application context or any other non-BaseActivity context throws ClassCastException
            // here.
            interceptor = new ApiInterceptor(activityContext);
            // Passing this interceptor to the client
            clientBuilder.interceptors().add(interceptor);

            // Set up HTTP Cookies
            CookieManager cookieManager = new java.net.CookieManager();
            // ACCEPT_ALL stores cookies from every host. Cookies set by one response are therefore
            // sent on later calls through this same client instance.
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
            clientBuilder.setCookieHandler(cookieManager);

            CertificateFactory cf = null;
            try {
                cf = CertificateFactory.getInstance("X.509");
            } catch (CertificateException e) {
                e.printStackTrace();
            }

            Certificate ca = null;

            // generateCertificate reads one X.509 certificate, in DER or PEM form, from this
            // stream. The stream is closed in the finally block whether or not parsing succeeds.
            InputStream cert = activityContext.getResources().openRawResource(R.raw.mariababy_com);
            try {
                ca = cf.generateCertificate(cert);
            } catch (CertificateException e) {
                e.printStackTrace();
            } finally {
                try {
                    cert.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Creating a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = null;
            try {
                keyStore = KeyStore.getInstance(keyStoreType);
            } catch (KeyStoreException e) {
                e.printStackTrace();
            }
            try {
                // load(null, null) creates an empty in-memory store, so the certificate entry
                // below can be added without any key store file.
                keyStore.load(null, null);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (CertificateException e) {
                e.printStackTrace();
            }
            try {
                // This is the store's only entry. Trust managers built from it accept only server
                // chains anchored at this certificate, not the platform's default CAs.
                keyStore.setCertificateEntry("ca", ca);
            } catch (KeyStoreException e) {
                e.printStackTrace();
            }

            // Creating a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = null;
            try {
                tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            try {
                tmf.init(keyStore);
            } catch (KeyStoreException e) {
                e.printStackTrace();
            }

            // Creating an SSLSocketFactory that uses our TrustManager
            SSLContext sslContext = null;
            try {
                sslContext = SSLContext.getInstance("TLS");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            try {
                // Passing null key managers and a null random source selects the defaults, so no
                // client certificate is offered during the handshake.
                sslContext.init(null, tmf.getTrustManagers(), null);
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
            clientBuilder.setSslSocketFactory(sslContext.getSocketFactory());

            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            retrofitBuilder.baseUrl("https://service.clinic.example");
            retrofitBuilder.client(clientBuilder);
            // Gson turns each JSON body into the model class named in the matching ApiService
            // method's Call type.
            retrofitBuilder.addConverterFactory(GsonConverterFactory.create());

            Retrofit restAdapter = retrofitBuilder.build();
            api = restAdapter.create(ApiService.class);
        }
        return api;
    }

    public static void reset() {
        // Clears only the cached service. The next getApi builds a new client, interceptor and
        // CookieManager, so the old client's cookies are no longer sent.
        api = null;
    }
}
