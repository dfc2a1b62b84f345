package com.norlavik.service.rest.batch;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * A basic implementation of a {@link RequestQueue} using a List.
 * <p/>
 * All operations performed are in-memory
 * <p/>
 */
public class InMemoryRequestQueue implements RequestQueue {
    /**
     * Not synchronised itself; DiskRequestQueue locks on this object.
     */
    private List<BatchableRequest> requests = new LinkedList<BatchableRequest>();

    @Override
    public void add(BatchableRequest request) {
        this.requests.add(request);
    }

    public void addAll(Collection<BatchableRequest> requests) {
        this.requests.addAll(requests);
    }

    @Override
    public void remove(BatchableRequest request) {
        // BatchableRequest has no equals, so this removes by identity, the first occurrence only.
        this.requests.remove(request);
    }

    @Override
    public List<BatchableRequest> getAll() {
        // The live list, so later changes show through.
        return this.requests;
    }
}
