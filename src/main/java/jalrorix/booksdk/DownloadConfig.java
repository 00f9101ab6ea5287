/*
 * Settings for a book download, assembled with the nested Builder: call its setters in any order,
 * then build(), which copies each value into package-private fields readable from this package.
 */
package jalrorix.booksdk;

import java.io.File;

import okhttp3.OkHttpClient;

public class DownloadConfig {
    String bookId;
    String baseUrl;
    String catalogueUrl;
    File cacheDir;
    File bookDir;
    OkHttpClient httpClient;
    String userId;

    /**
     * Copies every builder field as is; unset values stay null, since nothing here checks them or
     * supplies defaults.
     */
    public DownloadConfig(Builder builder) {
        this.bookId = builder.bookId;
        this.baseUrl = builder.baseUrl;
        this.catalogueUrl = builder.catalogueUrl;
        this.cacheDir = builder.cacheDir;
        this.bookDir = builder.bookDir;
        this.httpClient = builder.httpClient;
        this.userId = builder.userId;
    }

    /**
     * Each setter returns this so calls chain. The builder can be built again after further
     * changes, giving separate configs that share the same File and client references.
     */
    public static class Builder {
        private String bookId;

        private String baseUrl;

        private String catalogueUrl;

        private File cacheDir;

        private File bookDir;

        private OkHttpClient httpClient;

        private String userId;

        public DownloadConfig build() {
            return new DownloadConfig(this);
        }

        public Builder setBookId(String bookId) {
            this.bookId = bookId;
            return this;
        }

        public Builder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder setCatalogueUrl(String catalogueUrl) {
            this.catalogueUrl = catalogueUrl;
            return this;
        }

        public Builder setCacheDir(File cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }

        public Builder setBookDir(File bookDir) {
            this.bookDir = bookDir;
            return this;
        }

        public Builder setHttpClient(OkHttpClient httpClient) {
            this.httpClient = httpClient;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }
    }
}
