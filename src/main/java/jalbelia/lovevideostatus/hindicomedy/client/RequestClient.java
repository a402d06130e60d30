/*
 * Lazily builds a Retrofit RestAdapter on the first call, with its endpoint taken from the
 * backend.endpoint system property or a default, then caches the generated RequestInterface so
 * every later caller shares it.
 */
package jalbelia.lovevideostatus.hindicomedy.client;

import retrofit.RestAdapter;

public class RequestClient {
    private static RequestInterface requestInterface;

    public static RequestInterface getRequestInterface() {
        if (requestInterface == null) {
            RestAdapter requestAdapter = new RestAdapter.Builder()
                    .setEndpoint(System.getProperty("backend.endpoint", "https://backend.example"))
                    .build();
            requestInterface = requestAdapter.create(RequestInterface.class);
        }
        return requestInterface;
    }
}
