/*
 * Waits for a Future's result while ignoring interrupts. Each InterruptedException sets a flag and
 * get is called again. Once get returns or throws ExecutionException, the flag restores the
 * thread's interrupt status.
 */
package com.zentelor;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class FutureUtils {

    public static <V> V getUninterruptibly(Future<V> future)
            throws ExecutionException {
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    return future.get();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
