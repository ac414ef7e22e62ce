// Stand-in for the Facebook SDK (not the real library): a failed Facebook call.
package com.facebook;

public class FacebookException extends RuntimeException {
}
