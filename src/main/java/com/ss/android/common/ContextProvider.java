package com.ss.android.common;

import android.content.Context;

/**
 * Hands the network layer a context to read the current network from.
 */
public interface ContextProvider {
    Context getContext();
}
