/*
 * Declares callbacks for failures in a MemcachedClient: one for each of init, get (single or
 * multiple commands), set, delete, flush and stats, each given the client and the Throwable, plus
 * the command where one applies.
 */
package com.zentario.core.cccached;

/**
 * Callbacks for errors raised by the cache client.
 */
public interface ErrorHandler {
  public void handleErrorOnInit(MemcachedClient client, Throwable error);

  public void handleErrorOnGet(MemcachedClient client, Throwable error, String cmd);

  /**
   * Multi-command variant of the get callback, receiving the whole array of commands rather than
   * one.
   */
  public void handleErrorOnGet(MemcachedClient client, Throwable error, String[] cmds);

  public void handleErrorOnSet(MemcachedClient client, Throwable error, String cmd);

  public void handleErrorOnDelete(MemcachedClient client, Throwable error, String cmd);

  public void handleErrorOnFlush(MemcachedClient client, Throwable error);

  public void handleErrorOnStats(MemcachedClient client, Throwable error);
}
