/**
 * The annotation is written fully qualified, so only CheckReturnValue needs an import.
 */
@CheckReturnValue
@javax.annotation.ParametersAreNonnullByDefault
package com.google.common.util.concurrent;

import com.google.errorprone.annotations.CheckReturnValue;
