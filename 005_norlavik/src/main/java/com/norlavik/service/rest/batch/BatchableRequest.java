package com.norlavik.service.rest.batch;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * A BatchableRequest, as the name may be indicative off, is used internally by the library
 * in order to batch, or save to disk, requests that may need to be resent
 * later on.
 * <p/>
 * {@link #getData()} is an Object; any data object included must be serializable with Jackson.
 */
@JsonSerialize
public class BatchableRequest {
    private String endpoint;
    private RequestMethod method;
    /**
     * Header names are unique: addHeader replaces an earlier value under the same name.
     */
    private Map<String, String> headers = new HashMap<String, String>();
    /**
     * Serialised to the JSON request body; a wrapped batch holds a list of these values.
     */
    private Object data;
    /**
     * Wrappable requests to one endpoint are merged by RestBatchManager.flush into a single
     * request.
     */
    private boolean wrappable;

    public String getEndpoint() {
        return endpoint;
    }

    public RequestMethod getMethod() {
        return method;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public Object getData() {
        return data;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setMethod(RequestMethod method) {
        this.method = method;
    }

    public void addHeader(String name, String value) {
        this.headers.put(name, value);
    }

    public void setData(Object data) {
        this.data = data;
    }

    public boolean isWrappable() {
        return this.wrappable;
    }

    public void setWrappable(boolean wrappable) {
        this.wrappable = wrappable;
    }

    /**
     * Only methods that carry a JSON body; prepareRequest rejects anything else.
     */
    public static enum RequestMethod {
        PUT,
        POST
    }
}
