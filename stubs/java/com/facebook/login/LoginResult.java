// Stand-in for the Facebook SDK's LoginResult (Facebook sign-in is not available here)
package com.facebook.login;

public class LoginResult {
}
