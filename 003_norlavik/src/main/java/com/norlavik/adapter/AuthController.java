/*
 * Sends login and API-key checks through a RestClient and turns each asynchronous answer into a
 * reply on the caller's Messenger. setRestClient must run before login or checkApiKey, because
 * both call execute on the stored client. Neither method waits: each builds a request with an
 * anonymous callback and returns, and the reply is sent later from onSuccess or onFailure under
 * the matching message type.
 */
package com.norlavik.adapter;

import android.os.Messenger;

import com.norlavik.library.ErrorCode;
import com.norlavik.library.IndoorsException;
import com.norlavik.service.UserSession;
import com.norlavik.service.MessageSender;
import com.norlavik.service.MessageType;
import com.norlavik.service.rest.AccountAuth;
import com.norlavik.service.rest.LicenseRequest;
import com.norlavik.service.rest.RestClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthController {

	/**
	 * The anonymous subclass yields the enclosing class, so the logger is named after
	 * AuthController without spelling the class out.
	 */
	private static final Logger logger = LoggerFactory.getLogger(new Object() {}.getClass().getEnclosingClass());
	private RestClient restClient;

	public void setRestClient( RestClient restClient ) {
		this.restClient = restClient;
	}

	/**
	 * The reply uses MessageType.AUTHENTICATION_LOGIN on both the success and the error path, so
	 * the receiver matches it by type, not by call.
	 */
	public void login(UserSession session, final Messenger messenger, String email, String password ) {
		restClient.execute( session, new AccountAuth( email, password, new RestClient.ApiRequest.ResultCallback< Boolean >() {

			@Override
			public void onSuccess( Boolean response ) {
				// A true result forwards an empty success message, and false sends the fixed text
				// "wrong credentials" as the error.
				if( response )
					MessageSender.forwardMessage( messenger, MessageType.AUTHENTICATION_LOGIN, null );
				else
					MessageSender.sendError( messenger, MessageType.AUTHENTICATION_LOGIN, "wrong credentials" );
			}

			@Override
			public void onFailure( Exception e ) {
				logger.warn( "login request failed", e );
				// The error text is the exception's own message, which may be null.
				MessageSender.sendError( messenger, MessageType.AUTHENTICATION_LOGIN, e.getMessage() );
			}
		}, null ) );
	}

	public void checkApiKey( UserSession session, final Messenger messenger, String apiKey ) {
		restClient.execute( session, new LicenseRequest( new RestClient.ApiRequest.ResultCallback< Boolean >() {

			@Override
			public void onSuccess( Boolean result ) {

				if (result) {
					logger.debug("AUTH successful authenticated with server");
					MessageSender.forwardMessage( messenger, MessageType.AUTHENTICATION_CHECK_API_KEY, null );
				} else {
					logger.debug("AUTH " + ErrorCode.AUTH_LICENSE_EXCEEDED.getErrorMessage());
					// The exception is only created to get the license error text; it is never
					// thrown.
					final IndoorsException ex = new IndoorsException(ErrorCode.AUTH_LICENSE_EXCEEDED);
					MessageSender.sendError( messenger, MessageType.AUTHENTICATION_CHECK_API_KEY, ex.getMessage() );
				}

			}
			
		
			@Override
			public void onFailure( Exception e ) {
				logger.warn( "apikey request failed", e );
				MessageSender.sendError( messenger, MessageType.AUTHENTICATION_CHECK_API_KEY, e.getMessage() );
			}
		}));
	}
}
