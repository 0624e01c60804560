/*
 * Lazily builds one Retrofit instance on the first request and returns that same instance on later
 * calls.
 */
package net.cyveto.login2;

import retrofit2.Retrofit;

class RetrofitProvider {
    private static Retrofit retrofit = null;



    public static Retrofit getRetrofit() {
        if (retrofit==null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl("https://board.example/")
                    .build();
        }
        return retrofit;
    }
}
