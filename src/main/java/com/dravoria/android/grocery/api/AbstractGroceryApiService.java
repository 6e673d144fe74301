/*
 * Makes GET and POST calls to the grocery REST API through a Spring RestTemplate and turns
 * response bodies into org.json objects or arrays. A URL is built from one of two configured base
 * URLs, an endpoint and alternating name/value arguments. GETs check ApiCacheManager under that
 * full URL before going to the network, and store each fetched raw body back under the same key.
 * POSTs send form fields or a JSON string and are never cached. Each call goes through the retry
 * loops and then ServiceTemplate, which map failures onto the Savings exception types, and each
 * successful fetch marks the DataStore as connected.
 */
package com.dravoria.android.grocery.api;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.dravoria.android.grocery.api.cache.ApiCacheManager;
import com.dravoria.android.grocery.base.logging.Logger;
import com.dravoria.android.grocery.base.persistence.preferences.DataStore;
import com.dravoria.android.grocery.base.util.IoUtil;
import com.dravoria.android.grocery.base.util.JsonUtil;
import com.dravoria.android.grocery.base.util.StringUtil;
import com.dravoria.android.grocery.config.Config;
import com.dravoria.android.grocery.exception.SavingsApiErrorException;
import com.dravoria.android.grocery.exception.SavingsConnectionException;
import com.dravoria.android.grocery.exception.SavingsException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

/**
 * Guice keeps one instance, so the RestTemplate, its error handler and the Guice-injected fields
 * below are shared by every call. The injected fields are filled after construction, so the
 * constructor must not use them.
 */
@Singleton
public class AbstractGroceryApiService {

    /**
     * Both retry loops increment their counter after a failure and throw once it reaches this
     * value, so it counts total attempts, not retries.
     */
    private static int MAX_RETRY = 2;   // 1 retry -> total of 2 attempts

    @Inject
    protected Logger log;
    @Inject
    protected Config config;
    @Inject
    protected ApiCacheManager cacheManager;
    @Inject
    protected DataStore datastore;

    /**
     * Every invoke method runs its work through this wrapper, which decides which exception type
     * reaches the caller.
     */
    private final ServiceTemplate serviceTemplate = new ServiceTemplate();
    /**
     * setRestTemplate can replace this instance, which drops the timeouts, converters and error
     * handler set up in the constructor unless the replacement sets its own.
     */
    private RestTemplate restTemplate;

    AbstractGroceryApiService() {
        // Set timeouts
        final SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();
        // Both timeouts are in milliseconds, so 30000 allows 30 seconds to connect and 30 more to
        // read.
        requestFactory.setReadTimeout(30000);
        requestFactory.setConnectTimeout(30000);

        restTemplate = new RestTemplate(requestFactory);
        // Only form and string converters are registered. Responses are always read as String and
        // parsed with org.json, and request bodies are either a MultiValueMap of form fields or an
        // HttpEntity holding a JSON string.
        final List<HttpMessageConverter<?>> messageConverters = new ArrayList<HttpMessageConverter<?>>(2);
        messageConverters.add(new FormHttpMessageConverter());
        messageConverters.add(new StringHttpMessageConverter());
        restTemplate.setMessageConverters(messageConverters);
        restTemplate.setErrorHandler(new DefaultResponseErrorHandler() {

            @Override
            public boolean hasError(ClientHttpResponse response) throws IOException {
                // Starts as true so that if the default check throws NullPointerException, the
                // response is still treated as an error and passed to handleError.
                boolean error = true;
                try {
                    error = super.hasError(response);
                } catch (NullPointerException ne) {
                    // Try blindly fetching the response instead
                }
                return error;
            }

            @Override
            public void handleError(ClientHttpResponse response) throws IOException {
                final HttpStatus status = response.getStatusCode();
                final int statusCode = status.value();
                // Only 200 counts as success here. A flagged response that still reports 200 can
                // only come from the NullPointerException path above and goes to the default
                // handler instead.
                if (statusCode != HttpURLConnection.HTTP_OK) {
                    // The body is read in full before parsing, so the exception message can
                    // include it, truncated to 150 characters.
                    String responseContent = new String(IoUtil.readBytes(response.getBody()));
                    // Error bodies are parsed as JSON objects where possible
                    try {
                        // nextValue decides how the error is reported. A body such as {"code":3}
                        // gives a JSONObject and becomes an API error, plain text gives a String,
                        // and an empty body makes nextValue throw JSONException, which lands in
                        // the catch below with the same message.
                        Object jsonPossibleObject = new JSONTokener(responseContent).nextValue();
                        if (jsonPossibleObject instanceof String) {
                            // A plain string body is not an API error object
                            throw new SavingsException("status code=" + statusCode +
                                    ", content=" + StringUtil.truncate(responseContent, 150));
                        }
                        // This exception leaves RestTemplate unchanged. The retry loops rethrow it
                        // without a retry, and ServiceTemplate passes it through to the caller as
                        // is.
                        throw new SavingsApiErrorException((JSONObject) jsonPossibleObject);
                    } catch (JSONException je) {
                        throw new SavingsException("status code=" + statusCode +
                                ", content=" + StringUtil.truncate(responseContent, 150));
                    }
                } else {
                    super.handleError(response);
                }
            }
        });
    }

