/*
 * Turns the asynchronous Boolean answer of each REST request into exactly one reply. True forwards
 * a success message with no data, false sends a fixed error text, and a failed request sends the
 * exception's message text. Both requests use the RestClient and Context stored by
 * setDependencies, so that call must come first. Each reply goes to the Messenger passed with its
 * request, which the anonymous callback captures.
 */
package com.norlavik.core;

import android.content.Context;
import android.os.Messenger;

import com.norlavik.library.ErrorCode;
import com.norlavik.library.IndoorsException;
import com.norlavik.service.UserSession;
import com.norlavik.service.MessageType;
import com.norlavik.service.MessageSender;
import com.norlavik.service.rest.LicenseCheck;
import com.norlavik.service.rest.AccountAuth;
import com.norlavik.service.rest.RestClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs login and API-key checks through RestClient and answers on the caller's Messenger under the
 * matching MessageType.
 */
public class AuthHandler {
    /**
     * The anonymous subclass's enclosing class is AuthHandler, so the logger takes this class's
     * name without spelling it out.
     */
    private static final Logger LOG = LoggerFactory.getLogger(new Object() { }.getClass().getEnclosingClass());

    private RestClient restClient;
    private Context context;

    /**
     * Must run before login or checkApiKey. Until then restClient is null and both calls would
     * throw a NullPointerException.
     */
    public void setDependencies(RestClient restClient, Context context) {
        this.restClient = restClient;
        this.context = context;
    }

    public void login(UserSession clientRecord, final Messenger replyMessenger, String email, String password) {
    	// The reply is sent later from the callback, so login returns before the credentials have
    	// been checked.
    	restClient.execute(clientRecord, new AccountAuth(email, password, new RestClient.ApiRequest.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean value) {
            	if(value){
            		MessageSender.forwardMessage(replyMessenger, MessageType.AUTHENTICATION_LOGIN, null);
				}else{
					// False means the server answered and rejected the credentials. Requests that
					// did not complete go through onFailure instead.
					MessageSender.sendError(replyMessenger, MessageType.AUTHENTICATION_LOGIN, "wrong credentials");
				}                
            }

            @Override
            public void onFailure(Exception e) {
                // The log keeps the full stack trace, while the caller gets only the message text.
                LOG.warn("login request failed", e);
                MessageSender.sendError(replyMessenger, MessageType.AUTHENTICATION_LOGIN, e.getMessage());
            }
        }, context));
    }

    public void checkApiKey(UserSession clientRecord, final Messenger replyMessenger, String apiKey) {
    	restClient.execute(clientRecord, new LicenseCheck(new RestClient.ApiRequest.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean authenticatedToTheService) {
                if (authenticatedToTheService) {
                    LOG.debug("AUTH successful authenticated with server");
                    MessageSender.forwardMessage(replyMessenger, MessageType.AUTHENTICATION_CHECK_API_KEY, null);
                } else {
                	LOG.debug("AUTH "+ErrorCode.AUTH_LICENSE_EXCEEDED.getErrorMessage());
                	// The exception is built only to get the message text of
                	// AUTH_LICENSE_EXCEEDED; it is never thrown.
                	Exception e =  new IndoorsException(ErrorCode.AUTH_LICENSE_EXCEEDED);                	
                    MessageSender.sendError(replyMessenger, MessageType.AUTHENTICATION_CHECK_API_KEY, e.getMessage());
                }
            }

            @Override
            public void onFailure(Exception e) {
                LOG.warn("apikey request failed", e);
                MessageSender.sendError(replyMessenger, MessageType.AUTHENTICATION_CHECK_API_KEY, e.getMessage());
            }
        }, context));
    }

}
