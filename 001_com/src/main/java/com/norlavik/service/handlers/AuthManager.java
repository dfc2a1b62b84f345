/*
 * Bridges client authentication requests to the REST layer and reports each outcome back over an
 * Android Messenger. setDependencies has to run first, because login and checkApiKey both hand the
 * stored RestClient's execute a request built with the stored Context. Each method wraps a Boolean
 * result callback. A true result forwards a payload-free message of the matching type. A false
 * result or a failed request sends an error under that same type.
 */
package com.norlavik.service.handlers;

import android.content.Context;
import android.os.Messenger;

import com.norlavik.library.ErrorCode;
import com.norlavik.library.IndoorsException;
import com.norlavik.service.MessageSender;
import com.norlavik.service.MessageType;
import com.norlavik.service.UserSession;
import com.norlavik.service.rest.AccountAuth;
import com.norlavik.service.rest.LicenseCheck;
import com.norlavik.service.rest.RestClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthManager {
    private static final Logger logger = LoggerFactory.getLogger(AuthManager.class);
    private RestClient restManager;
    private Context context;

    /**
     * Must be called before login or checkApiKey; until then restManager and context are null when
     * those methods run.
     */
    public void setDependencies(RestClient rest, Context context) {
        restManager = rest;
        this.context = context;
    }

    /**
     * Executes an AccountAuth request for the given session with the username and password. The
     * reply to messenger is AUTHENTICATION_LOGIN with no payload on success, or the error text
     * wrong credentials when the server answers false.
     */
    public void login(UserSession userSession, final Messenger messenger, String username, String password) {
        restManager.execute(userSession, new AccountAuth(username, password, new RestClient.ApiRequest.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (result)
                    MessageSender.forwardMessage(messenger, MessageType.AUTHENTICATION_LOGIN, null);
                else
                    MessageSender.sendError(messenger, MessageType.AUTHENTICATION_LOGIN, "wrong credentials");
            }

            @Override
            public void onFailure(Exception exception) {
                // Request failures are logged and then relayed with the exception's message, under
                // the same message type as a rejected login.
                logger.warn("login request failed", exception);
                MessageSender.sendError(messenger, MessageType.AUTHENTICATION_LOGIN, exception.getMessage());
            }
        }, context));
    }

    /**
     * Executes a LicenseCheck for the session; every reply goes to messenger as
     * AUTHENTICATION_CHECK_API_KEY.
     */
    public void checkApiKey(UserSession userSession, final Messenger messenger, String apikey) {
        restManager.execute(userSession, new LicenseCheck(new RestClient.ApiRequest.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (result) {
                    logger.debug("AUTH successful authenticated with server");
                    MessageSender.forwardMessage(messenger, MessageType.AUTHENTICATION_CHECK_API_KEY, null);
                } else {
                    logger.debug("AUTH " + ErrorCode.AUTH_LICENSE_EXCEEDED.getErrorMessage());
                    // A false result means the license limit is exceeded. The error text sent is
                    // the message of an IndoorsException built from AUTH_LICENSE_EXCEEDED.
                    IndoorsException exception = new IndoorsException(ErrorCode.AUTH_LICENSE_EXCEEDED);
                    MessageSender.sendError(messenger, MessageType.AUTHENTICATION_CHECK_API_KEY, exception.getMessage());
                }
            }

            @Override
            public void onFailure(Exception exception) {
                logger.warn("apikey request failed", exception);
                MessageSender.sendError(messenger, MessageType.AUTHENTICATION_CHECK_API_KEY, exception.getMessage());
            }
        }, context));
    }
}