    /**
     * The arguments are read as name/value pairs, and the index moves by two per pass. For
     * endpoint "/items" and args ("store", 5, "page", 2), the result is base +
     * "/items?store=5&page=2". Values are appended with toString and are not URL-encoded. An odd
     * count makes args[++i] throw ArrayIndexOutOfBoundsException.
     */
    protected String buildQueryString(boolean useCDN, String endpoint, Object... args) {
        // The CDN flag picks between the two configured base URLs. Every POST path passes false.
        final StringBuilder sb = new StringBuilder(useCDN ? config.getGroceryRestUrl() : config.getGroceryRestPostNoCDN());
        sb.append(endpoint);

        if ((args != null) && (args.length > 0)) {
            for (int i = 0; i < args.length; i++) {
                // Since i only takes even values, only the first pair gets "?", and each later
                // pair is joined with "&".
                if (i == 0) {
                    sb.append("?");
                } else {
                    sb.append("&");
                }
                final String paramName = args[i].toString();
                final String paramValue = args[++i].toString();
                sb.append(paramName).append("=").append(paramValue);
            }
        }

        return sb.toString();
    }

    /**
     * Sends postArgs as form fields and returns the parsed JSON object, or null when the body is
     * empty. Null-valued entries are removed from the caller's own map first, so the map must
     * allow removal.
     */
    protected JSONObject invokeRemotePost(final String endPoint, final Map<String, String> postArgs) {
        // Removal goes through the iterator, because removing during a for-each loop would throw
        // ConcurrentModificationException.
        for (Iterator<Map.Entry<String, String>> it = postArgs.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> next = it.next();
            if (next.getValue() == null) {
                it.remove();
            }
        }

        return serviceTemplate.execute(new ServiceCallback<JSONObject>() {
            public JSONObject invoke() {
                final MultiValueMap<String, String> linkedMultiValueMap = new LinkedMultiValueMap<String, String>();
                // No args are passed, so the URL has no query string and every field travels in
                // the form body.
                final String queryUrl = buildQueryString(false, endPoint);
                for (Map.Entry<String, String> param : postArgs.entrySet()) {
                    linkedMultiValueMap.add(param.getKey(), param.getValue());
                }
                log.v(GroceryApiService.class, "Query Called: " + queryUrl);
                final ResponseEntity<String> result = postWithRetry(queryUrl, linkedMultiValueMap);
                log.v(GroceryApiService.class, "Results Returned: " + result.getStatusCode() + " " + result.getBody());

                JSONObject object;
                // A missing or empty body gives null rather than an exception, so callers must
                // handle a null result.
                if (result.getBody() == null || StringUtil.isNullOrEmpty(result.getBody())) {
                    object = null;
                } else {
                    try {
                        final JSONTokener jsonTokener = new JSONTokener(result.getBody());
                        // A body that parses to something other than an object, such as the String
                        // from an HTML login page, fails this cast and is reported as a connection
                        // problem. ServiceTemplate rethrows only SavingsApiErrorException
                        // unchanged, so any other exception here reaches the caller as it maps it.
                        object = (JSONObject) jsonTokener.nextValue();
                    } catch (JSONException e) {
                        throw new SavingsException(e);
                    } catch (ClassCastException e) {
                        throw new SavingsConnectionException("User is on auth required wifi", e);
                    }
                }
                return object;
            }
        });
    }

