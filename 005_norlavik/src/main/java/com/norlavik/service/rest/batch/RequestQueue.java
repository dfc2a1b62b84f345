package com.norlavik.service.rest.batch;

import java.io.IOException;
import java.util.List;

/**
 * Queue of {@link BatchableRequest}s waiting to be sent.
 */
public interface RequestQueue {
    /**
     * Implementations may persist each change, hence IOException.
     */
    public void add(BatchableRequest request) throws IOException;

    public void remove(BatchableRequest request) throws IOException;

    public List<BatchableRequest> getAll();
}
