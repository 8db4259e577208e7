/*
 * Declares getters for token resources, the authorize URL and the OAuth version.
 */
package com.androauth.api;

public interface OAuth10Api {

    String getAccessTokenResource();

    String getAuthorizeUrl();

    String getRequestTokenResource();

    String getOauthVersion();
}
