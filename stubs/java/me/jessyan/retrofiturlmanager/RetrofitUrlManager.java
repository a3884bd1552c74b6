// Stand-in for RetrofitUrlManager (me.jessyan.retrofiturlmanager), which no registry serves here: an
// OkHttp interceptor sends each request tagged with a "Domain-Name" header to the scheme, host and
// port registered under that name, keeping its path and query and dropping the header.
package me.jessyan.retrofiturlmanager;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class RetrofitUrlManager {
    private static final String DOMAIN_NAME = "Domain-Name";
    private static final RetrofitUrlManager INSTANCE = new RetrofitUrlManager();

    private final Map<String, HttpUrl> domains = new ConcurrentHashMap<>();
    private boolean debug;

    public static RetrofitUrlManager getInstance() {
        return INSTANCE;
    }

    /** Whether each rewritten address is logged. */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /** Registers, or replaces, the address that requests tagged with this name go to. */
    public void putDomain(String domainName, String domainUrl) {
        domains.put(domainName, HttpUrl.get(domainUrl));
    }

    /** Adds the interceptor that does the rewrite to the given builder and returns it. */
    public OkHttpClient.Builder with(OkHttpClient.Builder builder) {
        return builder.addInterceptor(chain -> chain.proceed(rewrite(chain.request())));
    }

    private Request rewrite(Request request) {
        String name = request.header(DOMAIN_NAME);
        if (name == null) {
            return request;
        }
        Request.Builder builder = request.newBuilder().removeHeader(DOMAIN_NAME);
        HttpUrl domain = domains.get(name);
        if (domain != null) {
            HttpUrl url = request.url().newBuilder()
                    .scheme(domain.scheme()).host(domain.host()).port(domain.port()).build();
            if (debug) {
                Log.d("RetrofitUrlManager", request.url() + " -> " + url);
            }
            builder.url(url);
        }
        return builder.build();
    }
}
