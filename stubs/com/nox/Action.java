package com.nox;

/**
 * Replacement for the nox update library's callback: something done with a target; true when it
 * was done.
 */
public interface Action<T> {
    boolean perform(T target);
}
