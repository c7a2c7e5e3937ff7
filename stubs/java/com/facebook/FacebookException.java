// Stand-in for the Facebook SDK's FacebookException (Facebook sign-in is not available here)
package com.facebook;

public class FacebookException extends RuntimeException {
}
