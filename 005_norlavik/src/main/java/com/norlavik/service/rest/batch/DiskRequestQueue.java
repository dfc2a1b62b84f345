package com.norlavik.service.rest.batch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.CollectionType;
import org.codehaus.jackson.map.type.TypeFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Uses a {@link RequestQueue} internally, but
 * persists it's 'add' and 'remove' operations to disk.
 * <p/>
 * Uses Jackson to serialize the translate the whole queue into a json string,
 * on changes.
 * <p/>
 */
public class DiskRequestQueue implements RequestQueue {
    private static final Logger log = LoggerFactory.getLogger(DiskRequestQueue.class.getSimpleName());

    private File file;
    private InMemoryRequestQueue queue = new InMemoryRequestQueue();
    private ObjectMapper mapper = new ObjectMapper();

    /**
     * @param cacheDir the {@link File} directory in which to persist operations.
     * @throws IOException if the cache file can't be created
     */
    public DiskRequestQueue(File cacheDir) throws IOException {
        // Fixed file name in cacheDir; an existing file is reloaded so queued requests survive
        // restarts.
        file = new File(cacheDir, "batched_requests");
        if (file.exists()) {
            queue.addAll(loadFromDisk());
        } else {
            // Throws IOException when the directory is missing, and RestBatchManager then falls
            // back to memory.
            file.createNewFile();
        }
    }

    @Override
    public void add(BatchableRequest request) throws IOException {
        // All access locks on the inner queue; the list is then rewritten in full, so each add
        // costs O(n).
        synchronized (queue) {
            queue.add(request);
        }
        persist();
    }

    @Override
    public void remove(BatchableRequest request) throws IOException {
        synchronized (queue) {
            queue.remove(request);
        }
        persist();
    }

    private void persist() throws IOException {
        synchronized (queue) {
            FileOutputStream fOut = new FileOutputStream(file, true);
            try {
                // writeValue(file, ...) replaces the file contents with the whole current list.
                mapper.writeValue(file, getAll());
            } finally {
                fOut.close();
            }
        }
    }

    @Override
    public List<BatchableRequest> getAll() {
        synchronized (queue) {
            // Returns the live list, not a copy; callers that remove while iterating must copy it
            // first, as flush does.
            return queue.getAll();
        }
    }

    private List<BatchableRequest> loadFromDisk() {
        try {
            TypeFactory typeFactory = mapper.getTypeFactory();
            CollectionType listType = typeFactory.constructCollectionType(List.class, BatchableRequest.class);
            // An empty or malformed file also lands in the catch below, so a freshly created file
            // starts an empty queue.
            return (List<BatchableRequest>) mapper.readValue(file, listType);
        } catch (IOException e) {
            log.debug("failed to read RequestDiskCache", e);
            return new ArrayList<BatchableRequest>();
        }
    }
}
