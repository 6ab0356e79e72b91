/*
 * Unchecked exception that carries a non-null message together with its cause.
 */
package com.cyvazo;

import org.jetbrains.annotations.NotNull;

public final class l1 extends RuntimeException {

    public l1(@NotNull String text, @NotNull Throwable throwable) {
        super(text, throwable);
    }
}
