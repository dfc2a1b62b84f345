package com.norlavik.adapter;

import android.os.Messenger;

import com.norlavik.library.ErrorCode;
import com.norlavik.library.IndoorsException;
import com.norlavik.service.ClientSession;
import com.norlavik.service.MessageSender2;
import com.norlavik.service.MessageType;
import com.norlavik.service.rest.AuthRequest;
import com.norlavik.service.rest.LicenseRequest;
import com.norlavik.service.rest.RestClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthController {

	private static final Logger logger = LoggerFactory.getLogger(new Object() {}.getClass().getEnclosingClass());
	private RestClient restClient;

	public void setRestClient( RestClient restClient ) {
		this.restClient = restClient;
	}

	public void login(ClientSession session, final Messenger messenger, String email, String password ) {
		restClient.executeAsync( session, new AuthRequest( email, password, new RestClient.Request.ResponseCallback< Boolean >() {

			@Override
			public void onSuccess( Boolean response ) {
				if( response )
					MessageSender2.dispatch( messenger, MessageType.AUTHENTICATION_LOGIN, null );
				else
					MessageSender2.sendError( messenger, MessageType.AUTHENTICATION_LOGIN, "wrong credentials" );
			}

			@Override
			public void onError( Exception e ) {
				logger.warn( "login request failed", e );
				MessageSender2.sendError( messenger, MessageType.AUTHENTICATION_LOGIN, e.getMessage() );
			}
		} ) );
	}

	public void checkApiKey( ClientSession session, final Messenger messenger, String apiKey ) {
		restClient.executeAsync( session, new LicenseRequest( new RestClient.Request.ResponseCallback< Boolean >() {

			@Override
			public void onSuccess( Boolean result ) {

				if (result) {
					logger.debug("AUTH successful authenticated with server");
					MessageSender2.dispatch( messenger, MessageType.AUTHENTICATION_CHECK_API_KEY, null );
				} else {
					logger.debug("AUTH " + ErrorCode.AUTH_LICENSE_EXCEEDED.getErrorMessage());
					final IndoorsException ex = new IndoorsException(ErrorCode.AUTH_LICENSE_EXCEEDED);
					MessageSender2.sendError( messenger, MessageType.AUTHENTICATION_CHECK_API_KEY, ex.getMessage() );
				}

			}
			
		
			@Override
			public void onError( Exception e ) {
				logger.warn( "apikey request failed", e );
				MessageSender2.sendError( messenger, MessageType.AUTHENTICATION_CHECK_API_KEY, e.getMessage() );
			}
		}));
	}
}
