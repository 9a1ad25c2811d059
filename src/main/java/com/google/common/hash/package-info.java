/**
 * Same package-wide defaults: results must be used, and nothing is null unless annotated
 * otherwise.
 */
@CheckReturnValue
@ParametersAreNonnullByDefault
package com.google.common.hash;

import com.google.errorprone.annotations.CheckReturnValue;

import javax.annotation.ParametersAreNonnullByDefault;
