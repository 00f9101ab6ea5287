/*
 * Creates FeedbackService proxies through Retrofit with Gson conversion and RxJava2 call adapters;
 * createDefaultService passes in the client from ApiClient.getHttpClient.
 */
package jalrorix.booksdk.api;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import com.jalrorix.util.ServerConfig.ApiClient;

public class ServiceFactory {

    public static FeedbackService createService(OkHttpClient client) {
        // A new Retrofit is built on each call, and the base URL is read at that moment.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiClient.getInstance().getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build();
        return retrofit.create(FeedbackService.class);
    }

    public static FeedbackService createDefaultService() {
        return createService(ApiClient.getHttpClient());
    }

}