    /**
     * Sends postData.toString() as an application/json body. postData must be non-null, and the
     * response is handled like the form POST.
     */
    protected JSONObject invokeRemoteJsonPost(final String endPoint, final JSONObject postData) {
        return serviceTemplate.execute(new ServiceCallback<JSONObject>() {
            public JSONObject invoke() {
                final String queryUrl = buildQueryString(false, endPoint);

                final HttpHeaders headers = new HttpHeaders();
                headers.setContentType(MediaType.APPLICATION_JSON);
                final HttpEntity<String> entity = new HttpEntity<String>	(postData.toString(),headers);

                log.v(GroceryApiService.class, "Query Called: " + queryUrl);
                final ResponseEntity<String> result = postWithRetry(queryUrl, entity);
                log.v(GroceryApiService.class, "Results Returned: " + result.getStatusCode() + " " + result.getBody());

                JSONObject object;
                if (result.getBody() == null || StringUtil.isNullOrEmpty(result.getBody())) {
                    object = null;
                } else {
                    try {
                        final JSONTokener jsonTokener = new JSONTokener(result.getBody());
                        object = (JSONObject) jsonTokener.nextValue();
                    } catch (JSONException e) {
                        throw new SavingsException(e);
                    } catch (ClassCastException e) {
                        throw new SavingsConnectionException("User is on auth required wifi", e);
                    }
                }
                return object;
            }
        });
    }

    /**
     * Serialises the list with JsonUtil into one JSON body. The response must still be a single
     * JSON object, not an array.
     */
    protected JSONObject invokeRemoteJsonArrayPost(final String endPoint, final List<JSONObject> postData) {
        return serviceTemplate.execute(new ServiceCallback<JSONObject>() {
            public JSONObject invoke() {
                final String queryUrl = buildQueryString(false, endPoint);

                final HttpHeaders headers = new HttpHeaders();
                headers.setContentType(MediaType.APPLICATION_JSON);
                final HttpEntity<String> entity = new HttpEntity<String>	(JsonUtil.jsonObjectsToString(postData),headers);

                log.v(GroceryApiService.class, "Query Called: " + queryUrl);
                final ResponseEntity<String> result = postWithRetry(queryUrl, entity);
                log.v(GroceryApiService.class, "Results Returned: " + result.getStatusCode() + " " + result.getBody());

                JSONObject object;
                if (result.getBody() == null || StringUtil.isNullOrEmpty(result.getBody())) {
                    object = null;
                } else {
                    try {
                        final JSONTokener jsonTokener = new JSONTokener(result.getBody());
                        object = (JSONObject) jsonTokener.nextValue();
                    } catch (JSONException e) {
                        throw new SavingsException(e);
                    } catch (ClassCastException e) {
                        throw new SavingsConnectionException("User is on auth required wifi", e);
                    }
                }
                return object;
            }
        });
    }


    /** Simple generic get query that returns only an http response code, useful for checking overall gateway connectivity status */
    protected int invokeGenericRemoteGet(final String queryUrl) {
        // Takes a complete URL rather than an endpoint and skips the cache. It passes acceptEmpty
        // as true, so a reply with no body still returns its status code. Responses that the error
        // handler flags are thrown as exceptions instead of being returned as a code.
        return serviceTemplate.execute(new ServiceCallback<Integer>() {
            public Integer invoke() {
                log.v(GroceryApiService.class, "Query Called: " + queryUrl);
                final ResponseEntity<String> result = getWithRetry(queryUrl, true);
                log.v(GroceryApiService.class, "Results Returned: " + result.getBody());
                return result.getStatusCode().value();
            }
        });
    }

    /** Default get, will use CDN and caching */
    protected JSONObject invokeRemoteGet(final String endPoint, final long cacheTTL, final Object... args) {
        // Uses the CDN base URL and the local cache.
        return invokeRemoteGet(true, true, cacheTTL, endPoint, args);
    }

