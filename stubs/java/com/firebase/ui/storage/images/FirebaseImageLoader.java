/*
 * Glide 3 streams each Storage object through here, closing it on cleanup; cancel does nothing
 * here, unlike FirebaseUI, which cancels a running download.
 */
package com.firebase.ui.storage.images;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.google.firebase.storage.StorageReference;

import java.io.IOException;
import java.io.InputStream;

/** Stand-in for FirebaseUI's FirebaseImageLoader: Glide 3 loads Storage objects through it. */
public class FirebaseImageLoader implements StreamModelLoader<StorageReference> {

    @Override
    public DataFetcher<InputStream> getResourceFetcher(StorageReference reference, int width, int height) {
        return new StorageFetcher(reference);
    }

    private static class StorageFetcher implements DataFetcher<InputStream> {

        private final StorageReference mReference;
        private InputStream mStream;

        StorageFetcher(StorageReference reference) {
            mReference = reference;
        }

        @Override
        public InputStream loadData(Priority priority) throws Exception {
            mStream = mReference.openStream();
            return mStream;
        }

        @Override
        public void cleanup() {
            try {
                if (mStream != null) {
                    mStream.close();
                }
            } catch (IOException ignored) {
            }
        }

        @Override
        public String getId() {
            return mReference.getPath();
        }

        @Override
        public void cancel() {
        }
    }
}
