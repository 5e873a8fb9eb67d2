/*
 * Empty interface declaring no methods; implementing it adds no behaviour.
 */
package com.ss.android.sdk.article.base.utils;

public abstract interface MarkerInterface
{
}
