package com.ss.android.common.util;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listener list that may be changed while it is being iterated: each loop walks a snapshot.
 */
public class CallbackList<T> extends CopyOnWriteArrayList<T> {
}
