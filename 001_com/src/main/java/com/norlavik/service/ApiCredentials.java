package com.norlavik.service;

/**
 * Whose licence key a REST request carries (header x-indoors-api-key).
 */
public interface ApiCredentials {
    String getApiKey();
}
