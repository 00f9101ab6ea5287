/* Stand-in for the video cache library the app uses under com.jalrorix.videocache (an AndroidVideoCache-style local
 * caching proxy; not served by a registry): called members only. */
package com.jalrorix.videocache;

import java.io.File;

public interface CacheProgressListener {
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
