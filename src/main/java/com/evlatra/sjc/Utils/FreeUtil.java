/*
 * Releases HTTP and stream resources while swallowing every exception, so it can be called from
 * finally blocks without replacing an error already in flight.
 */
package com.evlatra.sjc.Utils;

import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

public class FreeUtil
{
    public static final boolean DEBUG = false;
    public static final boolean DUMP = false;
    public static final String TAG = "FreeUtil";

    /**
     * The public overloads pass no client, so only the entity and the request are released.
     */
    public static void free(HttpGet request, HttpEntity entity)
    {
        free(request, entity, null);
    }

    private static void free(HttpGet request, HttpEntity entity, HttpClient client)
    {
        try
        {
            // Steps run in order: entity content, then the client's connection manager, then abort
            // on the request; an exception in an earlier step skips the later ones.
            if (entity != null)
            {
                entity.consumeContent();
            }
            if (client != null)
                client.getConnectionManager().shutdown();
            if (request != null)
                request.abort();
        }
        catch (Exception ignored)
        {
        }
    }

    public static void free(HttpPost request, HttpEntity entity)
    {
        free(request, entity, null);
    }

    private static void free(HttpPost request, HttpEntity entity, HttpClient client)
    {
        try
        {
            if (entity != null)
            {
                entity.consumeContent();
            }
            if (client != null)
                client.getConnectionManager().shutdown();
            if (request != null)
                request.abort();
        }
        catch (Exception ignored)
        {
        }
    }

    public static void free(InputStream input)
    {
        try
        {
            if (input != null)
            {
                // A null stream is accepted and nothing happens.
                input.close();
            }
        }
        catch (Exception ignored)
        {
        }
    }

    public static void free(OutputStream output)
    {
        try
        {
            if (output != null)
            {
                // Flushed before closing so buffered bytes are written out.
                output.flush();
                output.close();
            }
        }
        catch (Exception ignored)
        {
        }
    }

}