    protected JSONObject invokeRemoteGet(boolean useCDN, boolean localCache, final long cacheTTL, final String endPoint, final Object... args) {
        // The cache key is the full URL including the query string, so different args or base URLs
        // are cached as separate items.
        final String queryUrl = buildQueryString(useCDN, endPoint, args);
        if (localCache) {
            // If locally cached object is available, return that directly
            String serializedBody = cacheManager.getItem(queryUrl, cacheTTL);
            // A null from getItem is treated as a miss and falls through to the network call.
            if (serializedBody != null) {
                try {
                    // A cache hit counts as connected. The flag is set before parsing, so it stays
                    // set even if the cached body then fails to parse.
                    datastore.setIsConnected(true);
                    // The broad catch covers both JSONException and a ClassCastException from a
                    // cached body that is not an object.
                    return (JSONObject) new JSONTokener(serializedBody).nextValue();
                } catch (Exception e) {
                    // Cannot parse the object retrieved from cache: just clear this item from cache
                    // and invoke remote call as usual
                    cacheManager.clearItem(queryUrl);
                }
            }
        }
        return serviceTemplate.execute(new ServiceCallback<JSONObject>() {
            public JSONObject invoke() {
                log.v(GroceryApiService.class, "Query Called: " + queryUrl);
                final ResponseEntity<String> result = getWithRetry(queryUrl);
                log.v(GroceryApiService.class, "Results Returned: " + result.getBody());
                try {
                    // The body is cached before it is parsed, so a body that fails to parse is
                    // still stored. The next cached read then fails, clears it and fetches again.
                    // The write happens even when localCache is false.
                    cacheManager.setItem(queryUrl, result.getBody());
                    // getWithRetry is called without acceptEmpty, so the body here is non-empty.
                    return (JSONObject)new JSONTokener(result.getBody()).nextValue();
                } catch (JSONException e) {
                    throw new SavingsException("Parsing error for query:" + queryUrl + " with body" + result.getBody(), e);
                } catch (ClassCastException e) {
                    throw new SavingsConnectionException("User is on auth required wifi", e);
                }
            }
        });
    }

    /** Default get, will use CDN and caching */
    protected JSONArray invokeRemoteGetArray(final String endPoint, final long cacheTTL, final Object... args) {
        // Uses the CDN base URL and the local cache, like the object variant.
        return invokeRemoteGetArray(true, true, cacheTTL, endPoint, args);
    }

    protected JSONArray invokeRemoteGetArray(boolean useCDN, boolean localCache, final long cacheTTL, final String endPoint, final Object... args) {
        // Works like the object variant, except that both the cached body and the fetched body
        // must parse to a JSONArray.
        final String queryUrl = buildQueryString(useCDN, endPoint, args);
        if (localCache) {
            // If locally cached object is available, return that directly
            String serializedBody = cacheManager.getItem(queryUrl, cacheTTL);
            if (serializedBody != null) {
                try {
                    datastore.setIsConnected(true);
                    // A cached object that is not an array throws ClassCastException here, so the
                    // item is cleared and fetched again.
                    return (JSONArray) new JSONTokener(serializedBody).nextValue();
                } catch (Exception e) {
                    // Cannot parse the object retrieved from cache: just clear this item from cache
                    // and invoke remote call as usual
                    cacheManager.clearItem(queryUrl);
                }
            }
        }

        return serviceTemplate.execute(new ServiceCallback<JSONArray>() {
            public JSONArray invoke() {
                log.v(GroceryApiService.class, "Query Called: " + queryUrl);
                final ResponseEntity<String> result = getWithRetry(queryUrl);
                log.v(GroceryApiService.class, "Results Returned: " + result.getBody());
                try {
                    cacheManager.setItem(queryUrl, result.getBody());
                    return (JSONArray)new JSONTokener(result.getBody()).nextValue();
                } catch (JSONException e) {
                    throw new SavingsException("Parsing error for query:" + queryUrl + " with body" + result.getBody(), e);
                } catch (ClassCastException e) {
                    throw new SavingsConnectionException("User is on auth required wifi", e);
                } catch (NullPointerException ne) {
                    // A NullPointerException raised while caching or parsing is reported as a
                    // connection problem.
                    throw new SavingsConnectionException("Got null result", ne);
                }
            }
        });
    }

