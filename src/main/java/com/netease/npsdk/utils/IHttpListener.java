/*
 * Callback interface that ComReq calls once for each request, carrying its outcome.
 */
package com.netease.npsdk.utils;

/**
 * Answer to a ComReq request, called on the main thread. On failure result is false, reader is
 * null and notes is "networkerror".
 */
public interface IHttpListener {
    void response(boolean result, IPR reader, String notes);
}
