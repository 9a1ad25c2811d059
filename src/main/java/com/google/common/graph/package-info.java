/**
 * Every package-level type returns values that callers are expected to use, and parameters and
 * returns are non-null unless marked.
 */
@CheckReturnValue
@ParametersAreNonnullByDefault
package com.google.common.graph;

import com.google.errorprone.annotations.CheckReturnValue;

import javax.annotation.ParametersAreNonnullByDefault;