    private ResponseEntity<String> getWithRetry(String queryUrl) {
        // Empty bodies are rejected on this path.
        return getWithRetry(queryUrl, false);
    }
    /**
     * Do a simple get request with retry: if an unexpected error occurs, the call is immediately retried to account for potential
     * transient issues. Expected errors are not retried.
     */
    private ResponseEntity<String> getWithRetry(String queryUrl, boolean acceptEmpty) {
        boolean hasError = false;
        int numAttempts = 0;
        ResponseEntity<String> result = null;
        do {
            try {
                result = restTemplate.getForEntity(queryUrl, String.class);
                // The empty-body SavingsException is thrown inside the try. Unless it is one of
                // the two types caught next, it reaches the generic catch and is retried like any
                // other failure.
                if (!acceptEmpty && StringUtil.isNullOrEmpty(result.getBody())) {
                    throw new SavingsException("Result body is unexpectedly empty for query: " + queryUrl);
                }
                // The connected flag is only set on success. Nothing in this method sets it back
                // to false.
                datastore.setIsConnected(true);
                return result;  // Query succeeded, break the retry loop and return the result
            } catch (SavingsApiErrorException e) {
                log.w(this.getClass(), "Expected error, not retrying", e);
                throw e;
            } catch (SavingsConnectionException e) {
                log.w(this.getClass(), "Expected error, not retrying", e);
                throw e;
            } catch (Exception e) {
                // Unexpected error: retry
                log.w(this.getClass(), "Unexpected error, retrying", e);
                // With MAX_RETRY at 2, a first failure makes numAttempts 1 and the loop runs
                // again. A second failure makes it 2 and throws SavingsConnectionException
                // wrapping that last exception.
                hasError = true;
                numAttempts++;
                if (numAttempts >= MAX_RETRY) {
                    throw new SavingsConnectionException(e);
                }
            }
        } while (hasError && numAttempts < MAX_RETRY);
        return result;
    }
    /**
     * Same retry rules as getWithRetry, but with no empty-body check. data is either the form
     * MultiValueMap or the JSON HttpEntity. A retry sends the same body again, so a first attempt
     * that did reach the server is followed by a second copy.
     */
    private ResponseEntity<String> postWithRetry(String queryUrl, Object data)  {
        boolean hasError = false;
        int numAttempts = 0;
        ResponseEntity<String> result = null;
        do {
            try {
                result = restTemplate.postForEntity(queryUrl, data, String.class);
                datastore.setIsConnected(true);
                return result;  // Query succeeded, break the retry loop and return the result
            } catch (SavingsApiErrorException e) {
                log.w(this.getClass(), "Expected error, not retrying", e);
                throw e;
            } catch (SavingsConnectionException e) {
                log.w(this.getClass(), "Expected error, not retrying", e);
                throw e;
            } catch (Exception e) {
                // Unexpected error: retry
                log.w(this.getClass(), "Unexpected error, retrying", e);
                hasError = true;
                numAttempts++;
                if (numAttempts >= MAX_RETRY) {
                    throw new SavingsConnectionException(e);
                }
            }
        } while (hasError && numAttempts < MAX_RETRY);
        return result;
    }

    /**
     * Package-private setter that swaps in another RestTemplate. Later calls use it with whatever
     * configuration it carries.
     */
    void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    /**
     * The unit of work that ServiceTemplate runs. Each invoke method supplies its own anonymous
     * implementation.
     */
    private interface ServiceCallback<T> {
        T invoke();
    }

    /**
     * Maps exceptions in three ways. SavingsApiErrorException is rethrown unchanged. A
     * ResourceAccessException, Spring's wrapper for I/O failures, is reported as
     * SavingsConnectionException with its cause. Anything else is wrapped in SavingsException.
     */
    private class ServiceTemplate {
        public <T> T execute(ServiceCallback<T> serviceCallback) {
            try {
                return serviceCallback.invoke();
            } catch (SavingsApiErrorException apiErrorException) {
                throw apiErrorException;
            } catch (Exception exception) {
                if (exception instanceof ResourceAccessException) {
                    // Wraps the cause rather than the Spring wrapper, so callers see the
                    // underlying I/O exception.
                    throw new SavingsConnectionException(exception.getCause());
                } else {
                    throw new SavingsException(exception);
                }
            }
        }
    }
}
