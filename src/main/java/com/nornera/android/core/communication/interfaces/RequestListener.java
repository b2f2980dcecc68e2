package com.nornera.android.core.communication.interfaces;

import com.nornera.android.core.exception.NorneRaException;

/**
 * Hears once how a request ended, on the thread that ran it.
 */
public interface RequestListener<T>
{
  void onRequestFinished(T result);

  void onRequestFailed(NorneRaException error);
}
