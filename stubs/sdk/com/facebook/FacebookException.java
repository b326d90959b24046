// Stand-in for the Facebook SDK's error, which cannot run here.
package com.facebook;

public class FacebookException extends RuntimeException {
}
